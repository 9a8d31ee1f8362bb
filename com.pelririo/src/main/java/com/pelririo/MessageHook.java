package com.pelririo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;

/**
 * A Windows hook on the thread of a window. The messages it catches go to a MessageHookProc; the
 * messages it posts carry the registered message id ourMessageId.
 */
public class MessageHook extends JCallback {
	public static final int WH_GETMESSAGE = 3;
	public static int ourMessageId = NativeWindow.RegisterWindowMessage(MessageHook.class.getName());

	private int hhk = 0;
	private int hwnd = 0;
	private int type;
	private MessageHookProc proc;

	public MessageHook() {
	}

	public static int GetWindowsThreadId() {
		Coroutine coro = new Coroutine("KERNEL32", "GetCurrentThreadId");
		if (coro.invoke() != 0)
			return 0;
		return coro.answerAsInteger();
	}

	/**
	 * The handle of the top-level frame that holds the component, found by its title, which is
	 * made unique for the search. 0 when there is none.
	 */
	public static int FindTopWindowHandle(Component c) {
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		if (c == null)
			return 0;
		Frame frame = (Frame) c;
		String title = frame.getTitle();
		String unique = MessageHook.class.getName() + frame.hashCode();
		frame.setTitle(unique);
		Coroutine coro = new Coroutine("user32", "FindWindowW");
		coro.addArgNull();
		coro.addArgUnicodeString(unique);
		int rc = coro.invoke();
		frame.setTitle(title);
		if (rc != 0)
			return 0;
		return coro.answerAsInteger();
	}

	/**
	 * The handle of the window at the component's place inside its top-level frame.
	 */
	public static int GetWindowHandle(Component c) {
		int top = FindTopWindowHandle(c);
		if (top == 0 || c instanceof Frame)
			return top;
		Point p = c.getLocation();
		Container parent = c.getParent();
		for (; parent != null && !(parent instanceof Frame); parent = parent.getParent()) {
			p.x += parent.getX();
			p.y += parent.getY();
		}
		Insets insets = parent.getInsets();
		p.x -= insets.left;
		p.y -= insets.top;
		Coroutine coro = new Coroutine("user32", "ChildWindowFromPoint");
		coro.addArg(top);
		coro.addArg(p.x);
		coro.addArg(p.y);
		if (coro.invoke() != 0)
			return 0;
		return coro.answerAsInteger();
	}

	/**
	 * Hooks the thread that owns hwnd with a hook of the given type. False when the hook could
	 * not be set.
	 */
	public boolean setHookW(int type, int hwnd, MessageHookProc proc) {
		this.type = type;
		this.hwnd = hwnd;
		this.proc = proc;
		setCallback("HookProc", 3);
		Coroutine coro = new Coroutine("user32", "SetWindowsHookExW");
		coro.addArg(type);
		coro.addArg(asWin32Callback());
		coro.addArg(0);
		coro.addArg(NativeWindow.GetWindowThreadId(hwnd));
		if (coro.invoke() != 0)
			return false;
		hhk = coro.answerAsInteger();
		return hhk != 0;
	}

	/**
	 * Posts ourMessageId to the hooked window.
	 */
	public boolean PostMessage(int wParam, int lParam) {
		Coroutine coro = new Coroutine("user32", "PostMessageW");
		coro.addArg(hwnd);
		coro.addArg(ourMessageId);
		coro.addArg(wParam);
		coro.addArg(lParam);
		if (coro.invoke() != 0)
			return false;
		return coro.answerAsInteger() != 0;
	}

	public void unhook() {
		if (hhk == 0)
			return;
		Coroutine coro = new Coroutine("user32", "UnhookWindowsHookEx");
		coro.addArg(hhk);
		coro.invoke();
		hhk = 0;
	}

	/**
	 * The hook procedure. A message that the MessageHookProc handles becomes WM_NULL (0);
	 * every message goes on to the next hook.
	 */
	public int HookProc(int code, int wParam, int lParam) {
		if (code >= 0 && lParam != 0) {
			// MSG: hwnd, message, wParam, lParam
			int[] msg = Coroutine.intArrayFromPtr(lParam, 4);
			if (proc.ProcessMessage(hhk, msg[1], msg[2], msg[3], type))
				new Coroutine().intAtPut(lParam + 4, 0);
		}
		Coroutine coro = new Coroutine("user32", "CallNextHookEx");
		coro.addArg(hhk);
		coro.addArg(code);
		coro.addArg(wParam);
		coro.addArg(lParam);
		if (coro.invoke() != 0)
			return 0;
		return coro.answerAsInteger();
	}
}
