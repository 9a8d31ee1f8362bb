/*
 * Drives Jddeml as a DDE server and as a client through the native bridge. The bridge records each
 * requested call with its arguments as text and answers zero, false or empty. Each test counts
 * matching recorded calls to check the server's start, request, advise and stop path, and how
 * advise-list rows are registered. It also checks the transaction types that one-shot poke,
 * execute and request pass, and that calls needing a conversation go nowhere without one.
 */
package com.pelririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JddemlTest
{
	@Test
	public void serviceLoopReachesTheHost() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Jddeml server = new Jddeml("Svc", "Topic");
			// the stand-in answers no service handle
			assertFalse(server.ddeStartService());
			// Because the answered service handle is 0, every later server call passes 0 as its
			// first argument.
			assertEquals(1, calls.matching("JDDE!DDEMLStartService(\"Svc\", \"Topic\")").size());
			server.ddeProcessRequest("42", 100);
			assertEquals(1, calls.matching("JDDE!DDEMLProcessRequest(0, \"42\", 1, 100)").size());
			// text is posted zero-terminated, as CF_TEXT
			server.ddePostAdvise("Topic", "Item", "abc");
			// "abc" is 3 characters plus the terminating zero, so both the buffer and its length
			// are 4.
			assertEquals(1, calls.matching("JDDE!DDEMLPostAdvise(0, \"Topic\", \"Item\", byte[4], 4, 1)").size());
			server.ddeStopService();
			assertEquals(1, calls.matching("JDDE!DDEMLStopService(0)").size());
		}
	}

	@Test
	public void adviseListRegistersNamedFormatsAndSkipsIncompleteRows() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Jddeml server = new Jddeml("Svc", "Topic");
			// InitAdvList gets the row count (2), but SetAdvList runs only for the complete row,
			// with format 1. The row with a null item is skipped.
			assertTrue(server.setAdvLoopList(new String[][] {{"Item", "Topic"}, {null, "Topic"}}));
			assertEquals(1, calls.matching("JDDE!DDEMLInitAdvList(0, 2)").size());
			assertEquals(1, calls.matching("JDDE!DDEMLSetAdvList(0, \"Item\", \"Topic\", 1)").size());
			try {
				// A third column names a clipboard format, which is registered through USER32. The
				// format number the host answers does not parse, so the call ends in
				// NumberFormatException.
				server.setAdvLoopList(new String[][] {{"Item", "Topic", "Rich Text"}});
				fail("the host registered no such format");
			} catch (NumberFormatException e) {
			}
			assertEquals(1, calls.matching("USER32!RegisterClipboardFormatA(\"Rich Text\")").size());
		}
	}

	@Test
	public void oneShotClientCallsTransactWithTheirTypes() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Jddeml client = new Jddeml();
			assertEquals(0, client.ddePoke("App", "Topic", "R1C1", new byte[] {'7', 0}, 2, 100));
			// Poke sends the data and its length 2 with type 1 and the timeout, plus two 4-byte
			// out buffers.
			assertEquals(1, calls.matching("(\"App\", \"Topic\", \"R1C1\", byte[2], 2, 1, 100, byte[4], byte[4])").size());
			// the command goes zero-terminated as the data of a one-space item
			assertEquals(0, client.ddeExecute("App", "Topic", "[Run]", 100));
			// "[Run]" is 5 characters plus the zero, giving 6 bytes, sent with type 2.
			assertEquals(1, calls.matching("(\"App\", \"Topic\", \" \", byte[6], 6, 2, 100, byte[4], byte[4])").size());
			// a request with an empty answer
			assertEquals(0, client.ddeRequest("App", "Topic", "R1C1", 100));
			// A request sends no data (0, 0) with type 3.
			assertEquals(1, calls.matching("(\"App\", \"Topic\", \"R1C1\", 0, 0, 3, 100, byte[4], byte[4])").size());
			assertNull(client.Data());
			assertEquals(0, client.DataSize());
		}
	}

	@Test
	public void connectedClientCallsNeedTheConnection() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Jddeml client = new Jddeml();
			// the stand-in answers no conversation
			assertFalse(client.ddeConnect("App", "Topic"));
			assertEquals(1, calls.matching("JDDE!DDEMLStartAdvLoop(\"App\", \"Topic\", null, 0)").size());
			// With no conversation, each of these calls returns false without reaching the host,
			// so only the connect attempt is recorded.
			assertFalse(client.ddeStartAdviseOnItem("R1C1", true));
			assertFalse(client.ddePoke("R1C1", "7", Jddeml.CF_TEXT));
			assertFalse(client.ddeRequest("R1C1", 100));
			assertFalse(client.ddeStopAdviseOnItem("R1C1"));
			assertFalse(client.ddeDisconnect());
			assertEquals(1, calls.calls.size());
		}
	}

	@Test
	public void adviseTextIsPostedWholeWhenItsCharactersTakeSeveralBytes() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			String text = "Gr\u00fc\u00dfe";
			// The expected length follows the platform charset plus one for the zero. For example,
			// in UTF-8 "Grüße" is 7 bytes, so the buffer is 8.
			int n = text.getBytes().length + 1;
			new Jddeml("Svc", "Topic").ddePostAdvise("Topic", "Item", text);
			assertEquals(1, calls.matching("(0, \"Topic\", \"Item\", byte[" + n + "], " + n + ", 1)").size());
		}
	}
}
