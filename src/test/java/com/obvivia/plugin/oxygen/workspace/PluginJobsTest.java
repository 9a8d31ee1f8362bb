package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;

import com.pelririo.CoroutineCalls;

/** The plug-in's jobs from the example's start, as far as they go. */
public class PluginJobsTest
{
	@Rule
	public Host host = new Host();

	@Test
	public void startReachesTheServerStopsAtItsHiddenInterfaceIdAndListensToEditors() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			assertEquals("Unable to create Obvivia instance", host.start());
			assertFalse(calls.matching("CoInitializeEx").isEmpty());
			assertFalse("the server looked up by its ProgID", calls.matching("\"vui.vui\"").isEmpty());
			assertTrue("no call on a server that is not there", calls.matching("vtable[6]").isEmpty());
		}
		JMenuBar bar = host.workspace.getJMenuBar();
		assertEquals("Window", bar.getMenu(bar.getMenuCount() - 1).getText());
		assertEquals("DITA", bar.getMenu(bar.getMenuCount() - 2).getText());
		// reviews are on in the config: the editor listener loads the options for editing
		host.open(Host.EXTRACT);
		await("the options imported", () -> new File(System.getProperty("user.home"), "vui_options.xml").exists()
				&& new File(host.workspace.getPreferencesDirectory(), "oxyAuthorOptionsSa17.1.xml").exists());
		assertTrue(host.plugin.applicationClosing());
		assertNull(host.plugin.getObvivia());
	}

	@Test
	public void theExtractServerOpensTheFileThatALocalClientSends() throws Exception
	{
		Preferences.userRoot().remove("port.com.obvivia.www");
		host.start();
		await("the port", () -> Preferences.userRoot().get("port.com.obvivia.www", null) != null);
		int port = Integer.parseInt(Preferences.userRoot().get("port.com.obvivia.www", null));
		File file = host.folder.newFile("extract.xml");
		Files.write(file.toPath(), Host.EXTRACT.getBytes(StandardCharsets.UTF_8));
		try (SocketChannel client = SocketChannel.open(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
			client.write(ByteBuffer.wrap(file.getPath().getBytes(StandardCharsets.UTF_8)));
		}
		await("the file open", () -> host.plugin.getCurrentEditor() != null
				&& host.plugin.getCurrentEditor().getEditorLocation().getPath().equals(file.getPath()));
	}
}
