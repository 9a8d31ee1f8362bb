package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	@Test
	public void theRootEntityIdIsMinusOneWhenTheExtractInfoHasNone() throws Exception
	{
		host.start();
		assertEquals(12, host.plugin.getRootEntityID(host.open(Host.EXTRACT)));
		assertEquals(-1, host.plugin.getRootEntityID(host.open(new File(host.folder.getRoot(), "b.xml"), Host.EXTRACT.replace("entity_id=\"12\" ", ""))));
	}

	@Test
	public void theCommentReportIsWrittenBesideTheDocumentInAFolderWithASpace() throws Exception
	{
		host.start();
		File doc = new File(host.folder.newFolder("my docs"), "doc.xml");
		host.open(doc, "<topic id=\"t1\"><title>Report</title><body><p id=\"p1\">"
				+ "<?vasontx guid=\"g1\" author=\"ann\" comment=\"Fix this\" comment_id=\"7\" timestamp=\"t\"--vasontx?>Some text</p></body></topic>");
		Host.onEventThread(() -> host.plugin.new BuildCommentReportAction("Comment Report").actionPerformed(null));
		Host.external("CommentReport.html");
		File report = new File(doc.getParentFile(), "CommentReport.html");
		await("the report", report::exists);
		assertThat(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8), containsString("Fix this"));
	}

	@Test
	public void theServersOutArgumentsComeBackIntoTheCallersHolders() throws Exception
	{
		vui server = new vui();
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
		assertEquals(0, Coroutine.getWORDAtOffset(picked[0].body(), 0));
	}
}
