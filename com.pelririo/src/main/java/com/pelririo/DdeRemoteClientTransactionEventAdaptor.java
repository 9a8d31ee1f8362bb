/*
 * Provides a remote event listener whose four callbacks do nothing, so a subclass overrides only
 * the events it needs; as a UnicastRemoteObject, each instance is exported when constructed and is
 * passed to a server as a remote reference rather than a copy.
 */
package com.pelririo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class DdeRemoteClientTransactionEventAdaptor
		extends UnicastRemoteObject
		implements DdeRemoteClientTransactionEventListener {

	public DdeRemoteClientTransactionEventAdaptor() throws RemoteException {
		super();
	}

	public void onAdviseData(DdeClientTransactionEvent evt)
			throws RemoteException {
	}

	public void onAsyncComplete(DdeClientTransactionEvent evt)
			throws RemoteException {
	}

	public void onDisconnect(DdeClientTransactionEvent evt)
			throws RemoteException {
	}


	public void onException(DdeClientTransactionEvent evt)
			throws RemoteException {
	}
}
