/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the review side of an
 * Author page: change tracking, the comment and change highlights, how they are drawn and the
 * callouts. The stand-in keeps no highlights: a document shows none.
 */
package ro.sync.ecss.extensions.api;

import ro.sync.ecss.extensions.api.callouts.AuthorCalloutsController;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.highlights.PersistentHighlightRenderer;
import ro.sync.exml.view.graphics.Color;

public class AuthorReviewController
{
	private final AuthorCalloutsController callouts = new AuthorCalloutsController();
	private boolean tracking;

	public AuthorPersistentHighlight[] getChangeHighlights()
	{
		return new AuthorPersistentHighlight[0];
	}

	public AuthorPersistentHighlight[] getCommentHighlights()
	{
		return new AuthorPersistentHighlight[0];
	}

	public boolean isTrackingChanges()
	{
		return tracking;
	}

	public void toggleTrackChanges()
	{
		tracking = !tracking;
	}

	/** The stand-in draws no highlights: nothing asks the renderer. */
	public void setReviewRenderer(PersistentHighlightRenderer renderer) { }

	/** The color in which the reviewer's changes are drawn: one per name. */
	public Color getReviewerAutoColor(String reviewer)
	{
		java.awt.Color c = java.awt.Color.getHSBColor((reviewer.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);
	}

	public AuthorCalloutsController getAuthorCalloutsController()
	{
		return callouts;
	}
}
