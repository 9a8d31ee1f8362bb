/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: draws a highlight in a
 * color, with a background and a text decoration.
 */
package ro.sync.ecss.extensions.api.highlights;

import ro.sync.exml.view.graphics.Color;

public class ColorHighlightPainter implements HighlightPainter
{
	public enum TextDecoration { UNDERLINE }

	private final Color color;
	private Color bgColor;
	private TextDecoration textDecoration;

	public ColorHighlightPainter(Color color, int startOffsetCorrection, int endOffsetCorrection)
	{
		this.color = color;
	}

	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}

	public void setTextDecoration(TextDecoration textDecoration)
	{
		this.textDecoration = textDecoration;
	}
}
