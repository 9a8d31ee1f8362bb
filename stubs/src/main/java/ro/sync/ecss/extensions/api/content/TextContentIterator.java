/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: walks the text of a range
 * of an Author page, here as one piece.
 */
package ro.sync.ecss.extensions.api.content;

public class TextContentIterator
{
	private String text;

	public TextContentIterator(String text)
	{
		this.text = text;
	}

	public boolean hasNext()
	{
		return text != null;
	}

	public TextContext next()
	{
		TextContext context = new TextContext(text);
		text = null;
		return context;
	}
}
