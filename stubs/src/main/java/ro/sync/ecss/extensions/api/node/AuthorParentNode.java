/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a node with content
 * nodes (an element or the document).
 */
package ro.sync.ecss.extensions.api.node;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class AuthorParentNode extends AuthorNode
{
	AuthorParentNode(Node node, AuthorDocument document)
	{
		super(node, document);
	}

	/** The child elements, processing instructions and comments. */
	public List<AuthorNode> getContentNodes()
	{
		List<AuthorNode> nodes = new ArrayList<AuthorNode>();
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (AuthorDocument.isNode(c)) nodes.add(document.wrap(c));
		return nodes;
	}
}
