/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a node of an Author
 * page's content, over a JDK DOM node. Elements, processing instructions and comments are nodes;
 * text is content. Offsets come from the AuthorDocument that holds the node.
 */
package ro.sync.ecss.extensions.api.node;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class AuthorNode
{
	public static final int NODE_TYPE_ELEMENT = 0;

	final Node node;
	AuthorDocument document;

	AuthorNode(Node node, AuthorDocument document)
	{
		this.node = node;
		this.document = document;
	}

	/** 0 an element, 5 a processing instruction, 4 a comment, 1 the document. */
	public int getType()
	{
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE: return NODE_TYPE_ELEMENT;
		case Node.PROCESSING_INSTRUCTION_NODE: return 5;
		case Node.COMMENT_NODE: return 4;
		default: return 1;
		}
	}

	/** The text of an element; a processing instruction's target and data. */
	public String getTextContent() throws BadLocationException
	{
		return text(node);
	}

	static String text(Node n)
	{
		if (n instanceof ProcessingInstruction)
			return ((ProcessingInstruction) n).getTarget() + " " + ((ProcessingInstruction) n).getData();
		return n.getTextContent();
	}

	public AuthorNode getParent()
	{
		return node.getParentNode() == null ? null : document.wrap(node.getParentNode());
	}

	public String getName()
	{
		return node.getNodeName();
	}

	/** An element's name; a processing instruction shows as processing-instruction(target). */
	public String getDisplayName()
	{
		return node instanceof ProcessingInstruction ? "processing-instruction(" + node.getNodeName() + ")" : node.getNodeName();
	}

	public int getStartOffset()
	{
		return document.offsets(node)[0];
	}

	public int getEndOffset()
	{
		return document.offsets(node)[1];
	}

	public boolean isDescendentOf(AuthorNode ancestor)
	{
		for (Node n = node.getParentNode(); n != null; n = n.getParentNode())
			if (n == ancestor.node) return true;
		return false;
	}
}
