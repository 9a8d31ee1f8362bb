/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a piece of content being
 * pasted or dropped, with the comment and custom highlights that it carries.
 */
package ro.sync.ecss.extensions.api.node;

import java.util.List;

public class AuthorDocumentFragment
{
	private final List<Object> highlights;

	public AuthorDocumentFragment(List<Object> highlights)
	{
		this.highlights = highlights;
	}

	public List<Object> getCommentsAndCustomHighlights()
	{
		return highlights;
	}
}
