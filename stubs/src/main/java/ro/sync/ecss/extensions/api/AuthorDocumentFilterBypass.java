/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: makes the edits that a
 * document filter lets through, past the filter.
 */
package ro.sync.ecss.extensions.api;

import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;

public class AuthorDocumentFilterBypass
{
	private final AuthorDocumentController controller;

	AuthorDocumentFilterBypass(AuthorDocumentController controller)
	{
		this.controller = controller;
	}

	public boolean delete(int startOffset, int endOffset)
	{
		controller.getAuthorDocumentNode().delete(startOffset, endOffset + 1);
		return true;
	}

	public boolean deleteNode(AuthorNode node)
	{
		return delete(node.getStartOffset(), node.getEndOffset());
	}

	public void multipleDelete(AuthorElement parentElement, int[] startOffsets, int[] endOffsets)
	{
		for (int i = startOffsets.length - 1; i >= 0; i--) delete(startOffsets[i], endOffsets[i]);
	}

	public void setAttribute(String name, AttrValue value, AuthorElement element)
	{
		controller.getAuthorDocumentNode().setAttribute(name, value.getValue(), element);
	}

	public void insertXMLFragment(String xml, int offset) throws AuthorOperationException
	{
		controller.getAuthorDocumentNode().insert(xml, offset);
	}
}
