/*
 * Runs a Win32 message loop on its own thread and hands messages to overridable callbacks. run
 * creates the queue, records the thread id, registers a private message number and creates the
 * parameter table, all before OnInitialize. From then on, PostMessage(code, param) stores the
 * object under a counter key and posts the key with the code; the loop takes it back out and calls
 * OnMessage(code, param). Any other message goes to OnMessage(msg, wParam, lParam), a false return
 * from either ends the loop, and then OnClose runs and COM is uninitialized.
 */
package com.pelririo;

import java.util.Hashtable;

public class Apartment extends Thread implements Runnable {
	public int tid = 0;
	private int cnt = 0;
	/**
	 * Default kept until run registers the real number; RegisterWindowMessage also returns this
	 * value when the native call cannot be made.
	 */
	private int msgId = 32767;
	private Hashtable table;
	public Apartment() {
		tid = 0;
		cnt = 0;
	}

	/**
	 * Posts message 0x12 to the loop thread; the loop ends once GetMessageA answers zero or less.
	 */
	public final boolean Close() {
		return PostMessage(0x12, 0, 0);
	}

	private void DispatchMessage(byte[] msg) {
		Coroutine coro = new Coroutine("user32", "DispatchMessageA");
		coro.addArg(msg);

		coro.invoke();
	}

	private int GetCurrentThreadId() throws java.lang.SecurityException {
		Coroutine coro = new Coroutine("KERNEL32", "GetCurrentThreadId");
		coro.invoke();

		return coro.answerAsInteger();
	}

	/**
	 * Waits for the next message in a 28-byte buffer. It returns null when the native call cannot
	 * be made or answers zero or less, which ends run's loop.
	 */
	private byte[] GetMessage() {
		int result = 0;
		Coroutine coro = new Coroutine("user32", "GetMessageA");
		coro.addArg(new byte[28]);
		coro.addArg(0);
		coro.addArg(0);
		coro.addArg(0);
		
		result = coro.invoke();
		if (result != 0) {
			return null;
		}
		result = coro.answerAsInteger();
		
		if (result <= 0) {
			return null;
		}
		return coro.byteArrayFromParameterAt(0, 28);
	}

	/**
	 * Loads the native bridge that every call goes through.
	 */
	public static boolean initialize() {
		return Coroutine.ifInitialized();
	}

	/**
	 * Drops the parameters that were posted and not yet delivered.
	 */
	public final synchronized void release() {
		if (table != null) table.clear();
	}

	protected void OnClose() {
		return;
	}

	protected boolean OnInitialize() {
		return true;
	}

	protected boolean OnMessage(int msg, int wParam, int lParam) {
		return true;
	}

	protected boolean OnMessage(int code, Object param) {
		return true;
	}

	private boolean PeekMessage() {
		int result = 0;
		Coroutine coro = new Coroutine("user32", "PeekMessageA");
		coro.addArg(new byte[28]);
		coro.addArg(0);
		coro.addArg(0);
		coro.addArg(10000);
		coro.addArg(0);
		
		result = coro.invoke();
		if (result != 0) {
			return false;
		}
		result = coro.answerAsInteger();
		if (result == 0) {
			return false;
		}
		return true;
	}

	private boolean PostMessage(int msg, int wParam, int lParam) {
		int result = 0;
		Coroutine coro = new Coroutine("user32", "PostThreadMessageA");
		coro.addArg(tid);
		coro.addArg(msg);
		coro.addArg(wParam);
		coro.addArg(lParam);

		result = coro.invoke();
		if (result != 0) {
			return false;
		}
		return coro.answerAsBoolean();
	}

	/**
	 * Needs run to have set table and tid first. For example, the third post stores param under
	 * key 2 and posts msgId with wParam 2 and lParam code.
	 */
	public final synchronized boolean PostMessage(int code, Object param) {
		table.put(new Integer(cnt), param);
		return PostMessage(msgId, cnt++, code);
	}

	private int RegisterWindowMessage(String msg) {
		int result = 0;
		Coroutine coro = new Coroutine("user32", "RegisterWindowMessageA");
		coro.addArg(msg);
		
		result = coro.invoke();
		if (result != 0) {
			return 0x7FFF;
		}
		result = coro.answerAsInteger();
		return result;
	}

	public final void run() {
		COMClassObject.CoInitialize();
		// Make sure this thread has a message queue
		PeekMessage();
		tid = GetCurrentThreadId();
		msgId = RegisterWindowMessage(toString());
		table = new Hashtable();
		if (OnInitialize() == false) {
			COMClassObject.CoUninitialize();
			return;
		}
		while (true) {
			int msg, wParam, lParam;
			byte[] message = GetMessage();

			if (message == null) {
				break;
			}
			// Offsets 4, 8 and 12 of the 32-bit MSG structure hold message, wParam and lParam.
			msg = Coroutine.getDWORDAtOffset(message, 4);
			wParam = Coroutine.getDWORDAtOffset(message, 8);
			lParam = Coroutine.getDWORDAtOffset(message, 12);

			if (msg == msgId) {
				// A parameter dropped by release comes back as null here.
				if (OnMessage(lParam, table.remove(new Integer(wParam))) == false) {
					break;
				}
			} else {
				if (OnMessage(msg, wParam, lParam) == false) {
					break;
				}
			}
			DispatchMessage(message);
		}
		OnClose();
		COMClassObject.CoUninitialize();
	}
}
