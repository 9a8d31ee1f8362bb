/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: draws a highlight in a
 * color, with a background and a text decoration. The stand-in draws the background.
 */
package ro.sync.ecss.extensions.api.highlights;

import ro.sync.exml.view.graphics.Color;

public class ColorHighlightPainter implements HighlightPainter
{
	public enum TextDecoration { UNDERLINE }

	public ColorHighlightPainter(Color color, int startOffsetCorrection, int endOffsetCorrection) { }

	private Color bgColor;

	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}

	public Color getBgColor()
	{
		return bgColor;
	}

	public void setTextDecoration(TextDecoration textDecoration) { }
}
