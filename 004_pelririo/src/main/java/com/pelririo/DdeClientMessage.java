/*
 * Carries one request's inputs and results; complete clears lock and wakes one thread waiting on
 * this object's monitor.
 */
package com.pelririo;

class DdeClientMessage {
	protected int id;
	protected String item;
	protected int format;
	protected byte[] data;
	protected int duration;
	protected int intResult;
	protected Object[] objectResult;
	protected String command;
	protected int eventHandle;

	protected boolean lock = true;

	protected void complete() {
		lock = false;
		notify();
	}
}
