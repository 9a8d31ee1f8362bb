/*
 * Client-side RMI proxy for the DDE transaction event listener: each of the four event callbacks
 * forwards its single event argument through the inherited RemoteRef to the remote object. The
 * static initializer resolves the four reflected Method objects once, before any call, loading the
 * listener and event classes through classForName and caching them in shared static fields. Class
 * names, method names and exception messages all pass through decode first.
 */
package com.pelririo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DdeRemoteClientTransactionEventListenerImpl_Stub
	extends RemoteStub
	implements DdeRemoteClientTransactionEventListener, Remote
{
	/**
	 * Version id checked when a serialized stub is read back; a mismatch makes deserialization
	 * fail.
	 */
	private static final long serialVersionUID = 2;
	
	/**
	 * Set only in the static block; every callback passes one of these to invoke, so calls depend
	 * on class initialization having succeeded.
	 */
	private static Method $method_onAdviseData_0;
	private static Method $method_onAsyncComplete_1;
	private static Method $method_onDisconnect_2;
	private static Method $method_onException_3;
	
	/**
	 * When branchFlag is zero, these let each class be looked up by name once and reused by the
	 * four lookups below.
	 */
	static Class listenerClassCache;
	static Class eventClassCache;
	
	static {
		int branchFlag = DdeClient.branchFlag;
		try {
			Class class$;
			
			// With branchFlag zero the listener class is loaded on first use and cached; otherwise
			// the cached field is used as it stands.
			if (branchFlag == 0) {
				if (listenerClassCache != null)
					class$ = listenerClassCache;
				else
				{
					class$ = listenerClassCache = classForName(decode(""));
				}
			} else {
				class$ = listenerClassCache;
			}
			
			// Each callback takes one event parameter, so getMethod gets a one-element array
			// holding the event class.
			$method_onAdviseData_0 = class$.getMethod(decode(""),
				new Class[] { (branchFlag == 0) ? ((eventClassCache != null) ? eventClassCache : (eventClassCache = classForName(decode(""))))
									: (eventClassCache = eventClassCache) });
		
			if (branchFlag == 0) {
				if (listenerClassCache != null)
					class$ = listenerClassCache;
				else
				{
					class$ = listenerClassCache = classForName(decode(""));
				}
			} else {
				class$ = listenerClassCache;
			}
			
			$method_onAsyncComplete_1 = class$.getMethod(decode(""),
				new Class[] { (branchFlag == 0) ? ((eventClassCache != null) ? eventClassCache : (eventClassCache = classForName(decode(""))))
									: (eventClassCache = eventClassCache) });
		
			if (branchFlag == 0) {
				if (listenerClassCache != null)
					class$ = listenerClassCache;
				else
				{
					class$ = listenerClassCache = classForName(decode(""));
				}
			} else {
				class$ = listenerClassCache;
			}
			
			$method_onDisconnect_2 = class$.getMethod(decode(""),
				new Class[] { (branchFlag == 0) ? ((eventClassCache != null) ? eventClassCache : (eventClassCache = classForName(decode(""))))
									: (eventClassCache = eventClassCache) });
		
			if (branchFlag == 0) {
				if (listenerClassCache != null)
					class$ = listenerClassCache;
				else
				{
					class$ = listenerClassCache = classForName(decode(""));
				}
			} else {
				class$ = listenerClassCache;
			}
			
			$method_onException_3 = class$.getMethod(decode(""),
				new Class[] { (branchFlag == 0) ? ((eventClassCache != null) ? eventClassCache : (eventClassCache = classForName(decode(""))))
									: (eventClassCache = eventClassCache) });
		} catch (NoSuchMethodException ex) {
			// A missing method becomes an Error, so class initialization fails and the stub cannot
			// be used at all.
			throw new NoSuchMethodError(decode(""));
		}
	}
	
	// constructors
	public DdeRemoteClientTransactionEventListenerImpl_Stub(RemoteRef ref) {
		// This RemoteRef becomes the ref field every callback invokes through.
		super(ref);
	}

	static Class classForName(String paramString)
	{
		try
		{
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			// Converts the checked lookup failure into an Error so it can escape the static
			// initializer, keeping the original message.
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
	
	// methods from remote interface
	public void onAdviseData(DdeClientTransactionEvent event)
		throws RemoteException
	{
		try {
			// The long is the method hash the RMI runtime uses to select the matching method on
			// the server, so it must match the server's interface.
			ref.invoke(this, $method_onAdviseData_0,
				new Object[] { event }, -980229048527212372L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Runtime and remote exceptions pass through unchanged; any other checked exception is
			// wrapped, since the interface declares only RemoteException.
			throw new UnexpectedException(decode("")
				, e);
		}
	}

	public void onAsyncComplete(DdeClientTransactionEvent event)
		throws RemoteException
	{
		try {
			ref.invoke(this, $method_onAsyncComplete_1,
				new Object[] { event }, 2442541137672913423L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decode("")
				, e);
		}
	}

	public void onDisconnect(DdeClientTransactionEvent event)
		throws RemoteException
	{
		try {
			ref.invoke(this, $method_onDisconnect_2,
				new Object[] { event }, -7645767572957575645L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decode("")
				, e);
		}
	}

	public void onException(DdeClientTransactionEvent event)
		throws RemoteException
	{
		try {
			ref.invoke(this, $method_onException_3,
				new Object[] { event }, 2673956168941524166L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(decode("")
				, e);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decode(String input)
	{
		char[] chars = input.toCharArray();
		int length = chars.length;
		int index = 0;
		int done;
		// A one-character input goes straight to the XOR step; longer inputs start at the bounds
		// check.
		if (length <= 1) {
			done = 0;
		} else {
			done = 1;
		}
		while (true) {
			if (done != 0) {
				if (index >= length) {
					return new String(chars);
				}
				done = 0;
				continue;
			}
			char[] buffer = chars;
			int position = index;
			while (true) {
				char current = buffer[position];
				int key;
				// The key repeats every five positions: indices 0 and 5 get the same value, 1 and
				// 6 the next.
				switch (index % 5) {
					case 0:
						key = 106;
						break;
					case 1:
						key = 44;
						break;
					case 2:
						key = 121;
						break;
					case 3:
						key = 96;
						break;
					default:
						key = 15;
						break;
				}
				buffer[position] = (char) (current ^ key);
				index++;
				// After each character, control returns to the outer loop, which returns the
				// result once index reaches length.
				if (length != 0) {
					done = 1;
					break;
				}
				buffer = chars;
				position = length;
			}
		}
	}
}
