/*
 * Tests DdeClient against the recorded host. connect starts a message pump and returns only after
 * the pump has initialized and created the service string. Each later transaction posts a message
 * to the pump's thread. The recorded host refuses the posts, so every posting call ends in a
 * DdeException of -1, and the tests check which message was posted. The host's callbacks are
 * driven by reaching the pump's cbk through reflection and calling DdeCallback as the host would;
 * they come back to the caller as listener events.
 */
package com.pelririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class DdeClientTest
{
	@Rule
	public Timeout timeout = Timeout.seconds(10);

	/** A caller's listener: notes each event the client hands on. */
	static class Events implements DdeClientTransactionEventListener
	{
		/**
		 * Event names in the order they arrived.
		 */
		final List<String> seen = new ArrayList<String>();
		/**
		 * The latest event, for checking its fields.
		 */
		DdeClientTransactionEvent last;
		/**
		 * When set, onAdviseData throws it, to drive the client's exception path.
		 */
		RuntimeException failure;

		public void onException(DdeClientTransactionEvent e) { note("exception", e); }
		public void onAdviseData(DdeClientTransactionEvent e) { note("advise", e); if (failure != null) throw failure; }
		public void onAsyncComplete(DdeClientTransactionEvent e) { note("complete", e); }
		public void onDisconnect(DdeClientTransactionEvent e) { note("disconnect", e); }

		private void note(String name, DdeClientTransactionEvent e)
		{
			seen.add(name);
			last = e;
		}
	}

	/**
	 * A Runnable that may throw checked exceptions, so that client calls can be passed as lambdas
	 * to assertPosted.
	 */
	interface Call { void run() throws Exception; }

	/**
	 * The listener is added before connect, since connect with no listener fails; the pump gets
	 * 2000 to answer.
	 */
	private static DdeClient connected(Events events) throws Exception
	{
		DdeClient client = new DdeClient();
		client.addDdeClientTransactionEventListener(events);
		client.connect("Svc", "Topic", 2000);
		return client;
	}

	/** The callback that the client's pump handed to the host; the tests call it as the host does. */
	private static DdeCallback2 host(DdeClient client) throws Exception
	{
		// pump is private, so the field is opened by reflection to reach the callback that the
		// host would call.
		Field pump = DdeClient.class.getDeclaredField("pump");
		pump.setAccessible(true);
		return ((DdeClientMessagePump) pump.get(client)).cbk;
	}

	/** The call posts its message to the pump's thread; the stand-in refuses the post, so the call fails with -1. */
	private static void assertPosted(CoroutineCalls calls, String message, Call call) throws Exception
	{
		try {
			call.run();
			fail("the host refused the post");
		} catch (DdeException e) {
			assertEquals(-1, e.getDdeError());
		}
		// Posted calls are recorded as the thread id 0 followed by the message and its two
		// parameters, hence the leading "0, ".
		assertEquals(1, calls.matching("(0, " + message + ")").size());
	}

	@Test
	public void connectWaitsForThePumpAndDisconnectPostsToIt() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			final DdeClient client = connected(new Events());
			// The string for "Svc" was created once, before connect returned.
			assertEquals(1, calls.matching("(0, \"Svc\", 1004)").size());
			assertPosted(calls, "1041, 0, 0", () -> client.disconnect());
		}
	}

	@Test
	public void connectFailsWhenThePumpDoesNotAnswerInTime() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			final CountDownLatch held = new CountDownLatch(1);
			// while this thread holds the record, the pump's first host call hangs
			Thread slowHost = new Thread(() -> {
				// calls.calls is a synchronized list, so holding its lock blocks every publish;
				// the pump's first recorded call waits 500 ms, longer than the 50 ms connect
				// waits.
				synchronized (calls.calls) {
					held.countDown();
					try { Thread.sleep(500); } catch (InterruptedException e) { }
				}
			});
			slowHost.start();
			// The latch makes sure the lock is already held before connect starts.
			held.await();
			try {
				new DdeClient().connect("Svc", "Topic", 50);
				fail("a pump that never answered was taken as a connection");
			} catch (DdeException e) {
				assertEquals(-1, e.getDdeError());
			}
			// Joined before the handler closes, so the pump's delayed calls end inside the block.
			slowHost.join();
		}
	}

	@Test
	public void callsNeedAConnectionAndConnectNeedsOneListener() throws Exception
	{
		DdeClient client = new DdeClient();
		try {
			// Before a connection, a request fails with DMLERR_DLL_NOT_INITIALIZED.
			client.request("Item", DdeUtil.CF_TEXT, 1000);
			fail("no connection");
		} catch (DdeException e) {
			assertEquals(DdeUtil.DMLERR_DLL_NOT_INITIALIZED, e.getDdeError());
		}
		Events events = new Events();
		client.addDdeClientTransactionEventListener(events); // takes the default adaptor's place
		try {
			// Only one listener is held; a second add throws TooManyListenersException.
			client.addDdeClientTransactionEventListener(new Events());
			fail("a second listener");
		} catch (TooManyListenersException e) {
		}
		client.removeDdeClientTransactionEventListener(events);
		// With the only listener removed, connect refuses.
		try {
			client.connect("Svc", "Topic", 1000);
			fail("no listener");
		} catch (DdeException e) {
		}
	}

	@Test
	public void requestPostsToThePump() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			final DdeClient client = connected(new Events());
			assertPosted(calls, "1044, 0, 0", () -> client.request("Item", DdeUtil.CF_TEXT, 1000));
		}
	}

	@Test
	public void pokePostsToThePump() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			final DdeClient client = connected(new Events());
			assertPosted(calls, "1042, 0, 0", () -> client.poke("Item", new byte[] {1, 2}, DdeUtil.CF_TEXT, 1000));
		}
	}

	@Test
	public void executePostsToThePump() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			final DdeClient client = connected(new Events());
			assertPosted(calls, "1043, 0, 0", () -> client.execute("[Open]", 1000));
		}
	}

	@Test
	public void adviseLoopStartsStopsAndHandsOnAdvisedData() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			final DdeClient client = connected(events);
			// Start and stop post with their two parameters swapped, "0, 1" and "1, 0".
			assertPosted(calls, "1045, 0, 1", () -> client.startAdvise("Item", DdeUtil.CF_TEXT, 1000));
			assertPosted(calls, "1046, 1, 0", () -> client.stopAdvise("Item", DdeUtil.CF_TEXT, 1000));

			DdeCallback2 host = host(client);
			// Arguments in callback order: type, format, conversation 5, two string handles, data
			// handle, two data words. Data handle 0 is handed on as one advise event in the given
			// format.
			host.DdeCallback(DdeUtil.XTYP_ADVDATA, DdeUtil.CF_TEXT, 5, 0, 0, 0, 0, 0);
			assertEquals(Arrays.asList("advise"), events.seen);
			assertEquals(DdeUtil.CF_TEXT, events.last.getFormat());
			// a data handle that the host gives no data for is not handed on
			host.DdeCallback(DdeUtil.XTYP_ADVDATA, DdeUtil.CF_TEXT, 5, 0, 0, 9, 0, 0);
			assertEquals(1, events.seen.size());
			assertEquals(1, calls.matching("(9, byte[4])").size());
		}
	}

	@Test
	public void asyncTransactionCompletesThroughTheCallback() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Events events = new Events();
			final DdeClient client = connected(events);
			assertPosted(calls, "1044, 0, 0", () -> client.request("Item", DdeUtil.CF_TEXT, DdeUtil.TIMEOUT_ASYNC));

			DdeCallback2 host = host(client);
			// Data handle 1 with transaction id 7 in the first data word reports transaction 7 as
			// succeeded; data handle 0 reports failure.
			host.DdeCallback(DdeUtil.XTYP_XACT_COMPLETE, DdeUtil.CF_TEXT, 5, 0, 0, 1, 7, 0);
			assertEquals(Arrays.asList("complete"), events.seen);
			assertEquals(7, events.last.getAsyncTransId());
			assertTrue(events.last.getAsyncTransSuccess());
			// a zero data handle: the transaction failed
			host.DdeCallback(DdeUtil.XTYP_XACT_COMPLETE, DdeUtil.CF_TEXT, 5, 0, 0, 0, 8, 0);
			assertFalse(events.last.getAsyncTransSuccess());
		}
	}

	@Test
	public void disconnectNoticeAndListenerFailuresReachTheListener() throws Exception
	{
		Events events = new Events();
		DdeCallback2 host = host(connected(events));
		// A disconnect is acknowledged with DDE_FACK and reaches onDisconnect.
		assertEquals(DdeUtil.DDE_FACK, host.DdeCallback(DdeUtil.XTYP_DISCONNECT, 0, 5, 0, 0, 0, 0, 0));
		assertEquals(Arrays.asList("disconnect"), events.seen);

		events.failure = new IllegalStateException();
		// The listener's throw from onAdviseData is caught and handed to onException, carrying the
		// same exception object.
		host.DdeCallback(DdeUtil.XTYP_ADVDATA, DdeUtil.CF_TEXT, 5, 0, 0, 0, 0, 0);
		assertEquals(Arrays.asList("disconnect", "advise", "exception"), events.seen);
		assertSame(events.failure, events.last.getLastException());

		// a callback without its client answers 0
		assertEquals(0, new DdeCallback2().DdeCallback(DdeUtil.XTYP_DISCONNECT, 0, 5, 0, 0, 0, 0, 0));
		// the server disconnects after the listener was removed
		((DdeClient) host.getPrivateData()).removeDdeClientTransactionEventListener(events);
		// getPrivateData gives back the client; with its listener removed, a disconnect is still
		// acknowledged.
		assertEquals(DdeUtil.DDE_FACK, host.DdeCallback(DdeUtil.XTYP_DISCONNECT, 0, 5, 0, 0, 0, 0, 0));
	}
}
