/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: draws a highlight.
 */
package ro.sync.ecss.extensions.api.highlights;

public interface HighlightPainter
{
}
