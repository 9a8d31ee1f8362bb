/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: chooses how each kept
 * comment or change is drawn and its tooltip.
 */
package ro.sync.ecss.extensions.api.highlights;

public interface PersistentHighlightRenderer
{
	String getTooltip(AuthorPersistentHighlight highlight);

	HighlightPainter getHighlightPainter(AuthorPersistentHighlight highlight);
}
