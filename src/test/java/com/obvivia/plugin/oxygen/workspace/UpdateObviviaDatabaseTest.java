/*
 * Drives the Update Obvivia Database menu item through a Host rule and checks, for each branch,
 * how many coroutine calls or server requests go out and what becomes of doc.xml and the current
 * editor. Each test calls open first. It starts the host, opens the given XML and points doc at
 * the file in the host folder's root. The menu click, the dialog answer and the await or sleep
 * then follow in that order. The answer returns the text of the question that the click raised,
 * which the tests match against.
 */
package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.answer;
import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static com.obvivia.plugin.oxygen.workspace.Host.click;
import static com.obvivia.plugin.oxygen.workspace.Host.onEventThread;
import static com.obvivia.plugin.oxygen.workspace.PluginJobsTest.invokes;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;

import org.junit.Rule;
import org.junit.Test;

import com.pelririo.CoroutineCalls;

/** The branches of Update Obvivia Database: what is sent, and what happens to the document after. */
public class UpdateObviviaDatabaseTest
{
	@Rule
	public Host host = new Host();

	/**
	 * Set by open; the file of the opened document, checked after an update for whether it is
	 * still on disk.
	 */
	File doc;

	void open(String xml) throws Exception
	{
		host.start();
		host.open(xml);
		doc = new File(host.folder.getRoot(), "doc.xml");
	}

	@Test
	public void yesReExtractsTheDocumentIntoTheEditor() throws Exception
	{
		open(Host.EXTRACT);
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Update Obvivia Database"));
			assertThat(answer("Yes"), containsString("re-extract"));
			// Two invokes are awaited, one for the update and one for the re-extract; afterwards
			// the file is still on disk but no editor is current.
			await("the update and the extract", () -> invokes(calls) == 2);
		}
		assertTrue(doc.exists());
		assertNull(host.plugin.getCurrentEditor());
	}

	@Test
	public void aFailedUpdateLeavesTheDocumentAlone() throws Exception
	{
		open(Host.EXTRACT);
		// Set on the plugin with setObvivia, so each request it gets is kept in asked as text.
		FakeServer server = new FakeServer(-1, null, true);
		host.plugin.setObvivia(server);
		click(host.menuItem("Update Obvivia Database"));
		// The request names the entity id 12 that Host.EXTRACT carries in its entity_id attribute.
		await("the update", () -> server.asked.contains("UpdateObviviaNoExtract 12"));
		// The sleep gives any follow-up to the failed update time to run, so a single request, the
		// kept file and the still-open editor show that nothing else happened.
		Thread.sleep(300);
		assertTrue(server.asked.size() == 1 && doc.exists() && host.plugin.getCurrentEditor() != null);
	}

	@Test
	public void aDocumentWithoutAnEntityIdIsNotSent() throws Exception
	{
		// Removing the attribute text leaves a document with no entity_id, so the OK message is
		// the only outcome and no call is made.
		open(Host.EXTRACT.replace("entity_id=\"12\" ", ""));
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Update Obvivia Database"));
			assertThat(answer("OK"), containsString("Entity ID (entity_id) could not be located"));
			assertEquals(0, invokes(calls));
		}
	}

	@Test
	public void aModifiedDocumentIsNotSentUnlessSaved() throws Exception
	{
		open(Host.EXTRACT);
		host.plugin.getCurrentEditor().setModified(true);
		try (CoroutineCalls calls = new CoroutineCalls()) {
			click(host.menuItem("Update Obvivia Database"));
			assertThat(answer("No"), containsString("must be saved"));
			// Answering No must send nothing; the sleep lets a late call show up before the count
			// is taken.
			Thread.sleep(300);
			assertEquals(0, invokes(calls));
			// closing the question is no answer either
			click(host.menuItem("Update Obvivia Database"));
			await("the question", () -> dialog() != null);
			// The close is dispatched on the event thread as a WINDOW_CLOSING event; it must also
			// send nothing and leave the editor modified.
			onEventThread(() -> dialog().dispatchEvent(new WindowEvent(dialog(), WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(300);
			assertEquals(0, invokes(calls));
			assertTrue(host.plugin.getCurrentEditor().isModified());
		}
	}

	/**
	 * Returns the first showing JDialog among all windows of the process, or null while none
	 * shows; the tests take it to be the question the click raised.
	 */
	static Window dialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return w;
		return null;
	}
}
