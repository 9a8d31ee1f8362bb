/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: the Author page of an
 * editor, over a JDK DOM (see AuthorDocument). It shows the content as text, one character for
 * each offset, a node's start and end as '¦'; the caret and the selection are its own and are
 * shown there, and each comment in the background that the review renderer gives it. It is not
 * typed into: its edits are the controller's, its pastes and drops, and the host's Add Comment and
 * Remove Comment, which mark and unmark comments (see AuthorReviewController).
 */
package ro.sync.exml.workspace.api.editor.page.author;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import ro.sync.ecss.extensions.api.AuthorAccess;
import ro.sync.ecss.extensions.api.AuthorActionsProvider;
import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.AuthorReviewController;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.highlights.ColorHighlightPainter;
import ro.sync.ecss.extensions.api.highlights.HighlightPainter;
import ro.sync.ecss.extensions.api.node.AuthorDocument;
import ro.sync.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.ecss.extensions.api.structure.AuthorPopupMenuCustomizer;
import ro.sync.exml.view.graphics.Color;
import ro.sync.exml.workspace.api.editor.page.WSEditorPage;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class WSAuthorEditorPage implements WSEditorPage
{
	private final AuthorDocument document;
	private final AuthorDocumentController controller;
	private final AuthorReviewController reviewController;
	private final AuthorActionsProvider actionsProvider = new AuthorActionsProvider();
	private final AuthorAccess authorAccess;
	private final List<AuthorPopupMenuCustomizer> popUpCustomizers = new ArrayList<AuthorPopupMenuCustomizer>();
	private final JTextArea view = new JTextArea();
	/** The caret, and the other end of the selection. */
	private int dot, mark;
	private boolean showing;

	public WSAuthorEditorPage(AuthorDocument document, StandalonePluginWorkspace workspace)
	{
		this.document = document;
		this.controller = new AuthorDocumentController(document);
		this.reviewController = new AuthorReviewController(controller);
		this.authorAccess = new AuthorAccess(reviewController, workspace);
		actionsProvider.getAuthorCommonActions().put("Edit/Add_Comment", action("Edit/Add_Comment", this::addComment));
		actionsProvider.getAuthorCommonActions().put("Edit/Remove_comments", action("Edit/Remove_comments", this::removeComment));
		view.setEditable(false);
		view.addCaretListener(e -> {
			if (!showing) {
				dot = e.getDot();
				mark = e.getMark();
			}
		});
		view.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (!e.isPopupTrigger() || popUpCustomizers.isEmpty()) return;
				JPopupMenu menu = new JPopupMenu();
				for (AuthorPopupMenuCustomizer c : popUpCustomizers) c.customizePopUpMenu(menu, authorAccess);
				if (menu.getComponentCount() > 0) menu.show(view, e.getX(), e.getY());
			}
		});
		show();
	}

	private static AbstractAction action(String id, Runnable work)
	{
		return new AbstractAction(id) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				work.run();
			}
		};
	}

	/** The host's Add Comment: asks for the comment, marks the selection with it in the change tracking author's name. */
	private void addComment()
	{
		String comment = JOptionPane.showInputDialog(view, "Comment:");
		if (comment == null || !hasSelection()) return;
		Object author = authorAccess.getWorkspaceAccess().getGlobalObjectProperty("change.tracking.author");
		try {
			controller.insertXMLFragment("<?oxy_comment_end?>", getSelectionEnd());
			controller.insertXMLFragment("<?oxy_comment_start author=\"" + author + "\" comment=\"" + comment + "\"?>", getSelectionStart());
		} catch (AuthorOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The host's Remove Comment: takes out the marks of the comment at the selection's start. */
	private void removeComment()
	{
		for (AuthorPersistentHighlight h : reviewController.getCommentHighlights()) {
			if (getSelectionStart() < h.getStartOffset() || h.getEndOffset() < getSelectionStart()) continue;
			try {
				for (AuthorNode mark : new AuthorNode[] {controller.getNodeAtOffset(h.getEndOffset()), controller.getNodeAtOffset(h.getStartOffset() + 1)})
					document.delete(mark.getStartOffset(), mark.getEndOffset() + 1);
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
	}

	/** The component that shows the page. */
	public JTextArea getView()
	{
		return view;
	}

	/** Shows the content, the caret and the selection as they are now. */
	public void show()
	{
		SwingUtilities.invokeLater(() -> {
			synchronized (document) { // the text and its comments as one
				String text = document.getContent(0, document.getLength()).replace(AuthorDocument.SENTINEL, '\u00a6');
				showing = true;
				if (!text.equals(view.getText())) view.setText(text);
				view.setCaretPosition(Math.min(mark, text.length()));
				view.moveCaretPosition(Math.min(dot, text.length()));
				showing = false;
				view.getHighlighter().removeAllHighlights();
				if (reviewController.getReviewRenderer() != null) {
					for (AuthorPersistentHighlight h : reviewController.getCommentHighlights()) {
						HighlightPainter p = reviewController.getReviewRenderer().getHighlightPainter(h);
						Color bg = p instanceof ColorHighlightPainter ? ((ColorHighlightPainter) p).getBgColor() : null;
						if (bg != null) paint(h.getStartOffset(), h.getEndOffset() + 1, new java.awt.Color(bg.getRed(), bg.getGreen(), bg.getBlue(), bg.getAlpha()));
					}
				}
			}
		});
	}

	private void paint(int start, int end, java.awt.Color color)
	{
		try {
			view.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(color));
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	public AuthorDocumentController getDocumentController()
	{
		return controller;
	}

	public AuthorAccess getAuthorAccess()
	{
		return authorAccess;
	}

	public AuthorReviewController getReviewController()
	{
		return reviewController;
	}

	public AuthorActionsProvider getActionsProvider()
	{
		return actionsProvider;
	}

	public int getCaretOffset()
	{
		return dot;
	}

	public void setCaretPosition(int offset)
	{
		select(offset, offset);
	}

	public int getSelectionStart()
	{
		return Math.min(dot, mark);
	}

	public int getSelectionEnd()
	{
		return Math.max(dot, mark);
	}

	public boolean hasSelection()
	{
		return dot != mark;
	}

	/** The text of the selection, without the node boundaries. */
	public String getSelectedText()
	{
		return document.getContent(getSelectionStart(), getSelectionEnd()).replace(String.valueOf(AuthorDocument.SENTINEL), "");
	}

	/** Selects from start to end, end not included; the caret goes to end. */
	public void select(int start, int end)
	{
		mark = start;
		dot = end;
		show();
	}

	/** Selects the letters and digits around the caret. */
	public void selectWord()
	{
		String text = document.getContent(0, document.getLength());
		int start = Math.min(dot, text.length()), end = start;
		while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) start--;
		while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
		select(start, end);
	}

	public void deleteSelection()
	{
		if (!hasSelection()) return;
		int start = getSelectionStart();
		controller.delete(start, getSelectionEnd() - 1);
		setCaretPosition(start);
	}

	/** The comments from start to end, as a fragment cut there carries them. */
	private AuthorDocumentFragment fragment(int start, int end)
	{
		List<Object> comments = new ArrayList<Object>();
		for (AuthorPersistentHighlight h : reviewController.getCommentHighlights())
			if (start <= h.getStartOffset() && h.getEndOffset() < end) comments.add(h);
		return new AuthorDocumentFragment(comments);
	}

	/** Pastes at the caret what was copied from start to end. */
	public void paste(int start, int end)
	{
		controller.insertFragment(dot, fragment(start, end), 0);
	}

	/** Drags the selection to the offset: it is dropped there, then deleted where it was. */
	public void drop(int offset)
	{
		controller.insertFragment(offset, fragment(getSelectionStart(), getSelectionEnd()), 3);
		deleteSelection();
	}

	/** A click on the comment's callout: the comment is selected; answers the callout's actions. */
	public List<AbstractAction> calloutActions(AuthorPersistentHighlight comment)
	{
		select(comment.getStartOffset(), comment.getEndOffset() + 1);
		return reviewController.getAuthorCalloutsController().getActions(authorAccess, comment);
	}

	/** The page is read-only to typing all the time: nothing to change. */
	public void setEditable(boolean editable) { }

	/** Moves the caret to the next offset after start, up to end, where text may go. */
	public void goToNextEditablePosition(int start, int end) throws BadLocationException
	{
		for (int offset = start + 1; offset <= end; offset++) {
			if (controller.getAuthorSchemaManager().canInsertText(offset)) {
				setCaretPosition(offset);
				return;
			}
		}
		throw new BadLocationException("No editable position", start);
	}

	public void addPopUpMenuCustomizer(AuthorPopupMenuCustomizer customizer)
	{
		popUpCustomizers.add(customizer);
	}
}
