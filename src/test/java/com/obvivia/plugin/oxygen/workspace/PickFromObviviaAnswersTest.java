/*
 * Runs Pick From Obvivia with the caret in the extract's paragraph against a FakeServer whose code
 * chooses what the plug-in does with the picked text: 1 sets an attribute, 2 replaces the element
 * and 4 replaces its content. Each test uses pick, which starts the plug-in, installs the fake and
 * queues the click, so the test must await or answer before asserting.
 */
package com.obvivia.plugin.oxygen.workspace;

import static com.obvivia.plugin.oxygen.workspace.Host.answer;
import static com.obvivia.plugin.oxygen.workspace.Host.await;
import static com.obvivia.plugin.oxygen.workspace.Host.click;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.junit.Rule;
import org.junit.Test;

import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;

/** What Pick From Obvivia does with each answer of the server, at the element around the caret. */
public class PickFromObviviaAnswersTest
{
	@Rule
	public Host host = new Host();

	FakeServer pick(int code, String picked) throws Exception
	{
		host.startAtParagraph();
		FakeServer server = new FakeServer(code, picked, true);
		host.plugin.setObvivia(server);
		click(host.menuItem("Pick From Obvivia"));
		return server;
	}

	@Test
	public void oneSetsTheAttributeNamedBeforeTheFirstEqualSign() throws Exception
	{
		// The text has two equal signs and only the first splits name from value: conref gets
		// "a.dita#t/p=1", trailing "=1" included.
		FakeServer server = pick(1, "conref=a.dita#t/p=1");
		await("the attribute set", () -> {
			AttrValue conref = ((AuthorElement) host.nodes("//p")[0]).getAttribute("conref");
			return conref != null && conref.getValue().equals("a.dita#t/p=1");
		});
		// The fake records 12 and 34 from the extract's processing instruction, the ancestry
		// topic|body and the element name p.
		assertEquals("PickListIntoEditor 12 34 topic|body p", server.asked.get(0));
	}

	@Test
	public void oneWithoutAnEqualSignIsRefused() throws Exception
	{
		pick(1, "a.dita");
		assertThat(answer("OK"), containsString("does not contain an equal sign"));
	}

	@Test
	public void twoReplacesTheElement() throws Exception
	{
		pick(2, "<p id=\"p2\">New</p>");
		await("the element replaced", () -> host.nodes("//p[@id='p2']").length == 1 && host.nodes("//p[@id='p1']").length == 0);
		// Exactly one p left under body shows that the old one was replaced, not kept beside the
		// new one.
		assertEquals(1, host.nodes("/topic/body/p").length);
	}

	@Test
	public void fourReplacesTheElementsContent() throws Exception
	{
		pick(4, "New <b>text</b>");
		// The markup becomes nodes, so the text content of "New <b>text</b>" reads "New text".
		await("the content replaced", () -> "New text".equals(host.text("//p[@id='p1']")));
	}
}
