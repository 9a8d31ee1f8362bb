/*
 * Default connection listener: the callbacks do nothing except onConnect, which refuses every
 * connection, and onException, which prints the stack trace.
 */
package com.pelririo;

public class DdeServerConnectionEventAdaptor implements
		DdeServerConnectionEventListener {

	public void onRegister(DdeServerConnectionEvent ddeEvent) {
	}

	public void onUnregister(DdeServerConnectionEvent ddeEvent) {
	}

	/**
	 * Subclasses must override this to accept any connection.
	 */
	public void onConnect(DdeServerConnectionEvent ddeEvent)
			throws DdeServerConnectionRejectedException {
		throw new DdeServerConnectionRejectedException();
	}

	public void onConnectConfirm(DdeServerConnectionEvent ddeEvent) {
	}

	public void onDisconnect(DdeServerConnectionEvent ddeEvent) {
	}

	/**
	 * Expects an event built with the exception-taking constructor; otherwise getLastException
	 * returns null and this line throws NullPointerException.
	 */
	public void onException(DdeServerConnectionEvent ddeEvent) {
		ddeEvent.getLastException().printStackTrace();
	}

}
