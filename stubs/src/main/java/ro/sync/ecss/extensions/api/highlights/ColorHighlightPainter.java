/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: draws a highlight in a
 * color, with a background and a text decoration. The stand-in draws no highlights.
 */
package ro.sync.ecss.extensions.api.highlights;

import ro.sync.exml.view.graphics.Color;

public class ColorHighlightPainter implements HighlightPainter
{
	public enum TextDecoration { UNDERLINE }

	public ColorHighlightPainter(Color color, int startOffsetCorrection, int endOffsetCorrection) { }

	public void setBgColor(Color bgColor) { }

	public void setTextDecoration(TextDecoration textDecoration) { }
}
