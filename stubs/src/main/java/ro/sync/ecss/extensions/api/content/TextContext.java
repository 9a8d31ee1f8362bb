/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a piece of text that a
 * TextContentIterator gives.
 */
package ro.sync.ecss.extensions.api.content;

public class TextContext
{
	private final String text;

	TextContext(String text)
	{
		this.text = text;
	}

	public CharSequence getText()
	{
		return text;
	}
}
