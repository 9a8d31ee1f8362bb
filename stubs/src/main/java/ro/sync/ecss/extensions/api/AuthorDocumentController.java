/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: reads and edits the
 * content of an Author page (see AuthorDocument for the offsets). Deletes, attribute changes,
 * pastes and drops go through the document filter, when one is set.
 */
package ro.sync.ecss.extensions.api;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.sync.ecss.extensions.api.content.ClipboardFragmentInformation;
import ro.sync.ecss.extensions.api.content.ClipboardFragmentProcessor;
import ro.sync.ecss.extensions.api.content.TextContentIterator;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.sync.ecss.extensions.api.node.AuthorDocument;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;

public class AuthorDocumentController
{
	private final AuthorDocument document;
	private final AuthorDocumentFilterBypass bypass = new AuthorDocumentFilterBypass(this);
	private final AuthorSchemaManager schemaManager;
	private AuthorDocumentFilter filter = new AuthorDocumentFilter();
	private final List<ClipboardFragmentProcessor> processors = new ArrayList<ClipboardFragmentProcessor>();

	public AuthorDocumentController(AuthorDocument document)
	{
		this.document = document;
		this.schemaManager = new AuthorSchemaManager(document);
	}

	public AuthorDocument getAuthorDocumentNode()
	{
		return document;
	}

	public AuthorNode getNodeAtOffset(int offset) throws BadLocationException
	{
		return document.getNodeAt(offset);
	}

	/** The nodes that the XPath expression selects, text left out. */
	public AuthorNode[] findNodesByXPath(String xpath, boolean ignoreTexts, boolean ignoreCData, boolean ignoreComments) throws AuthorOperationException
	{
		try {
			synchronized (document) {
				NodeList found = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document.getDOM(), XPathConstants.NODESET);
				List<AuthorNode> nodes = new ArrayList<AuthorNode>();
				for (int i = 0; i < found.getLength(); i++) {
					short type = found.item(i).getNodeType();
					if (type != Node.TEXT_NODE && type != Node.CDATA_SECTION_NODE && !(ignoreComments && type == Node.COMMENT_NODE))
						nodes.add(document.wrap(found.item(i)));
				}
				return nodes.toArray(new AuthorNode[0]);
			}
		} catch (XPathExpressionException e) {
			throw new AuthorOperationException(e.getMessage());
		}
	}

	/** Deletes the content from start to end, both included. */
	public boolean delete(int startOffset, int endOffset)
	{
		return filter.delete(bypass, startOffset, endOffset, false);
	}

	public void deleteNode(AuthorNode node)
	{
		filter.deleteNode(bypass, node);
	}

	public void multipleDelete(AuthorElement parentElement, int[] startOffsets, int[] endOffsets)
	{
		filter.multipleDelete(bypass, parentElement, startOffsets, endOffsets);
	}

	public void setAttribute(String name, AttrValue value, AuthorElement element)
	{
		filter.setAttribute(bypass, name, value, element);
	}

	public void insertXMLFragment(String xml, int offset) throws AuthorOperationException
	{
		document.insert(xml, offset);
	}

	/** Inserts before ("Before") or after ("After") the node. */
	public void insertXMLFragment(String xml, AuthorNode relativeTo, String position) throws AuthorOperationException
	{
		document.insert(xml, "After".equals(position) ? relativeTo.getEndOffset() + 1 : relativeTo.getStartOffset());
	}

	public void insertXMLFragmentSchemaAware(String xml, int offset) throws AuthorOperationException
	{
		document.insert(xml, offset);
	}

	public void insertXMLFragmentSchemaAware(String xml, int offset, boolean fixInsertionOffset) throws AuthorOperationException
	{
		document.insert(xml, offset);
	}

	public void beginCompoundEdit() { }
	public void endCompoundEdit() { }

	public AuthorSchemaManager getAuthorSchemaManager()
	{
		return schemaManager;
	}

	/** The text (no node boundaries) from start to end, not included, as one piece. */
	public TextContentIterator getTextContentIterator(int startOffset, int endOffset)
	{
		return new TextContentIterator(document.getContent(startOffset, endOffset).replace(String.valueOf(AuthorDocument.SENTINEL), ""));
	}

	public void setDocumentFilter(AuthorDocumentFilter filter)
	{
		this.filter = filter == null ? new AuthorDocumentFilter() : filter;
	}

	/**
	 * Pastes (purpose 0) or drops (3) the fragment at the offset, as the host does: the clipboard
	 * processors see it first, then the filter inserts it (the stand-in's own filter inserts nothing).
	 */
	public void insertFragment(int offset, AuthorDocumentFragment fragment, int purposeID)
	{
		for (ClipboardFragmentProcessor p : new ArrayList<ClipboardFragmentProcessor>(processors)) p.process(new ClipboardFragmentInformation(purposeID));
		filter.insertFragment(bypass, offset, fragment);
	}

	public void addClipboardFragmentProcessor(ClipboardFragmentProcessor processor)
	{
		processors.add(processor);
	}

	public void removeClipboardFragmentProcessor(ClipboardFragmentProcessor processor)
	{
		processors.remove(processor);
	}
}
