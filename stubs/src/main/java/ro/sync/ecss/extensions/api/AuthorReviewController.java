/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the review side of an
 * Author page: change tracking, the comment and change highlights, how they are drawn and the
 * callouts. The comment highlights are the document's <?oxy_comment_start?>...<?oxy_comment_end?>
 * spans (markers included), with the start marker's attributes as properties; it keeps no changes.
 */
package ro.sync.ecss.extensions.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.sync.ecss.extensions.api.callouts.AuthorCalloutsController;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.ecss.extensions.api.highlights.PersistentHighlightRenderer;
import ro.sync.exml.view.graphics.Color;

public class AuthorReviewController
{
	private final AuthorCalloutsController callouts = new AuthorCalloutsController();
	private final AuthorDocumentController controller;
	private boolean tracking;
	private PersistentHighlightRenderer renderer;

	public AuthorReviewController(AuthorDocumentController controller)
	{
		this.controller = controller;
	}

	public AuthorPersistentHighlight[] getChangeHighlights()
	{
		return new AuthorPersistentHighlight[0];
	}

	public AuthorPersistentHighlight[] getCommentHighlights()
	{
		List<AuthorPersistentHighlight> found = new ArrayList<AuthorPersistentHighlight>();
		try {
			synchronized (controller.getAuthorDocumentNode()) {
				AuthorNode[] marks = controller.findNodesByXPath("//processing-instruction()[starts-with(name(), 'oxy_comment_')]", true, true, true);
				for (int i = 0; i + 1 < marks.length; i++) {
					if (!marks[i].getName().equals("oxy_comment_start") || !marks[i + 1].getName().equals("oxy_comment_end")) continue;
					LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
					Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(marks[i].getTextContent());
					while (m.find()) properties.put(m.group(1), m.group(2));
					found.add(new AuthorPersistentHighlight(PersistentHighlightType.COMMENT, marks[i], marks[i + 1], properties));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return found.toArray(new AuthorPersistentHighlight[0]);
	}

	public boolean isTrackingChanges()
	{
		return tracking;
	}

	public void toggleTrackChanges()
	{
		tracking = !tracking;
	}

	/** The page asks the renderer how to draw each comment. */
	public void setReviewRenderer(PersistentHighlightRenderer renderer)
	{
		this.renderer = renderer;
	}

	public PersistentHighlightRenderer getReviewRenderer()
	{
		return renderer;
	}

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
