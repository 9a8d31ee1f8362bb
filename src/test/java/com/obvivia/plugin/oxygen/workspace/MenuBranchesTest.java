/*
 * Drives the Obvivia menu and the help button against a FakeServer that answers with a chosen code
 * and text, and checks what reaches the editor, a dialog or an outside window. Each test starts
 * the plug-in through the Host rule before calling server(), because host.plugin is set only by
 * start. The click then runs later on the event thread, so every result is polled with await or
 * read through answer.
 */
package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.answer;
import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static com.obvivia.plugin.oxygen.workspace.Host.click;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import ro.sync.ecss.extensions.api.node.AuthorElement;

/** The menu's branches when the server answers with something: what the editor gets. */
public class MenuBranchesTest
{
	@Rule
	public Host host = new Host();

	/**
	 * Must follow host.start or startAtParagraph; before that host.plugin is null and setObvivia
	 * would throw a NullPointerException.
	 */
	FakeServer server(int code, String text, boolean connected) throws Exception
	{
		FakeServer server = new FakeServer(code, text, connected);
		host.plugin.setObvivia(server);
		return server;
	}

	/** Read on the event thread, where the plug-in changes the document. */
	String attribute(String name)
	{
		// A one-slot array carries the value out of the lambda, and onEventThread runs it to the
		// end before returning, so the slot is filled by the time it is read.
		String[] value = new String[1];
		Host.onEventThread(() -> {
			AuthorElement p = (AuthorElement) host.nodes("//p")[0];
			// A missing attribute comes back as null instead of throwing on getValue.
			value[0] = p.getAttribute(name) == null ? null : p.getAttribute(name).getValue();
		});
		return value[0];
	}

	@Test
	public void aPickedHrefIsSetOnTheElementAndConfirmed() throws Exception
	{
		host.startAtParagraph();
		server(1, "b.dita", true);
		click(host.menuItem("Pick DITA href Link"));
		assertEquals("Successfully created an href with a value of b.dita.", answer("OK"));
		assertEquals("b.dita", attribute("href"));
	}

	@Test
	public void aPickedConrefIsSetOnTheElement() throws Exception
	{
		host.startAtParagraph();
		server(1, "c.dita#t/p", true);
		click(host.menuItem("Create Conref"));
		// The click is only queued, so the attribute is polled until it holds the picked text.
		await("the conref", () -> "c.dita#t/p".equals(attribute("conref")));
	}

	@Test
	public void aNewComponentFromTemplateIsOpened() throws Exception
	{
		host.start();
		File created = host.folder.newFile("new.xml");
		Files.write(created.toPath(), "<topic id=\"n\"/>".getBytes());
		// The server answers with the path of a file that already exists, with content, in the
		// temporary folder.
		server(1, created.getPath(), true);
		click(host.menuItem("New From Template"));
		await("the new file open", () -> host.plugin.getCurrentEditor() != null
				&& host.plugin.getCurrentEditor().getEditorLocation().getPath().endsWith("new.xml"));
	}

	@Test
	public void theImageSelectorConnectsFirst() throws Exception
	{
		host.start();
		// Starting disconnected makes the job connect first; asked keeps calls in order, so
		// ConnectToDB at index 0 shows it came before the pick list.
		FakeServer server = server(1, null, false);
		click(host.menuItem("Open Image Selector"));
		await("the image pick list", () -> server.asked.contains("OpenImagePickList"));
		assertEquals("ConnectToDB", server.asked.get(0));
	}

	@Test
	public void helpOpensTheHelpFileInTheServersFolder() throws Exception
	{
		host.start();
		File help = host.folder.newFolder("help");
		new File(help, "collaborativereview.chm").createNewFile();
		server(1, help.getPath(), true);
		// Help is a toolbar button found by its tooltip, not a menu item.
		click(host.find(javax.swing.AbstractButton.class, b -> "Collaborative Review Help".equals(b.getToolTipText())));
		// Passes once a showing frame's title holds the file name; fails after ten seconds
		// otherwise.
		Host.external("collaborativereview.chm");
	}
}
