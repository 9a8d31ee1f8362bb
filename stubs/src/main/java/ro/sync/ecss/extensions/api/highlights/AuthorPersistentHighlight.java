/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a comment or change kept
 * in the document, with its range and properties (author, comment, ...). The range follows the
 * nodes that mark where it starts and ends as the content changes.
 */
package ro.sync.ecss.extensions.api.highlights;

import java.util.LinkedHashMap;

import ro.sync.ecss.extensions.api.node.AuthorNode;

public class AuthorPersistentHighlight
{
	public enum PersistentHighlightType { COMMENT, CHANGE }

	private final PersistentHighlightType type;
	private final AuthorNode start;
	private final AuthorNode end;
	private final LinkedHashMap<String, String> properties;

	public AuthorPersistentHighlight(PersistentHighlightType type, AuthorNode start, AuthorNode end, LinkedHashMap<String, String> properties)
	{
		this.type = type;
		this.start = start;
		this.end = end;
		this.properties = properties;
	}

	public PersistentHighlightType getType()
	{
		return type;
	}

	public int getStartOffset()
	{
		return start.getStartOffset();
	}

	public int getEndOffset()
	{
		return end.getEndOffset();
	}

	public LinkedHashMap<String, String> getClonedProperties()
	{
		return new LinkedHashMap<String, String>(properties);
	}
}
