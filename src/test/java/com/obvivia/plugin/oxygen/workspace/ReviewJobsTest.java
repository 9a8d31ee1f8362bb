package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter.DefaultHighlightPainter;
import javax.swing.text.Highlighter.Highlight;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.pelririo.CoroutineCalls;

import ro.sync.ecss.extensions.api.AuthorActionsProvider;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.exml.workspace.api.editor.WSEditor;

/**
 * The review jobs, from the example's start, with a review document open (src/test/resources/review).
 * The content server's answers come from the Coroutine stand-in: 0, false or empty.
 */
public class ReviewJobsTest
{
	@Rule
	public Host host = new Host();

	/** A review document of src/test/resources/review. */
	static String doc(String name) throws IOException
	{
		try (InputStream in = ReviewJobsTest.class.getResourceAsStream("/review/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts the plug-in as the example does and opens the review document. */
	static void open(Host host, String name) throws Exception
	{
		host.start();
		host.open(doc(name));
	}

	/** The document as saved. */
	static String saved(Host host)
	{
		try {
			return new String(Files.readAllBytes(new File(host.folder.getRoot(), "doc.xml").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Clicks the button with the text in the workspace window, as a person does. */
	static void click(Host host, String text)
	{
		Host.click(host.find(AbstractButton.class, b -> b.isShowing() && text.equals(b.getText().trim())));
	}

	/** The comment whose text is the one given. */
	static AuthorPersistentHighlight comment(Host host, String text)
	{
		for (AuthorPersistentHighlight h : host.page().getReviewController().getCommentHighlights())
			if (h.getClonedProperties().get("comment").endsWith(text)) return h;
		throw new AssertionError("no comment " + text);
	}

	/** Clicks the comment's callout and picks the action, as a person does. */
	static void callout(Host host, String comment, String action)
	{
		for (AbstractAction a : host.page().calloutActions(comment(host, comment)))
			if (action.equals(a.getValue(Action.NAME))) {
				SwingUtilities.invokeLater(() -> a.actionPerformed(null));
				return;
			}
		throw new AssertionError("no action " + action);
	}

	/** Right-clicks the page with the caret in the comment, picks the pop-up menu's item, as a person does. */
	static void popup(Host host, String comment, String item)
	{
		host.page().setCaretPosition(comment(host, comment).getStartOffset() + 1);
		Host.onEventThread(() -> host.page().getView().dispatchEvent(
				new MouseEvent(host.page().getView(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		Host.click(host.find(JMenuItem.class, i -> i.isShowing() && item.equals(i.getText())));
	}

	/** Waits for the plug-in's dialog with the title, types the text in its box, presses the buttons. */
	static void fill(String title, String text, String... buttons) throws InterruptedException
	{
		AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
		await("the dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) dialog.set((JDialog) w);
			return dialog.get() != null;
		});
		Host.onEventThread(() -> {
			if (text != null) find(dialog.get(), JTextComponent.class, JTextComponent::isEditable).setText(text);
			for (String button : buttons) find(dialog.get(), AbstractButton.class, b -> button.equals(b.getText())).doClick();
		});
	}

	/** The first component of the type in the container that matches. */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> matches)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && matches.test(type.cast(child))) return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, matches) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** No dialog of the plug-in shows any more: its job is done. */
	static boolean idle()
	{
		for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return false;
		return true;
	}

	@Test
	public void aCommentWithADiscussionIsDrawnInItsAuthorsColor() throws Exception
	{
		host.start();
		host.open(doc("reviewing.xml").replace("comment=\"tighten\"?>", "comment=\"\u27a8 tighten\"?>"));
		ro.sync.exml.view.graphics.Color bob = host.page().getReviewController().getReviewerAutoColor("bob");
		AuthorPersistentHighlight tighten = comment(host, "tighten");
		await("the comment drawn", () -> host.page().getView().getHighlighter().getHighlights().length == 1);
		Highlight drawn = host.page().getView().getHighlighter().getHighlights()[0];
		assertEquals(tighten.getStartOffset(), drawn.getStartOffset());
		assertEquals(new Color(bob.getRed(), bob.getGreen(), bob.getBlue(), 40), ((DefaultHighlightPainter) drawn.getPainter()).getColor());
	}

	@Test
	public void shareCommentsSendsTheReviewersOwnComments() throws Exception
	{
		open(host, "reviewing.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host, "Share Comments");
			// the server does not confirm (its answer is 0): the reviewer is told
			assertThat(Host.answer("OK"), containsString("SHARE failed"));
			await("the comments sent", () -> !calls.matching("<user_review_comments").isEmpty() && idle());
			String xml = calls.matching("<user_review_comments").get(0);
			assertThat(xml, containsString("reviewer_id=\"22\" review_id=\"21\""));
			assertThat(xml, containsString("text=\"shorter\" length=\"4\" guid=\"g2\""));
			assertThat(xml, not(containsString("tighten")));
		}
		// the document keeps every comment
		assertThat(saved(host), containsString("comment=\"tighten\""));
		assertThat(saved(host), containsString("comment=\"shorter\""));
	}

	/** How many server methods were called from the first call whose text holds the part on. */
	static int serverCallsFrom(CoroutineCalls calls, String part)
	{
		synchronized (calls.calls) {
			int from = 0;
			while (!calls.calls.get(from).contains(part)) from++;
			int n = 0;
			for (String c : calls.calls.subList(from, calls.calls.size())) if (c.contains("vtable[6]")) n++;
			return n;
		}
	}

	@Test
	public void refreshCommentsSharesThenAsksTheServerForTheReviewsComments() throws Exception
	{
		open(host, "reviewing.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host, "Refresh Comments");
			assertThat(Host.answer("OK"), containsString("SHARE failed"));
			await("the comments asked for", () -> !calls.matching("<user_review_comments").isEmpty() && serverCallsFrom(calls, "<user_review_comments") == 2 && idle());
		}
		// the server's empty answer ends the refresh (see the README): the document is as it was
		assertThat(saved(host), containsString("<?oxy_comment_start author=\"bob\" comment=\"tighten\"?>"));
	}

	@Test
	public void aReviewDocumentOpenedWithoutCommentsIsRefreshedByItself() throws Exception
	{
		host.start();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			host.open("<?ObviviaReviewInfo review_id=\"21\" reviewer_id=\"22\" mode=\"reviewing\" username=\"ann\"?><topic id=\"t\"><title>T</title></topic>");
			Host.answer("OK");
			// logged in and asked for the comments, nothing shared
			await("the comments asked for", () -> calls.matching("vtable[6]").size() == 2 && idle());
			assertTrue(calls.matching("<user_review_comments").isEmpty());
		}
	}

	@Test
	public void endMyReviewSharesThenEndsTheReviewersReview() throws Exception
	{
		open(host, "reviewing.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host, "End My Review");
			assertThat(Host.answer("OK"), containsString("SHARE failed"));
			await("the review ended", () -> !calls.matching("<user_review_comments").isEmpty() && serverCallsFrom(calls, "<user_review_comments") == 2 && idle());
		}
		// the server does not confirm (its answer is 0): the document stays open
		assertThat(host.plugin.getCurrentEditor().getEditorLocation().getPath(), containsString("doc.xml"));
	}

	@Test
	public void endEditorialReviewSendsEachCommentsStatusAndReason() throws Exception
	{
		open(host, "editing.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host, "End Editorial Review");
			// the server does not confirm (its answer is 0)
			assertThat(Host.answer("OK"), containsString("could not be ended"));
			String xml = calls.matching("<review_editing").get(0);
			xml = xml.substring(xml.indexOf('<'), xml.lastIndexOf('>') + 1);
			Element comment = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getElementsByTagName("comment").item(0);
			assertEquals("31", comment.getAttribute("comment_id"));
			assertEquals("a", comment.getAttribute("status"));
			assertEquals("too long", comment.getAttribute("reason"));
		}
	}

	/** Whether the menu of the host's menu bar with the text shows. */
	static boolean menu(Host host, String text)
	{
		JMenuBar bar = host.workspace.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) if (text.equals(bar.getMenu(i).getText())) return bar.getMenu(i).isVisible();
		throw new AssertionError("no menu " + text);
	}

	/** Whether the button or label with the text shows. */
	static boolean showing(Host host, String text)
	{
		return host.find(JComponent.class, c -> text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText().trim()
				: c instanceof JLabel ? ((JLabel) c).getText().trim() : null)).isShowing();
	}

	/** The global options as the plug-in saved them, once they hold the key. */
	static Properties options(Host host, String key) throws Exception
	{
		File file = new File(host.workspace.getPreferencesDirectory(), "oxyAuthorOptionsSa17.1.xml");
		Properties options = new Properties();
		await("the options saved", () -> {
			try (InputStream in = new FileInputStream(file)) {
				options.loadFromXML(in);
			} catch (IOException e) {
				return false;
			}
			return options.containsKey(key);
		});
		return options;
	}

	@Test
	public void aReviewDocumentSetsTheWindowUpForReviewingWhileItIsOpen() throws Exception
	{
		open(host, "reviewing.xml");
		assertFalse(menu(host, "Edit") || menu(host, "Tools") || menu(host, "Project") || menu(host, "Document") || menu(host, "DITA"));
		assertTrue(menu(host, "Obvivia"));
		assertTrue(showing(host, "Obvivia Collaborative Review (REVIEWING):") && showing(host, "Share Comments") && showing(host, "End My Review"));
		assertFalse(showing(host, "Update Obvivia Database"));
		Properties options = options(host, "change.tracking.author");
		assertEquals("ann", options.get("change.tracking.author"));
		assertEquals("true", options.get("editor.expand.empty.elements"));

		// another document, not under review, gets the host's menus, but not the plain toolbars while a review is open
		host.open(new File(host.folder.getRoot(), "plain.xml"), Host.EXTRACT);
		assertTrue(menu(host, "Edit") && menu(host, "DITA"));
		assertFalse(showing(host, "Update Obvivia Database") || showing(host, "Share Comments"));
		// the review document, activated again
		Host.onEventThread(() -> host.find(JTabbedPane.class, t -> true).setSelectedIndex(0));
		assertFalse(menu(host, "Edit"));
		// once it is closed, a document not under review gets the plain toolbars
		assertTrue(host.plugin.getCurrentEditor().close(false));
		host.open(new File(host.folder.getRoot(), "plain2.xml"), Host.EXTRACT);
		assertTrue(showing(host, "Update Obvivia Database"));
		assertFalse(showing(host, "Share Comments"));
	}

	@Test
	public void acceptingACommentWithAReasonMarksItAccepted() throws Exception
	{
		open(host, "editing.xml");
		callout(host, "why", "Accept Comment with Reason ...");
		fill("Accept ... ", "fair", "OK");
		await("the comment accepted", () -> saved(host).contains("comment=\"\n\u2713ACCEPTED (REASON): why\""));
		assertThat(saved(host), containsString("status=\"a\"  reason=\"fair\"--vasontx?>"));
	}

	@Test
	public void rejectingAllCommentsWithAReasonMarksEachRejected() throws Exception
	{
		open(host, "editing.xml");
		callout(host, "tighten", "Reject All Comments with Reason ... ");
		fill("Reject ... ", "later", "OK");
		await("the comments rejected", () -> saved(host).contains("\u2717REJECTED (REASON): why") && saved(host).contains("\u2717REJECTED (REASON): tighten"));
	}

	@Test
	public void removingTheReviewersCommentLeavesItsMarkForTheServer() throws Exception
	{
		open(host, "reviewing.xml");
		popup(host, "shorter", "Remove Comment");
		await("the comment removed", () -> !saved(host).contains("comment=\"shorter\""));
		assertThat(saved(host), containsString("Say <?vasontx guid=\"g2\" author=\"ann\" length=\"4\"--vasontx?>more here."));
	}

	@Test
	public void addingACommentWhileReviewingMarksItForTheServer() throws Exception
	{
		open(host, "reviewing.xml");
		host.page().setCaretPosition(host.nodes("//p[@id='p']")[0].getEndOffset() - 3);
		AuthorActionsProvider actions = host.page().getActionsProvider();
		SwingUtilities.invokeLater(() -> actions.invokeAction(actions.getAuthorCommonActions().get("Edit/Add_Comment")));
		fill("Input", "clearer", "OK");
		await("the comment added", () -> saved(host).contains("<?oxy_comment_start author=\"ann\" comment=\"clearer\"?>text<?oxy_comment_end?>"));
		assertThat(saved(host), containsString("author=\"ann\" length=\"4\"--vasontx?><?oxy_comment_start author=\"ann\" comment=\"clearer\"?>"));
	}

	@Test
	public void replyingToACommentAsksTheServerForItsReplies() throws Exception
	{
		open(host, "reviewing.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			popup(host, "tighten", "Edit/Reply Comment");
			// the server's empty answer (a null string) ends it before the discussion shows (see the README)
			await("the replies asked for", () -> calls.matching("vtable[6]").size() == 1 && idle());
		}
	}

	@Test
	public void showCommentReasonTellsTheStatusAndReason() throws Exception
	{
		open(host, "editing.xml");
		callout(host, "tighten", "Show Comment Reason");
		assertEquals("Commented by [bob] at 20160301T135445-0400\n\u2713ACCEPTED\nREASON: \"too long\"\nCOMMENT: tighten", Host.answer("OK"));
	}

	@Test
	public void sharingADocumentWithoutItsReviewerIdLeavesTheReviewButtonsUsable() throws Exception
	{
		host.start();
		host.open(doc("reviewing.xml").replace(" reviewer_id=\"22\"", ""));
		click(host, "Share Comments");
		assertThat(Host.answer("OK"), containsString("Reviewer ID"));
		await("the share stopped", ReviewJobsTest::idle);
		assertTrue(host.find(AbstractButton.class, b -> "Share Comments".equals(b.getText().trim())).isEnabled());
	}

	@Test
	public void endEditorialReviewSendsThePathOfAFileWithAPlusAndTellsThatTheServerDidNotEndIt() throws Exception
	{
		host.start();
		host.plugin.setObvivia(new FakeServer(1, null, true));
		host.open(new File(host.folder.getRoot(), "a+b.xml"), doc("editing.xml"));
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host, "End Editorial Review");
			// the server takes the comments' status (1) but does not end the review (its answer is 0)
			assertThat(Host.answer("OK"), containsString("could not be ended"));
			assertFalse(calls.matching("a+b.xml").isEmpty());
		}
	}

	@Test
	public void closingAReviewDocumentThatIsNotActiveEndsItsReview() throws Exception
	{
		open(host, "reviewing.xml");
		WSEditor review = host.plugin.getCurrentEditor();
		host.open(new File(host.folder.getRoot(), "plain.xml"), Host.EXTRACT);
		assertTrue(review.close(false));
		host.open(new File(host.folder.getRoot(), "plain2.xml"), Host.EXTRACT);
		assertTrue(showing(host, "Update Obvivia Database"));
	}
}
