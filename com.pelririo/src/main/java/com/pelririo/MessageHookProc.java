package com.pelririo;

/**
 * Receives the messages that a MessageHook catches. Returns true when the message was handled.
 */
public interface MessageHookProc {
	boolean ProcessMessage(int hhk, int nCode, int wParam, int lParam, int type);
}
