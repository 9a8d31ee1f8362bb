/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a filter that sees each
 * edit of an Author page before it is made, and makes it through the bypass or refuses it. The
 * stand-in's controller routes deletes and attribute changes through the filter; it makes none of
 * the other edits (typing, pasting, splitting, surrounding, renaming), so those methods only
 * stand for the host's hooks that a filter overrides.
 */
package ro.sync.ecss.extensions.api;

import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;

public class AuthorDocumentFilter
{
	public boolean delete(AuthorDocumentFilterBypass filterBypass, int startOffset, int endOffset, boolean withBackspace)
	{
		return filterBypass.delete(startOffset, endOffset);
	}

	public boolean deleteNode(AuthorDocumentFilterBypass filterBypass, AuthorNode node)
	{
		return filterBypass.deleteNode(node);
	}

	public void multipleDelete(AuthorDocumentFilterBypass filterBypass, AuthorElement parentElement, int[] startOffsets, int[] endOffsets)
	{
		filterBypass.multipleDelete(parentElement, startOffsets, endOffsets);
	}

	public void setAttribute(AuthorDocumentFilterBypass filterBypass, String attributeName, AttrValue value, AuthorElement element)
	{
		filterBypass.setAttribute(attributeName, value, element);
	}

	public void removeAttribute(AuthorDocumentFilterBypass filterBypass, String attributeName, AuthorElement element) { }
	public void insertFragment(AuthorDocumentFilterBypass filterBypass, int offset, AuthorDocumentFragment fragment) { }
	public void insertMultipleElements(AuthorDocumentFilterBypass filterBypass, AuthorElement parentElement, String[] elementNames, int[] offsets, String namespace) { }
	public boolean insertNode(AuthorDocumentFilterBypass filterBypass, int offset, AuthorNode node) { return false; }
	public void insertText(AuthorDocumentFilterBypass filterBypass, int offset, String text) { }
	public void renameElement(AuthorDocumentFilterBypass filterBypass, AuthorElement element, String newName, Object extraInfo) { }
	public void setDoctype(AuthorDocumentFilterBypass filterBypass, AuthorDocumentType docType) { }
	public boolean split(AuthorDocumentFilterBypass filterBypass, AuthorNode node, int offset) { return false; }
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass, AuthorDocumentFragment fragment, int startOffset, int endOffset) throws AuthorOperationException { }
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass, String xmlFragment, int startOffset, int endOffset) throws AuthorOperationException { }
	public void surroundInText(AuthorDocumentFilterBypass filterBypass, String header, String footer, int startOffset, int endOffset) throws AuthorOperationException { }
	public void surroundWithNode(AuthorDocumentFilterBypass filterBypass, AuthorNode node, int startOffset, int endOffset, boolean fixEndOffset) { }
}
