/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a comment or change kept
 * in the document, with its range and properties (author, comment, ...).
 */
package ro.sync.ecss.extensions.api.highlights;

import java.util.LinkedHashMap;

public class AuthorPersistentHighlight
{
	public enum PersistentHighlightType { COMMENT, CHANGE }

	private final PersistentHighlightType type;
	private final int startOffset;
	private final int endOffset;
	private final LinkedHashMap<String, String> properties;

	public AuthorPersistentHighlight(PersistentHighlightType type, int startOffset, int endOffset, LinkedHashMap<String, String> properties)
	{
		this.type = type;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.properties = properties;
	}

	public PersistentHighlightType getType()
	{
		return type;
	}

	public int getStartOffset()
	{
		return startOffset;
	}

	public int getEndOffset()
	{
		return endOffset;
	}

	public LinkedHashMap<String, String> getClonedProperties()
	{
		return new LinkedHashMap<String, String>(properties);
	}
}
