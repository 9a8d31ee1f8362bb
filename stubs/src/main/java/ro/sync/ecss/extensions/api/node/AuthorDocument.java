/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the document node of an
 * Author page, which holds the page's content over a JDK DOM. The document starts at offset 0;
 * each element, processing instruction and comment takes one offset where it starts and one where
 * it ends, and each character of text (and of a processing instruction's or comment's text) one
 * between them. The controller and the page read and edit the content through the methods below,
 * one at a time (the document is their lock), as the host lets no reader see a document half changed.
 */
package ro.sync.ecss.extensions.api.node;

import java.io.StringReader;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

import ro.sync.ecss.extensions.api.AuthorOperationException;

public class AuthorDocument extends AuthorParentNode
{
	/** Stands for an offset where a node starts or ends in the content's text. */
	public static final char SENTINEL = '\0';

	private final String systemID;
	private final Map<Node, AuthorNode> nodes = new IdentityHashMap<Node, AuthorNode>();
	private final Runnable onChange;
	/** Start and end offset of each node; for text, its start and the offset after it. */
	private Map<Node, int[]> offsets;
	private StringBuilder content;

	public AuthorDocument(Document dom, String systemID, Runnable onChange)
	{
		super(dom, null);
		this.document = this;
		this.systemID = systemID;
		this.onChange = onChange;
	}

	public String getSystemID()
	{
		return systemID;
	}

	public AuthorElement getRootElement()
	{
		return (AuthorElement) wrap(((Document) node).getDocumentElement());
	}

	@Override
	public String getDisplayName()
	{
		return "#document";
	}

	public Document getDOM()
	{
		return (Document) node;
	}

	static boolean isNode(Node n)
	{
		short t = n.getNodeType();
		return t == Node.ELEMENT_NODE || t == Node.PROCESSING_INSTRUCTION_NODE || t == Node.COMMENT_NODE || t == Node.DOCUMENT_NODE;
	}

	/** The Author node of a DOM node of this document, always the same one. */
	public synchronized AuthorNode wrap(Node n)
	{
		if (n == node) return this;
		AuthorNode a = nodes.get(n);
		if (a == null) {
			a = n instanceof Element ? new AuthorElement((Element) n, this) : new AuthorNode(n, this);
			nodes.put(n, a);
		}
		return a;
	}

	synchronized int[] offsets(Node n)
	{
		layout();
		int[] o = offsets.get(n);
		return o == null ? new int[] {-1, -1} : o;
	}

	private void layout()
	{
		if (offsets != null) return;
		offsets = new IdentityHashMap<Node, int[]>();
		content = new StringBuilder();
		lay(node);
	}

	private void lay(Node n)
	{
		int start = content.length();
		switch (n.getNodeType()) {
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			content.append(n.getNodeValue());
			offsets.put(n, new int[] {start, content.length()});
			return;
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
			content.append(SENTINEL);
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) lay(c);
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.COMMENT_NODE:
			content.append(SENTINEL).append(text(n));
			break;
		default:
			return;
		}
		offsets.put(n, new int[] {start, content.length()});
		content.append(SENTINEL);
	}

	/** The content from start to end (not included), a SENTINEL where a node starts or ends. */
	public synchronized String getContent(int start, int end)
	{
		layout();
		return content.substring(Math.max(0, start), Math.min(end, content.length()));
	}

	public synchronized int getLength()
	{
		layout();
		return content.length();
	}

	/** The innermost node that holds the offset: it starts before it and ends at it or after. */
	public synchronized AuthorNode getNodeAt(int offset) throws BadLocationException
	{
		if (offset < 0 || offset >= getLength()) throw new BadLocationException("No content at " + offset, offset);
		return wrap(container(offset, false));
	}

	private Node container(int offset, boolean elementsOnly)
	{
		Node found = node;
		for (Node c = found.getFirstChild(); c != null; ) {
			int[] o = offsets.get(c);
			if (o != null && isNode(c) && o[0] < offset && offset <= o[1]) {
				if (elementsOnly && c.getNodeType() != Node.ELEMENT_NODE) break;
				found = c;
				c = c.getFirstChild();
			} else {
				c = c.getNextSibling();
			}
		}
		return found;
	}

	/** Removes the content from start to end (not included): whole nodes, and text. */
	public synchronized void delete(int start, int end)
	{
		layout();
		cut(node, start, end);
		changed();
	}

	private void cut(Node parent, int start, int end)
	{
		for (Node c = parent.getLastChild(), prev; c != null; c = prev) {
			prev = c.getPreviousSibling();
			int[] o = offsets.get(c);
			if (o == null) continue;
			if (c instanceof Text) {
				int from = Math.max(start, o[0]) - o[0], to = Math.min(end, o[1]) - o[0];
				if (from < to) {
					String v = c.getNodeValue();
					c.setNodeValue(v.substring(0, from) + v.substring(to));
				}
			} else if (start <= o[0] && o[1] < end) {
				parent.removeChild(c);
			} else if (c instanceof Element && o[0] < end && start <= o[1]) {
				cut(c, start, end);
			}
		}
	}

	/** Parses the XML fragment and inserts it at the offset. */
	public synchronized void insert(String xml, int offset) throws AuthorOperationException
	{
		layout();
		Node parent = container(offset, true), before = null;
		for (Node c = parent.getFirstChild(); c != null && before == null; c = c.getNextSibling()) {
			int[] o = offsets.get(c);
			if (o == null || offset > o[0] && !(c instanceof Text && offset < o[1])) continue;
			before = offset > o[0] ? ((Text) c).splitText(offset - o[0]) : c;
		}
		try {
			Document doc = (Document) node;
			Element parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<fragment>" + xml + "</fragment>"))).getDocumentElement();
			DocumentFragment fragment = doc.createDocumentFragment();
			for (Node c = parsed.getFirstChild(); c != null; c = c.getNextSibling()) fragment.appendChild(doc.importNode(c, true));
			parent.insertBefore(fragment, before);
		} catch (Exception e) {
			throw new AuthorOperationException(e.getMessage());
		} finally {
			changed();
		}
	}

	public synchronized void setAttribute(String name, String value, AuthorElement element)
	{
		((Element) element.node).setAttribute(name, value);
		changed();
	}

	/** The content changed: offsets are laid out again when next read. */
	public synchronized void changed()
	{
		offsets = null;
		if (onChange != null) onChange.run();
	}
}
