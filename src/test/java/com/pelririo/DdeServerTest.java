/*
 * Tests DdeServer. start needs a service name and both kinds of listener; it starts a message pump
 * and returns once the pump has named the service. stop posts a message to the pump. Each host
 * callback is driven directly through the pump's cbk, fetched by reflection. The tests check the
 * value returned to the host, the listener events in order, and the host calls recorded while
 * building answers. Events can refuse, throw or answer with a given byte array, which drives the
 * accept, reject and error branches.
 */
package com.pelririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class DdeServerTest
{
	@Rule
	public Timeout timeout = Timeout.seconds(10);

	/** A caller's listeners: note each event, refuse or fail when told to, answer with the data given. */
	static class Events implements DdeServerConnectionEventListener, DdeServerTransactionEventListener
	{
		/**
		 * Event names in arrival order; exceptions are noted with their message.
		 */
		final List<String> seen = new ArrayList<String>();
		/**
		 * When true, onConnect and every transaction throw their rejection exception.
		 */
		boolean refuse;
		/**
		 * Thrown from a transaction when set, after any refusal has been checked.
		 */
		RuntimeException failure;
		/**
		 * Passed to setRequestedData; null means no data.
		 */
		byte[] answer;

		public void onRegister(DdeServerConnectionEvent e) { seen.add("register"); }
		public void onUnregister(DdeServerConnectionEvent e) { seen.add("unregister"); }
		public void onConnectConfirm(DdeServerConnectionEvent e) { seen.add("confirm"); }
		public void onDisconnect(DdeServerConnectionEvent e) { seen.add("disconnect"); }
		public void onException(DdeServerConnectionEvent e) { seen.add("exception"); }

		public void onConnect(DdeServerConnectionEvent e) throws DdeServerConnectionRejectedException
		{
			seen.add("connect");
			if (refuse) throw new DdeServerConnectionRejectedException();
		}

		public void onRequest(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("request", e); }
		public void onAdvStart(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("advstart", e); }
		public void onAdvStop(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("advstop", e); }
		public void onAdvReq(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("advreq", e); }
		public void onPoke(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("poke", e); }
		public void onExecute(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException { answer("execute", e); }
		public void onException(DdeServerTransactionEvent e) { seen.add("exception " + e.getLastException().getMessage()); }

		private void answer(String name, DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException
		{
			seen.add(name);
			if (refuse) throw new DdeServerTransactionRejectedException();
			if (failure != null) throw failure;
			e.setRequestedData(answer);
		}
	}

	private static DdeServer started(Events events) throws Exception
	{
		DdeServer server = new DdeServer();
		server.setService("Svc");
		server.addDdeServerConnectionEventListener(events);
		// One object serves both listener kinds, and start fails if either is missing.
		server.addDdeServerTransactionEventListener(events);
		server.start();
		return server;
	}

	/** The callback that the server's pump handed to the host; the tests call it as the host does. */
	private static JDDECallback host(DdeServer server) throws Exception
	{
		Field pump = DdeServer.class.getDeclaredField("pump");
		pump.setAccessible(true);
		return ((DdeMessagePump) pump.get(server)).cbk;
	}

	@Test
	public void startWaitsForThePumpToRegisterAndStopQuitsIt() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			DdeServer server = started(events);
			// the pump has initialized and named the service before start returns
			assertEquals(1, calls.matching("(0, \"Svc\", 1004)").size());

			JDDECallback host = host(server);
			// String handles 3 and 4 come with each call; register and unregister each give one
			// event, in order.
			host.jddeCallback(DdeUtil.XTYP_REGISTER, 0, 0, 3, 4, 0, 0, 0);
			host.jddeCallback(DdeUtil.XTYP_UNREGISTER, 0, 0, 3, 4, 0, 0, 0);
			assertEquals(Arrays.asList("register", "unregister"), events.seen);

			// Waits up to 2000 for the pump; one post is recorded.
			server.stop(2000);
			assertEquals(1, calls.matching("(0, 18, 0, 0)").size());
		}
	}

	@Test
	public void startNeedsAServiceAndBothListeners() throws Exception
	{
		Events events = new Events();
		DdeServer server = new DdeServer();
		server.addDdeServerConnectionEventListener(events);
		server.addDdeServerTransactionEventListener(events);
		// Each start lacks exactly one requirement: first the service name, then the transaction
		// listener, then the connection listener.
		assertStartFails(server);
		server.setService("Svc");
		server.removeDdeServerTransactionEventListener(events);
		assertStartFails(server);
		server.addDdeServerTransactionEventListener(events);
		server.removeDdeServerConnectionEventListener(events);
		assertStartFails(server);
	}

	private static void assertStartFails(DdeServer server)
	{
		try {
			server.start();
			fail("started");
		} catch (DdeException e) {
		}
	}

	@Test
	public void onConnectAcceptsOrRefusesTheConnection() throws Exception
	{
		Events events = new Events();
		JDDECallback host = host(started(events));
		// A connect answers 1 when accepted and 0 when onConnect throws the rejection; both calls
		// reach the listener.
		assertEquals(1, host.jddeCallback(DdeUtil.XTYP_CONNECT, 0, 0, 3, 4, 0, 0, 0));
		events.refuse = true;
		assertEquals(0, host.jddeCallback(DdeUtil.XTYP_CONNECT, 0, 0, 3, 4, 0, 0, 0));
		assertEquals(Arrays.asList("connect", "connect"), events.seen);
		// connections to any service are not taken
		assertEquals(0, host.jddeCallback(DdeUtil.XTYP_WILDCONNECT, 0, 0, 3, 4, 0, 0, 0));
	}

	@Test
	public void requestIsAnsweredWithTheRequestedData() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			JDDECallback host = host(started(events));
			// Three bytes, the trailing 0 included, so the data handle is built with length 3.
			events.answer = new byte[] {'4', '2', 0};
			// Arguments in callback order: type, format, conversation 7, topic handle 3, item
			// handle 4, data handle 0, two data words.
			host.jddeCallback(DdeUtil.XTYP_REQUEST, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0);
			assertEquals(Arrays.asList("request"), events.seen);
			// a data handle of the answer for the item's string handle, in the requested format
			assertEquals(1, calls.matching("(0, byte[3], 3, 0, 4, 1, 0)").size());

			events.answer = null;
			// A null answer builds no data handle and returns 0, and so does a refusal; only the
			// first request created one.
			assertEquals(0, host.jddeCallback(DdeUtil.XTYP_REQUEST, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0));
			events.refuse = true;
			assertEquals(0, host.jddeCallback(DdeUtil.XTYP_REQUEST, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0));
			assertEquals(1, calls.matching("byte[3]").size());
		}
	}

	@Test
	public void pokeIsAcknowledgedUnlessRefused() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			JDDECallback host = host(started(events));
			// A poke reads data handle 9 from the host once and answers DDE_FACK; a refusal
			// answers 0, and both pokes reach the listener.
			assertEquals(DdeUtil.DDE_FACK, host.jddeCallback(DdeUtil.XTYP_POKE, DdeUtil.CF_TEXT, 7, 3, 4, 9, 0, 0));
			assertEquals(1, calls.matching("(9, byte[4])").size());
			events.refuse = true;
			assertEquals(0, host.jddeCallback(DdeUtil.XTYP_POKE, DdeUtil.CF_TEXT, 7, 3, 4, 9, 0, 0));
			assertEquals(Arrays.asList("poke", "poke"), events.seen);
		}
	}

	@Test
	public void executeReadsItsCommandFromTheHost() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			JDDECallback host = host(started(events));
			// the stand-in holds no command for the handle: the execute is not processed
			assertEquals(0, host.jddeCallback(DdeUtil.XTYP_EXECUTE, 0, 7, 3, 0, 9, 0, 0));
			assertEquals(1, calls.matching("(9, byte[4])").size());
			assertEquals(0, events.seen.size());
		}
	}

	@Test
	public void postAdviseReachesThePumpAndAdviseRequestsAreAnswered() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			DdeServer server = started(events);
			server.postAdvise("Item", "Topic");
			// postAdvise only posts a message to the pump thread.
			assertEquals(1, calls.matching("(0, 1040, 0, 0)").size());

			JDDECallback host = host(server);
			// ADVSTART is acknowledged with DDE_FACK even though no answer is set yet.
			assertEquals(DdeUtil.DDE_FACK, host.jddeCallback(DdeUtil.XTYP_ADVSTART, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0));
			events.answer = new byte[] {'1', 0};
			// The two-byte answer becomes a data handle of length 2 for item handle 4 in format 1.
			host.jddeCallback(DdeUtil.XTYP_ADVREQ, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0);
			assertEquals(Arrays.asList("advstart", "advreq"), events.seen);
			assertEquals(1, calls.matching("(0, byte[2], 2, 0, 4, 1, 0)").size());
		}
	}

	@Test
	public void listenerFailuresAndUnknownTransactionsGoToOnException() throws Exception
	{
		Events events = new Events();
		JDDECallback host = host(started(events));
		events.failure = new IllegalStateException("failed");
		// A RuntimeException from onAdvStop makes the callback answer 0 and reaches onException
		// with its message; the unknown type 12345 also answers 0 and reports an exception whose
		// message is that number.
		assertEquals(0, host.jddeCallback(DdeUtil.XTYP_ADVSTOP, DdeUtil.CF_TEXT, 7, 3, 4, 0, 0, 0));
		assertEquals(0, host.jddeCallback(12345, 0, 7, 3, 4, 0, 0, 0));
		assertEquals(Arrays.asList("advstop", "exception failed", "exception 12345"), events.seen);
	}
}
