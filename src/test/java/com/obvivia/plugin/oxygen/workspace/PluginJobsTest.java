package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void startBuildsTheMenuAndToolbarsAndListensToEditorsAndCloseReleasesTheServer() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			host.start();
			assertFalse(calls.matching("CoInitializeEx").isEmpty());
			assertFalse("the server looked up by its ProgID", calls.matching("\"vui.vui\"").isEmpty());
			assertFalse("Init(\"OxygenLink\")", calls.matching("OxygenLink").isEmpty());
			JMenuBar bar = host.workspace.getJMenuBar();
			assertEquals("Obvivia", bar.getMenu(bar.getMenuCount() - 2).getText());
			assertSame(host.plugin.getUpdateObviviaDBAction(), host.find(AbstractButton.class, b -> "Update Obvivia Database".equals(b.getToolTipText())).getAction());
			host.find(AbstractButton.class, b -> "Build Comment Report".equals(b.getToolTipText()));
			// reviews are on in the config: the editor listener loads the options for editing
			host.open(Host.EXTRACT);
			await("the options imported", () -> new File(System.getProperty("user.home"), "vui_options.xml").exists()
					&& new File(host.workspace.getPreferencesDirectory(), "oxyAuthorOptionsSa17.1.xml").exists());
			assertTrue(host.menuItem("Pick From Obvivia").isEnabled());
			assertTrue(host.plugin.applicationClosing());
			assertNull(host.plugin.getObvivia());
		}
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
