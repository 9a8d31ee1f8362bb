package com.pelririo;

/**
 * Window functions of user32 that the ActiveX container needs.
 */
public class NativeWindow {

	public static int RegisterWindowMessage(String msg) {
		Coroutine coro = new Coroutine("user32", "RegisterWindowMessageW");
		coro.addArgUnicodeString(msg);
		if (coro.invoke() != 0)
			return 0;
		return coro.answerAsInteger();
	}

	/**
	 * The id of the thread that created the window.
	 */
	public static int GetWindowThreadId(int hwnd) {
		Coroutine coro = new Coroutine("user32", "GetWindowThreadProcessId");
		coro.addArg(hwnd);
		coro.addArgNull();
		if (coro.invoke() != 0)
			return 0;
		return coro.answerAsInteger();
	}
}
