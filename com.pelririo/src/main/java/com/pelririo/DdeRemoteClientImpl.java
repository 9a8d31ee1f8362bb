/*
 * Server-side RMI object that wraps a single DdeClient, created in the constructor, and exposes
 * its operations to remote callers. Each method forwards its arguments unchanged and turns any
 * Throwable, Errors included, into a RemoteException whose cause is the original, so remote
 * callers always see the declared exception. Remote event listeners are adapted through
 * LocalListener and tracked in the listeners map, which the add and remove methods keep in step
 * with the client's own registrations.
 */
package com.pelririo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

public class DdeRemoteClientImpl
extends UnicastRemoteObject 
implements DdeRemoteClient {

	private DdeClient client;
	/**
	 * Maps each remote listener to the LocalListener registered for it, so removal can hand the
	 * very same wrapper back to the client; lookups use the listener's equals and hashCode.
	 */
	HashMap listeners = new HashMap();

	/**
	 * The implicit UnicastRemoteObject constructor exports this object before the DdeClient is
	 * created, which is why RemoteException is declared.
	 */
	public DdeRemoteClientImpl() throws RemoteException {
		client = new DdeClient();
	}

	/**
	 * Adapts a remote listener to the local listener interface; every callback catches whatever
	 * the remote call throws, so a failing or unreachable listener does not propagate back into
	 * the code that fires the event.
	 */
	class LocalListener implements DdeClientTransactionEventListener  {

		private DdeRemoteClientTransactionEventListener listener;

		public LocalListener(DdeRemoteClientTransactionEventListener listener) {
			this.listener = listener;
		}
		public void onAdviseData(DdeClientTransactionEvent evt) {
			try {
				listener.onAdviseData(evt);
			} catch (Throwable t) {
				// Only this callback prints the stack trace; the other three discard failures
				// silently.
				t.printStackTrace();
				// we can't do anything with the exceptions
			}
		}

		public void onAsyncComplete(DdeClientTransactionEvent evt) {
			try {
				listener.onAsyncComplete(evt);	
			} catch (Throwable t) {
				// we can't do anything with the exceptions
			}
		}

		public void onDisconnect(DdeClientTransactionEvent evt) {
			try {
				listener.onDisconnect(evt);	
			} catch (Throwable t) {
				// we can't do anything with the exceptions
			}	
		}
		public void onException(DdeClientTransactionEvent evt) {
			try {
				listener.onException(evt);	
			} catch (Throwable t) {
				// we can't do anything with the exceptions
			}
		}
	}

	public void addDdeRemoteClientTransactionEventListener(
			DdeRemoteClientTransactionEventListener listener)
			throws RemoteException {
		try {
			// The wrapper is registered before the map entry is written, so if registration throws
			// nothing is recorded; adding the same listener twice registers a second wrapper, and
			// the map keeps only the latest.
			LocalListener localListener = new LocalListener(listener);
			client.addDdeClientTransactionEventListener(localListener);
			listeners.put(listener, localListener);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}

	}

	public void removeDdeRemoteClientTransactionEventListener(
			DdeRemoteClientTransactionEventListener listener)
			throws RemoteException {
		try {
			LocalListener localListener = (LocalListener) listeners.get(listener);
			// An unknown listener is ignored; the map entry is dropped only after the client has
			// accepted the unregistration.
			if (localListener != null) {
				client.removeDdeClientTransactionEventListener(localListener);
				listeners.remove(listener);
			}
    	} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}

	}

	public void setCurrentConnection(int handle) throws RemoteException {
		try {
			// Same pattern as every method below: a direct call on the wrapped client, with any
			// Throwable rethrown as RemoteException carrying the original message and cause.
			client.setCurrentConnection(handle);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}

	}

	public int getCurrentConnection() throws RemoteException {
	   	try {
			return client.getCurrentConnection();
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
   }

	public void connect(String service, String topic, int handle)
			throws RemoteException {
		try {
			client.connect(service, topic, handle);
			
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}

	}

	public void connect(String service, String topic) throws RemoteException {
		try {
			client.connect(service, topic);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}

	}

	public void connectList(String service, String topic, int handle)
			throws RemoteException {
		try {
			client.connectList(service, topic, handle);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void connectList(String service, String topic)
			throws RemoteException {
		try {
			client.connectList(service, topic);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
		
	}

	public int[] enumConnections() throws RemoteException {
		try {
			// The returned array is serialized back to a remote caller, so that caller gets its
			// own copy.
			return client.enumConnections();
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void disconnect(int handle) throws RemoteException {
		try {
			client.disconnect(handle);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void disconnect() throws RemoteException {
		try {
			client.disconnect();
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void disconnectSingle(int firstTransactionId, int handle)
			throws RemoteException {
		try {
			client.disconnectSingle(firstTransactionId,handle);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void disconnectSingle(int firstTransactionId)
			throws RemoteException {
		try {
			client.disconnectSingle(firstTransactionId);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public byte[] queryConversationInfo(int info) throws RemoteException {
		try {
			return client.queryConversationInfo(info);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}	
    }

	public void poke(String item, byte[] databuffer, int length, int timeout)
			throws RemoteException {
		try {
			// Buffer, length and timeout are passed on as given; this layer does not compare the
			// length with the array size.
			client.poke(item, databuffer, length, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void execute(String command, int timeout) throws RemoteException {
		try {
			client.execute(command, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public int pokeAsync(String item, byte[] value, int length)
			throws RemoteException {
		try {
			return client.pokeAsync(item, value, length);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public int executeAsync(String command) throws RemoteException {
		try {
			return client.executeAsync(command);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public int requestAsync(String item, int length) throws RemoteException {
		try {
			return client.requestAsync(item, length);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public byte[] request(String item, int length, int timeout)
			throws RemoteException {
		try {
			return client.request(item, length, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void startAdvise(String item, int databufferlength, boolean firstImmediate, int timeout) throws RemoteException {
		try {
			client.startAdvise(item, databufferlength, firstImmediate, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void startAdvise(String item, int datalength, int timeout)
			throws RemoteException {
		try {
			client.startAdvise(item, datalength, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public void stopAdvise(String item, int datalength, int timeout)
			throws RemoteException {
		try {
			client.stopAdvise(item, datalength, timeout);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}

	public boolean abandonTransaction(int transactionId) throws RemoteException {
		try {
			return client.abandonTransaction(transactionId);
		} catch (Throwable t) {
			throw new RemoteException(t.toString(), t);
		}
	}
}
