/*
 * Checks the conditions the jobs depend on: which toolbars the config file lets the plug-in build,
 * which Obvivia items an extracted document enables or shows, what disableButtons turns off, and
 * how the bridge returns out-arguments through the caller's arrays. has turns Host.find's
 * AssertionError into false, so a missing button can be asserted.
 */
package com.obvivia.plugin.oxygen.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;

import com.obvivia.vui.vui;
import com.pelririo.COMVariant;
import com.pelririo.Coroutine;
import com.pelririo.CoroutineCalls;

/** Rules that the menu and toolbar jobs rest on. */
public class PluginRulesTest
{
	@Rule
	public Host host = new Host();

	boolean has(String toolTip)
	{
		try {
			host.find(AbstractButton.class, b -> toolTip.equals(b.getToolTipText()));
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@Test
	public void withoutReviewsOnlyTheUpdateToolbarIsBuilt() throws Exception
	{
		// The config.properties beside the plug-in's compiled classes is edited in place; its
		// location comes from the class's code source.
		File config = new File(OxygenWorkspaceAccessPluginExtension.class.getProtectionDomain().getCodeSource().getLocation().toURI().resolve("config.properties"));
		byte[] shipped = Files.readAllBytes(config.toPath());
		try {
			// ISO-8859-1 maps each byte to one char and back, so every other byte of the file is
			// rewritten unchanged.
			Files.write(config.toPath(), new String(shipped, StandardCharsets.ISO_8859_1).replace("g_sReview=true", "g_sReview=false").getBytes(StandardCharsets.ISO_8859_1));
			host.start();
		} finally {
			// Restores the shipped bytes even if start fails, so later tests read the original
			// config.
			Files.write(config.toPath(), shipped);
		}
		assertTrue(has("Update Obvivia Database"));
		assertFalse(has("Build Comment Report"));
	}

	@Test
	public void theExtractItemsAreOnlyForAnExtractedDocument() throws Exception
	{
		host.start();
		// Renaming the processing instruction makes the document not count as extracted.
		host.open(Host.EXTRACT.replace("ObviviaExtractInfo", "OtherInfo"));
		assertFalse(host.menuItem("Pick From Obvivia").isEnabled() || host.menuItem("Update Obvivia Database").isVisible());
		// A second file name keeps this write from landing on doc.xml, which is still open in the
		// first editor.
		host.open(new File(host.folder.getRoot(), "extract.xml"), Host.EXTRACT);
		assertTrue(host.menuItem("Pick From Obvivia").isEnabled() && host.menuItem("Update Obvivia Database").isVisible());
		assertTrue("g_sMenu_DisplayKeyRef=true", host.menuItem("Pick DITA keyref").isVisible());
	}

	@Test
	public void disableButtonsDisablesTheReviewButtons() throws Exception
	{
		host.start();
		// Runs disableButtons on the event thread and returns only after it has finished, so the
		// checks below see its effect.
		Host.onEventThread(host.plugin::disableButtons);
		// The labels carry a space on each side, and the match keeps them.
		assertFalse(host.find(AbstractButton.class, b -> " Share Comments ".equals(b.getText())).isEnabled());
		assertFalse(host.find(AbstractButton.class, b -> " Refresh Comments ".equals(b.getText())).isEnabled());
		assertFalse(host.find(AbstractButton.class, b -> " End My Review ".equals(b.getText())).isEnabled());
	}

	@Test
	public void theServersOutArgumentsComeBackIntoTheCallersHolders() throws Exception
	{
		// A vui made directly, with no plug-in started, so only these two calls reach the bridge.
		vui server = new vui();
		// Both holders start non-zero, so zeros afterwards show that the bridge wrote into them.
		int[] refresh = {5};
		COMVariant[] picked = {new COMVariant("before")};
		try (CoroutineCalls calls = new CoroutineCalls()) {
			server.DisconnectFromDB(refresh);
			server.PickListIntoEditor(12, 34, "topic|body", "p", picked);
			assertEquals("each bound by its name", 2, calls.matching("vtable[5]").size());
			assertEquals(2, calls.matching("vtable[6]").size());
		}
		// the bridge's stand-in leaves zeros where the server would write
		assertEquals(0, refresh[0]);
		// The variant that held "before" now has 0 in the first word of its body.
		assertEquals(0, Coroutine.getWORDAtOffset(picked[0].body(), 0));
	}
}
