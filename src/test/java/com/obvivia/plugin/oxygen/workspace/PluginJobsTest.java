/*
 * Runs each menu and toolbar job of the plug-in, started as the example starts it, against the
 * real bridge to the content server. The test checks either the calls the bridge records or what
 * the host then shows. A CoroutineCalls recorder is opened around the step under test, and invokes
 * counts the calls at the slot that its comment names. The bridge answers 0 and empty, so several
 * jobs end in a failure dialog, whose text answer returns. The test that needs a connected server
 * installs a FakeServer.
 */
package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.answer;
import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static com.obvivia.plugin.oxygen.workspace.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;

import com.pelririo.CoroutineCalls;

/** Each job of the plug-in from the example's start, through to the content server's bridge. */
public class PluginJobsTest
{
	@Rule
	public Host host = new Host();

	/** Calls made on the content server (IDispatch::Invoke). */
	static int invokes(CoroutineCalls calls)
	{
		return calls.matching("vtable[6]").size();
	}

	/** Clicks the menu item and waits for the calls that its job makes on the server. */
	void clickReachesTheServer(String item, int n) throws Exception
	{
		// Starting before the recorder opens keeps the start's own calls out of the count.
		host.start();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem(item));
			// Requires at least n calls, not exactly n: the job runs on the event thread after
			// click returns, so the count is polled until it reaches n.
			await(n + " calls on the content server", () -> invokes(calls) >= n);
		}
	}

	AbstractButton button(String toolTip)
	{
		return host.find(AbstractButton.class, b -> toolTip.equals(b.getToolTipText()));
	}

	@Test
	public void startBuildsTheMenuAndToolbarsAndListensToEditorsAndCloseReleasesTheServer() throws Exception
	{
		// Here the recorder opens before start, so the COM setup, the lookup of the server and its
		// Init call are all captured.
		try (CoroutineCalls calls = new CoroutineCalls()) {
			host.start();
			assertFalse(calls.matching("CoInitializeEx").isEmpty());
			assertFalse("the server looked up by its ProgID", calls.matching("\"vui.vui\"").isEmpty());
			assertFalse("Init(\"OxygenLink\")", calls.matching("OxygenLink").isEmpty());
			JMenuBar bar = host.workspace.getJMenuBar();
			// The Obvivia menu is expected second from the end, e.g. at index 3 when the bar has 5
			// menus.
			assertEquals("Obvivia", bar.getMenu(bar.getMenuCount() - 2).getText());
			// The toolbar button must carry the very Action the plug-in exposes, so the Action's
			// enabled state drives both.
			assertSame(host.plugin.getUpdateObviviaDBAction(), host.find(AbstractButton.class, b -> "Update Obvivia Database".equals(b.getToolTipText())).getAction());
			// find throws an AssertionError when no button has this tooltip, so this line alone
			// checks that the review toolbar was built.
			host.find(AbstractButton.class, b -> "Build Comment Report".equals(b.getToolTipText()));
			// reviews are on in the config: the editor listener loads the options for editing
			host.open(Host.EXTRACT);
			// Both options files must appear: one in user.home, which Host points at a temporary
			// folder, and one in the host's preferences folder.
			await("the options imported", () -> new File(System.getProperty("user.home"), "vui_options.xml").exists()
					&& new File(host.workspace.getPreferencesDirectory(), "oxyAuthorOptionsSa17.1.xml").exists());
			// applicationClosing must agree to close and release the server, which leaves
			// getObvivia null.
			assertTrue(host.plugin.applicationClosing());
			assertNull(host.plugin.getObvivia());
		}
	}

	@Test
	public void theExtractServerOpensTheFileThatALocalClientSends() throws Exception
	{
		// Removing the stored port first means the wait below sees only a port written by this
		// start.
		Preferences.userRoot().remove("port.com.obvivia.www");
		host.start();
		await("the port", () -> Preferences.userRoot().get("port.com.obvivia.www", null) != null);
		int port = Integer.parseInt(Preferences.userRoot().get("port.com.obvivia.www", null));
		File file = host.folder.newFile("extract.xml");
		Files.write(file.toPath(), Host.EXTRACT.getBytes(StandardCharsets.UTF_8));
		// The client sends only the file's path as UTF-8 bytes over loopback, then closes the
		// connection.
		try (SocketChannel client = SocketChannel.open(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
			client.write(ByteBuffer.wrap(file.getPath().getBytes(StandardCharsets.UTF_8)));
		}
		// The opened editor's location must equal the sent path exactly.
		await("the file open", () -> host.plugin.getCurrentEditor() != null
				&& host.plugin.getCurrentEditor().getEditorLocation().getPath().equals(file.getPath()));
	}

	@Test
	public void openNavigator() throws Exception
	{
		clickReachesTheServer("Open Obvivia Navigator", 3);
	}

	@Test
	public void newFromTemplate() throws Exception
	{
		clickReachesTheServer("New From Template", 3);
	}

	@Test
	public void openWorkflow() throws Exception
	{
		clickReachesTheServer("Open Workflow", 3);
	}

	@Test
	public void pickFromObvivia() throws Exception
	{
		host.startAtParagraph();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Pick From Obvivia"));
			// With the bridge answering 0, the plug-in reports the element as not tracked; answer
			// presses OK and returns that message.
			assertThat(answer("OK"), containsString("not tracked in Obvivia"));
			assertFalse("the ancestry sent", calls.matching("topic|body").isEmpty());
		}
	}

	@Test
	public void openImageSelector() throws Exception
	{
		// The image selector needs two calls, one fewer than the navigator, template and workflow
		// jobs.
		clickReachesTheServer("Open Image Selector", 2);
	}

	@Test
	public void createConref() throws Exception
	{
		host.start();
		// A folder name with a space shows whether the path is sent as plain text or URL-encoded
		// with %20.
		host.open(new File(host.folder.getRoot(), "my docs/doc.xml"), Host.EXTRACT);
		host.caretIn("//p");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Create Conref"));
			assertEquals("Unable to create the conref", answer("OK"));
			assertTrue(invokes(calls) >= 2);
			// The expected text mixes separators: a forward slash before the folder name and a
			// backslash after it.
			assertFalse("the document's folder sent as it is named", calls.matching("/my docs\\").isEmpty());
		}
	}

	@Test
	public void pickDITAHref() throws Exception
	{
		host.startAtParagraph();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Pick DITA href Link"));
			assertEquals("Unable to create the href", answer("OK"));
			// Matching "12" with its quotes picks out the entity id from the extract's processing
			// instruction.
			assertFalse("the root entity id sent", calls.matching("\"12\"").isEmpty());
		}
	}

	@Test
	public void pickDITAKeyref() throws Exception
	{
		host.startAtParagraph();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Pick DITA keyref"));
			assertEquals("Unable to create the Keyref", answer("OK"));
			assertFalse("the root entity id sent", calls.matching("\"12\"").isEmpty());
		}
	}

	@Test
	public void updateObviviaDatabaseBacksUpUpdatesAndDeletes() throws Exception
	{
		host.start();
		host.open(Host.EXTRACT);
		// open(String) always writes to doc.xml in the temporary root, so this is the file just
		// opened.
		File doc = new File(host.folder.getRoot(), "doc.xml");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Update Obvivia Database"));
			// The job asks about re-extracting; after No the test expects the file deleted and its
			// editor closed.
			assertThat(answer("No"), containsString("re-extract"));
			await("the file deleted", () -> !doc.exists());
			// substring(1) drops the leading separator, so a path like /tmp/x/doc.xml is searched
			// for as tmp/x/doc.xml.
			assertFalse("the source path sent", calls.matching(doc.getPath().substring(1)).isEmpty());
		}
		// Exactly one file whose name starts with doc_backup_ must be left beside the deleted
		// document.
		assertTrue(host.folder.getRoot().list((dir, name) -> name.startsWith("doc_backup_")).length == 1);
		assertNull(host.plugin.getCurrentEditor());
	}

	@Test
	public void closeDatabaseAfterLoggingInFromTheNavigator() throws Exception
	{
		host.start();
		// The item is enabled once the server says it is connected; the bridge's stand-in says it
		// is not, so a server where the user logs in from the navigator answers here.
		FakeServer server = new FakeServer(0, null, false);
		host.plugin.setObvivia(server);
		click(host.menuItem("Open Obvivia Navigator"));
		// OpenNavigator on the fake sets connected, which is what the fake's CheckDBConnection
		// reports.
		await("Close Obvivia Database enabled", () -> host.menuItem("Close Obvivia Database").isEnabled());
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// the server still says that it is connected after the disconnect
			click(host.menuItem("Close Obvivia Database"));
			assertEquals("Logout from Obvivia failed; the database connection is still open.", answer("OK"));
			// FakeServer does not override DisconnectFromDB, so this single call goes through the
			// vui base to the bridge.
			assertEquals("DisconnectFromDB", 1, invokes(calls));
			// Flipping the public field makes the next connection check report the logout as done.
			server.connected = false;
			click(host.menuItem("Close Obvivia Database"));
			assertEquals("You have been successfully logged out of Obvivia.", answer("OK"));
			await("Close Obvivia Database disabled", () -> !host.menuItem("Close Obvivia Database").isEnabled());
		}
	}

	@Test
	public void aboutObvivia() throws Exception
	{
		clickReachesTheServer("About Obvivia", 1);
	}

	@Test
	public void saveMyPreferencesCopiesTheHostsOptionsFileHome() throws Exception
	{
		host.start();
		host.open(Host.EXTRACT);
		File options = new File(host.workspace.getPreferencesDirectory(), "oxyAuthorOptionsSa17.1.xml");
		await("the host's options file", options::exists);
		Files.write(options.toPath(), "saved".getBytes(StandardCharsets.UTF_8));
		click(host.menuItem("Save My Preferences"));
		File mine = new File(System.getProperty("user.home"), "vui_options.xml");
		// "saved" is five bytes, so a length of 5 means the copy is complete, not just created.
		await("the options saved as mine", () -> mine.length() == 5);
		assertEquals("saved", new String(Files.readAllBytes(mine.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void printUsesTheHostsPrintAction() throws Exception
	{
		host.start();
		// Menu item and toolbar button must share one Action.
		assertSame(host.menuItem("Print...").getAction(), button("Print").getAction());
	}

	@Test
	public void commentReportIsWrittenBesideTheDocumentAndOpened() throws Exception
	{
		host.start();
		File doc = new File(host.folder.newFolder("my docs"), "doc.xml");
		// The processing instruction carries the comment the report must show and the id 7 the
		// plug-in asks the server about.
		host.open(doc, "<topic id=\"t1\"><title>Report</title><body><p id=\"p1\">"
				+ "<?vasontx guid=\"g1\" author=\"ann\" comment=\"Fix this\" comment_id=\"7\" timestamp=\"t\"--vasontx?>Some text</p></body></topic>");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(button("Build Comment Report"));
			// The report is expected beside the document and shown in an outside window found by
			// its title.
			Host.external("CommentReport.html");
			assertTrue("HasReplies(7)", invokes(calls) >= 1);
		}
		String report = new String(Files.readAllBytes(new File(doc.getParentFile(), "CommentReport.html").toPath()), StandardCharsets.UTF_8);
		assertThat(report, containsString("Fix this"));
	}

	@Test
	public void helpAsksTheServerForItsFolder() throws Exception
	{
		host.start();
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(button("Collaborative Review Help"));
			// the bridge's stand-in answers no folder
			assertEquals("No help file was returned.  Please contact your system administrator.", answer("OK"));
			// Exactly one call on the server: the request for the folder.
			assertEquals(1, invokes(calls));
		}
	}

	@Test
	public void showAttachmentsHandsTheChosenFileToTheHost() throws Exception
	{
		host.start();
		File attachment = new File(host.folder.newFolder("Attachments"), "notes.txt");
		Files.write(attachment.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		host.open(Host.EXTRACT);
		AbstractButton show = button("Show Attachments");
		// The button is expected visible once an extract is open.
		assertTrue(show.isVisible());
		click(show);
		// Waits for the chooser that the click opens, then selects and approves the attachment.
		Host.choose(attachment);
		// joined with Windows' separator (see the README)
		Host.external("Attachments%5Cnotes.txt");
	}
}
