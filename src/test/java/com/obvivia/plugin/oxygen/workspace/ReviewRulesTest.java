/*
 * Checks the rules the review jobs rest on by starting the plug-in through the Host rule, opening
 * a review or plain document and driving its Author page. Each test then asserts the page's text,
 * attributes or the message the plug-in shows. Actions that raise a message box run off the test
 * thread or through invokeLater, because the box waits until Host.answer presses its button. The
 * clientAttributes rule appends read-only and change-tracking settings to the plug-in's
 * config.properties for each test and writes the file back afterwards. CoroutineCalls records the
 * server calls, so a test can check that none were made.
 */
package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.pelririo.CoroutineCalls;

import ro.sync.ecss.extensions.api.AuthorActionsProvider;
import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;

/** The rules that the review jobs rest on, on a review document opened in the started plug-in. */
public class ReviewRulesTest
{
	@Rule
	public Host host = new Host();

	/** The plug-in's config.properties, beside its classes, with the client's attributes set for the test. */
	@Rule
	public ExternalResource clientAttributes = new ExternalResource() {
		// The file lives in the directory or archive path that the plug-in's classes were loaded
		// from, so the plug-in reads these settings when it starts in the test.
		final File file = new File(OxygenWorkspaceAccessPluginExtension.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "config.properties");
		// Holds the file's bytes as they were before the test, so after() can write them back
		// unchanged.
		byte[] shipped;

		@Override
		protected void before() throws Throwable
		{
			// Reading before writing matters: if the read fails, nothing has been changed yet.
			shipped = Files.readAllBytes(file.toPath());
			// ISO-8859-1 maps every byte to one char and back, so the shipped part is rewritten
			// byte for byte. The leading newline stops the first added key from joining a last
			// shipped line that has no line end. The keys name the lock attribute and value and
			// the changed attribute with its yes and no values, which LOCKED and the nested
			// document below use.
			Files.write(file.toPath(), (new String(shipped, StandardCharsets.ISO_8859_1)
					+ "\ng_sReadOnlyAttribute=lock\ng_sReadOnlyValue=yes\ng_sChangeTrackAttribute=changed\ng_sChangedValue=yes\ng_sUnChangedValue=no\n")
					.getBytes(StandardCharsets.ISO_8859_1));
		}

		@Override
		protected void after()
		{
			try {
				// Restores the shipped bytes even when the test failed; after() cannot throw a
				// checked exception, so an IOException is rethrown unchecked.
				Files.write(file.toPath(), shipped);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	};

	/** A document with a read-only paragraph, in a topic not changed yet. */
	static final String LOCKED = "<topic id=\"t\" changed=\"no\"><title>T</title><body><p id=\"r\" lock=\"yes\">Fixed</p><p id=\"s\">Free"
			+ "<?vasontx guid=\"g\" author=\"bob\" comment_id=\"1\" comment=\"c\" length=\"1\"--vasontx?></p></body></topic>";

	/** Selects the content of the first node that the XPath expression selects. */
	void selectIn(String xpath)
	{
		// Only the first match is used, and an empty match fails with an index error.
		AuthorNode n = host.nodes(xpath)[0];
		// Author offsets give each element its own start and end positions, so start + 1 up to end
		// covers the element's content without its markers.
		host.page().select(n.getStartOffset() + 1, n.getEndOffset());
	}

	@Test
	public void deletingCommentedTextWhileEditingNeedsTheCommentAcceptedOrRejected() throws Exception
	{
		ReviewJobsTest.open(host, "editing.xml");
		selectIn("//p[@id='q']");
		// The refusal is shown as a modal message, so the delete runs on its own thread while this
		// thread answers the message.
		Thread deleting = new Thread(host.page()::deleteSelection);
		deleting.start();
		assertThat(Host.answer("OK"), containsString("without first accepting or rejecting the comment"));
		// Joining before the check makes sure the delete call has returned, so an unchanged text
		// shows that it was refused and is not still pending.
		deleting.join();
		assertEquals("Cut this out.", host.text("//p[@id='q']"));
		// a range that holds the accepted comment and then the open one
		host.page().select(host.nodes("//p[@id='p']")[0].getStartOffset() + 1, host.nodes("//p[@id='q']")[0].getEndOffset());
		// Here the range starts in p, whose comment is accepted, and ends in q, whose comment is
		// still open; the open one alone is enough to refuse the whole delete.
		deleting = new Thread(host.page()::deleteSelection);
		deleting.start();
		assertThat(Host.answer("OK"), containsString("without first accepting or rejecting the comment"));
		deleting.join();
		assertEquals("Cut this out.", host.text("//p[@id='q']"));
		// the comment on the other paragraph is accepted
		selectIn("//p[@id='p']");
		// No message is expected here, so the delete runs on the test thread.
		host.page().deleteSelection();
		assertEquals("", host.text("//p[@id='p']"));
	}

	@Test
	public void whileEditingCommentsAreNotPastedNorTextDraggedAway() throws Exception
	{
		ReviewJobsTest.open(host, "editing.xml");
		AuthorNode p = host.nodes("//p[@id='p']")[0];
		host.caretIn("//p[@id='q']");
		// The paste thread is not joined; answering its message is what this step checks.
		new Thread(() -> host.page().paste(p.getStartOffset(), p.getEndOffset())).start();
		assertThat(Host.answer("OK"), containsString("Paste is not allowed because selected text contains comments"));
		int q = host.nodes("//p[@id='q']")[0].getStartOffset();
		// Selects the first three characters of q's text, "Cut".
		host.page().select(q + 1, q + 4);
		// Drags the selection into p, which holds the comment.
		Thread dragging = new Thread(() -> host.page().drop(p.getStartOffset() + 1));
		dragging.start();
		assertThat(Host.answer("OK"), containsString("Drag and Drop is not allowed"));
		dragging.join();
		// The paragraph is unchanged, so neither the paste nor the drop altered it.
		assertEquals("Cut this out.", host.text("//p[@id='q']"));
	}

	@Test
	public void whileEditingReadOnlyElementsKeepTheirAttributesAndAnEditMarksTheTopicChanged() throws Exception
	{
		host.start();
		host.open("<?ObviviaReviewInfo review_id=\"21\" reviewer_id=\"22\" mode=\"editing\" username=\"ann\"?>" + LOCKED);
		AuthorDocumentController controller = host.page().getDocumentController();
		// p r carries lock="yes", which the rule's config names as read-only, so this change must
		// not land.
		controller.setAttribute("outputclass", new AttrValue("x"), (AuthorElement) host.nodes("//p[@id='r']")[0]);
		assertEquals(0, host.nodes("//p[@outputclass]").length);
		// A refused edit must not mark the topic changed either.
		assertEquals(0, host.nodes("//topic[@changed='yes']").length);
		controller.setAttribute("outputclass", new AttrValue("x"), (AuthorElement) host.nodes("//p[@id='s']")[0]);
		assertEquals(1, host.nodes("//p[@outputclass]").length);
		// An edit to the free paragraph sets the topic's changed attribute from no to yes.
		assertEquals(1, host.nodes("//topic[@changed='yes']").length);
	}

	@Test
	public void outsideReviewsReadOnlyElementsKeepTheirTextAndADeleteMarksTheTopicChanged() throws Exception
	{
		host.start();
		host.open(LOCKED);
		selectIn("//p[@id='r']");
		host.page().deleteSelection();
		// Without a review, the locked text is kept, and the topic stays unchanged until an edit
		// is made to the free paragraph.
		assertEquals("Fixed", host.text("//p[@id='r']"));
		assertEquals(0, host.nodes("//topic[@changed='yes']").length);
		selectIn("//p[@id='s']");
		host.page().deleteSelection();
		assertEquals("", host.text("//p[@id='s']"));
		assertEquals(1, host.nodes("//topic[@changed='yes']").length);
	}

	@Test
	public void aReplyIsSentEscapedOnceAndARefusedOneIsTold() throws Exception
	{
		ReviewJobsTest.open(host, "reviewing.xml");
		AtomicReference<ThreadedCommentsDialog> dialog = new AtomicReference<ThreadedCommentsDialog>();
		// The dialog is a Swing component, so it is built on the event thread; "<replies/>" gives
		// it no earlier replies.
		Host.onEventThread(() -> dialog.set(new ThreadedCommentsDialog(host.workspace, "Comment Discussion", host.plugin, "bob", "tighten", "t", "<replies/>", true)));
		// setVisible on a modal dialog blocks its caller, so it is queued, and fill finds the
		// dialog by its title.
		SwingUtilities.invokeLater(() -> dialog.get().setVisible(true));
		ReviewJobsTest.fill("Comment Discussion", "a & <b>", "OK");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			new SetReplyAction(host.plugin, host.workspace, host.plugin.getObvivia(), "31", dialog.get().getsReplyText()).execute();
			// the stand-in's server answers 0, not 1
			assertThat(Host.answer("OK"), containsString("Unable to submit your reply"));
			// Traced: "a & <b>" becomes "a &amp; &lt;b&gt;". Escaping a second time would turn the
			// & of &amp; into &amp;amp;.
			assertThat(calls.matching("<user_review_comments").get(0), containsString("<reply comment_id=\"31\" text=\"a &amp; &lt;b&gt;\"/>"));
		}
	}

	/** Presses the host's comment action (Edit/Add_Comment, ...), as a person does; answers the plug-in's message. */
	String press(String action) throws Exception
	{
		AuthorActionsProvider actions = host.page().getActionsProvider();
		// invokeLater keeps the test thread free to answer the message the action raises.
		SwingUtilities.invokeLater(() -> actions.invokeAction(actions.getAuthorCommonActions().get(action)));
		// Returns the message's text so that callers can assert on it.
		return Host.answer("OK");
	}

	@Test
	public void aCommentGoesOnASelectedWordWithNoCommentYet() throws Exception
	{
		ReviewJobsTest.open(host, "reviewing.xml");
		// A bare caret with nothing selected, which the action refuses.
		host.page().setCaretPosition(host.nodes("//p[@id='p']")[0].getEndOffset());
		assertThat(press("Edit/Add_Comment"), containsString("at least one character selected"));
		// from where the comment on "this" starts to the end of the word
		AuthorPersistentHighlight tighten = ReviewJobsTest.comment(host, "tighten");
		// The selection runs from where the tighten comment starts to where the first comment end
		// marker starts, so it overlaps an existing comment.
		host.page().select(tighten.getStartOffset(), host.nodes("//processing-instruction('oxy_comment_end')")[0].getStartOffset());
		assertThat(press("Edit/Add_Comment"), containsString("A comment already exists in this location"));
	}

	@Test
	public void onlyTheReviewersOwnCommentsAreRemovedAndOneMustBeAtTheCaret() throws Exception
	{
		ReviewJobsTest.open(host, "reviewing.xml");
		// The caret sits inside bob's comment, but the reviewer is ann.
		host.page().setCaretPosition(ReviewJobsTest.comment(host, "tighten").getStartOffset() + 1);
		assertThat(press("Edit/Remove_comments"), containsString("not allowed to delete other users' comments"));
		host.caretIn("//title");
		assertThat(press("Edit/Remove_comments"), containsString("There are no comments selected"));
		assertThat(press("Edit/Edit_Comment"), containsString("There are no comments selected"));
		// After these three refusals, bob's comment is still in the saved file.
		assertThat(ReviewJobsTest.saved(host), containsString("comment=\"tighten\"?>"));
	}

	@Test
	public void rejectingAllUnaddressedCommentsLeavesTheAddressedOnes() throws Exception
	{
		ReviewJobsTest.open(host, "editing.xml");
		ReviewJobsTest.callout(host, "why", "Reject All Comments with Reason ... ");
		// "Unaddressed Comments" is pressed before OK, so only comments with no status yet are
		// rejected.
		ReviewJobsTest.fill("Reject ... ", "later", "Unaddressed Comments", "OK");
		await("the comment rejected", () -> ReviewJobsTest.saved(host).contains("\u2717REJECTED (REASON): why"));
		// The tighten comment already had status a and its reason, and both are kept.
		assertThat(ReviewJobsTest.saved(host), containsString("status=\"a\" reason=\"too long\"--vasontx?><?oxy_comment_start author=\"bob\" comment=\"tighten\"?>"));
	}

	@Test
	public void acceptingACommentThatHasAReasonAsksBeforeOverwritingIt() throws Exception
	{
		ReviewJobsTest.open(host, "editing.xml");
		ReviewJobsTest.callout(host, "tighten", "Accept Comment with Reason ...");
		// Answering No keeps the old reason; the comment is still accepted.
		assertThat(Host.answer("No"), containsString("overwrite an existing reason"));
		await("the comment accepted", () -> ReviewJobsTest.saved(host).contains("\u2713ACCEPTED (REASON): tighten"));
		assertThat(ReviewJobsTest.saved(host), containsString("status=\"a\"  reason=\"too long\"--vasontx?>"));
	}

	@Test
	public void editingAndReadOnlyReviewsShowTheirOwnBar() throws Exception
	{
		ReviewJobsTest.open(host, "editing.xml");
		assertTrue(ReviewJobsTest.showing(host, "Obvivia Collaborative Review (EDITING):") && ReviewJobsTest.showing(host, "End Editorial Review"));
		assertFalse(ReviewJobsTest.showing(host, "Share Comments"));
		// An editing review turns change tracking on.
		assertTrue(host.page().getReviewController().isTrackingChanges());
		// The same reviewing document in readonly mode opens in a second file.
		host.open(new File(host.folder.getRoot(), "done.xml"), ReviewJobsTest.doc("reviewing.xml").replace("mode=\"reviewing\"", "mode=\"readonly\""));
		assertTrue(ReviewJobsTest.showing(host, "Obvivia Collaborative Review (READ-ONLY)"));
		assertFalse(ReviewJobsTest.showing(host, "Share Comments") || ReviewJobsTest.showing(host, "End My Review"));
		assertFalse(ReviewJobsTest.menu(host, "Obvivia"));
	}

	@Test
	public void aReviewWithoutItsReviewerIdIsNotSentToTheServer() throws Exception
	{
		host.start();
		host.open(ReviewJobsTest.doc("reviewing.xml").replace(" reviewer_id=\"22\"", ""));
		try (CoroutineCalls calls = new CoroutineCalls()) {
			ReviewJobsTest.click(host, "Refresh Comments");
			assertThat(Host.answer("OK"), containsString("Unable to Refresh Your Comments"));
			ReviewJobsTest.click(host, "End My Review");
			assertThat(Host.answer("OK"), containsString("Unable to End Your Review"));
			// sharing disables the review bar's buttons, and leaves them so on this path
			ReviewJobsTest.click(host, "Share Comments");
			assertThat(Host.answer("OK"), containsString("Unable to Submit Your Review Changes"));
			// No recorded call holds "vtable[6]", so every refusal happened before the server was
			// reached.
			assertTrue(calls.matching("vtable[6]").isEmpty());
		}
	}

	@Test
	public void anEditorialReviewWithoutItsIdIsNotEnded() throws Exception
	{
		host.start();
		host.open(ReviewJobsTest.doc("editing.xml").replace("review_id=\"21\" ", ""));
		try (CoroutineCalls calls = new CoroutineCalls()) {
			ReviewJobsTest.click(host, "End Editorial Review");
			assertThat(Host.answer("OK"), containsString("Unable to End Review"));
			assertTrue(calls.matching("vtable[6]").isEmpty());
		}
	}

	@Test
	public void aCommentAtTheDocumentsEndIsRefusedAndARefusedRemovalRemovesNothing() throws Exception
	{
		host.start();
		// The added comment belongs to ann, and its text starts with ➨, which the other test file
		// uses for a comment with a discussion.
		host.open(ReviewJobsTest.doc("reviewing.xml").replace("here.</p>", "here <?vasontx guid=\"g3\" author=\"ann\" comment_id=\"33\" length=\"4\"--vasontx?>"
				+ "<?oxy_comment_start author=\"ann\" comment=\"\u27a8 again\"?>once<?oxy_comment_end?>.</p>"));
		// no later place takes a comment
		int end = host.nodes("/topic")[0].getEndOffset();
		// The selection starts at the topic's end offset, past every place that takes a comment.
		host.page().select(end, end + 1);
		assertThat(press("Edit/Add_Comment"), containsString("Comments cannot be inserted in this location"));
		// a removal, then one refused: the comment with a discussion stays
		ReviewJobsTest.popup(host, "shorter", "Remove Comment");
		await("the comment removed", () -> !ReviewJobsTest.saved(host).contains("comment=\"shorter\""));
		host.page().setCaretPosition(ReviewJobsTest.comment(host, "again").getStartOffset() + 1);
		assertThat(press("Edit/Remove_comments"), containsString("has a discussion"));
		Host.onEventThread(() -> {});
		ReviewJobsTest.comment(host, "again");
	}

	@Test
	public void aDeleteEndingInAReadOnlyChildIsRefusedAndAnEditMarksOnlyTheNearestUnchangedElement() throws Exception
	{
		host.start();
		String nested = "<topic id=\"t\" changed=\"no\"><title>T</title><body><p id=\"s\" changed=\"no\">Free<ph lock=\"yes\">Kept</ph> more</p></body></topic>";
		// outside reviews, then while editing
		for (String review : new String[] {"", "<?ObviviaReviewInfo review_id=\"21\" reviewer_id=\"22\" mode=\"editing\" username=\"ann\"?>"}) {
			// The file name comes from the prefix's length, so each pass opens a new file: 0.xml
			// for the pass outside a review.
			host.open(new File(host.folder.getRoot(), review.length() + ".xml"), review + nested);
			int ph = host.nodes("//ph")[0].getStartOffset();
			// Selects the two last characters of "Free", the ph's start and "Ke", so the range
			// ends inside the read-only ph.
			host.page().select(ph - 2, ph + 3);
			host.page().deleteSelection();
			assertEquals("Kept", host.text("//ph"));
			// Selects part of " more", after the ph, which is free text.
			host.page().select(ph + 7, ph + 10);
			host.page().deleteSelection();
			assertEquals(1, host.nodes("//p[@changed='yes']").length);
			// Only p, the nearest element still marked no, becomes changed; the topic keeps no.
			assertEquals(1, host.nodes("//topic[@changed='no']").length);
		}
		// the editing review, which has no comments yet, collects them once its message is answered and
		// saves the document: let that end before the folder goes
		assertEquals("Press OK to continue", Host.answer("OK"));
		// The second-to-last frame of a thread's stack is the run method its work started from.
		// Waiting until no thread's frame there belongs to ObviviaEditorChangeListener (including
		// its nested classes) lets the listener's work end.
		await("the comments collected", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> stack.length > 1 && stack[stack.length - 2].getClassName().startsWith(ObviviaEditorChangeListener.class.getName())));
	}

	@Test
	public void commentsFromSeparateSubtreesGetTheirOwnMarkerIds() throws Exception
	{
		ReviewJobsTest.open(host, "reviewing.xml");
		String comment = "<comment guid=\"g\" username=\"bob\" date=\"2016/03/01 13:54:45\" text=\"t\" comment_id=\"1\" offset=\"1\" length=\"1\"/>";
		// The same comment appears in two r subtrees, which differ only in where they sit.
		List<String> markers = new CommentHandler(host.plugin).collectReviewerComments("<review><r>" + comment + "</r><r>" + comment + "</r></review>", "22");
		assertThat(markers.get(0), containsString("mid=\"1\""));
		// Entries 0 and 2 of the list are compared, and they must carry the markers 1 and 2.
		assertThat(markers.get(2), containsString("mid=\"2\""));
	}
}
