/*
 * Implements a Java-side IUnknown-style object that exposes one native vtable per interface id,
 * counts its references, and tears those vtables down when the count reaches zero. BuildStdUnknown
 * must run first: it fills the parallel vtables and interfaceIds arrays, puts three prefix methods
 * ahead of each caller vtable, builds the native form and takes the first reference. Native
 * callers then enter QueryInterface_Impl, AddRef_Impl and Release_Impl, which all work on the
 * object returned by getThis(). A final release notifies the private data, closes its apartment,
 * frees every native vtable and nulls both arrays. Static helpers pass interface pointers between
 * threads through a native stream object.
 */
package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

public class COMStdUnknown extends JCallback {
	/**
	 * Raised by AddRef_Impl and lowered by Release_Impl; only when Release_Impl brings it to
	 * exactly zero does teardown happen.
	 */
	private int refCount;
	/**
	 * Parallel to interfaceIds: vtables[i] answers interfaceIds[i], null pairs mark slots skipped
	 * by BuildStdUnknown, and both arrays become null after teardown, which isValidCOMObject
	 * reports.
	 */
	private COMVTable[] vtables;
	private GUID[] interfaceIds;
	public static boolean TRACEON = false;
	public int m_ua = 0;
	private PrintStream printStream = null;

	public int refCount() {
		return refCount;
	}

	public COMStdUnknown() {
		refCount = 0;
		vtables = null;
		interfaceIds = null;
		// Makes getThis() resolve to this instance, so the interface methods read and change this
		// object's state.
		setThis(this);		
	}
	
	public COMVTable[] vtable() {
		return vtables;
	}

	public String toString() {
		return super.toString() + xorString("") + refCount + "" + m_ua;
	}
	
	public static void SetTrace(boolean b) {
		TRACEON = b;
	}
	

	/**
	 * Scans the parallel arrays for iid; on a match it writes that native vtable pointer into
	 * ppvObject[0] and adds a reference through the pointer's vtable slot 1. Otherwise it returns
	 * E_NOINTERFACE and leaves ppvObject alone. Before any build, interfaceIds is null and the
	 * loop throws NullPointerException.
	 */
	public COMHResult QueryInterface(GUID iid, int[] ppvObject) {
		COMStdUnknown sut = (COMStdUnknown) getThis();
		for (int i = 0; i < sut.interfaceIds.length; i++) {
			if (sut.interfaceIds[i] != null && sut.vtables[i] != null) {
				if (iid.isEqual(sut.interfaceIds[i])) {
					ppvObject[0] = sut.vtables[i].asWin32VTable();
					AddRefGeneric(ppvObject[0]);
					return new COMHResult(0L);
				}
			}
		}
		return new COMHResult(COMHResult.E_NOINTERFACE);
	}

	/**
	 * Native entry that reads the 16-byte id at riid and writes the answer to ppvObj. It tries the
	 * IUnknown id, then the registered ids, then a skeleton factory from the private data's
	 * server; if all fail it writes 0 and returns retVal.
	 */
	public int QueryInterface_Impl(int ths, int riid, int ppvObj) {
		// 0x80004002 is the standard COM E_NOINTERFACE code, returned only when every lookup below
		// fails.
		int retVal = 0x80004002;

		COMStdUnknown sut = (COMStdUnknown) getThis();
		byte[] temp = Coroutine.byteArrayFromPtr(riid, 16);

		GUID guid = new GUID(temp);

		logMessage(xorString("") + Integer.toString(ths, 16) + xorString("") + guid + xorString("") + sut.getPrivateData() + xorString("") + sut);

		boolean unk =  guid.isEqual(IUnkGUID);
		// An IUnknown request returns slot 0's vtable, so each interface gives the same identity
		// pointer; with no usable slot 0 the incoming ths is handed back. Both paths add a
		// reference.
		if (unk) {
			//	Fast tracked for all IUnknowns
			if (sut != null && sut.vtables != null && sut.vtables.length > 0) {
				int pUnk = sut.vtables[0].asWin32VTable();
				logMessage(xorString("") + Integer.toString(pUnk, 16));
				if (pUnk != 0) {
					Coroutine cActivate = new Coroutine();

					cActivate.intAtPut(ppvObj, pUnk);
					AddRef_Impl(pUnk);
					return 0;
				}
			}

			Coroutine cActivate = new Coroutine();
	
			cActivate.intAtPut(ppvObj, ths);
			sut = this;
	
			sut.AddRef_Impl(ths);
			return 0;
		}

		for (int i = 0; i < sut.vtables.length; i++) {
			
			new Coroutine().logout(xorString("") + sut.interfaceIds[i] + xorString("") + sut.vtables[i], 0);
			
			if (sut.interfaceIds[i] != null && sut.vtables[i] != null) {				
				if (guid.isEqual(sut.interfaceIds[i])) {
					new Coroutine().logout(xorString(""), 0);
					Coroutine cActivate = new Coroutine();

					cActivate.intAtPut(ppvObj, sut.vtables[i].asWin32VTable());
					// The shared counter is raised whichever slot answered, so one Release_Impl
					// balances any interface handed out here.
					AddRef_Impl(ths);

					logMessage(xorString("") + Integer.toString(sut.vtables[i].asWin32VTable(), 16) + xorString("") + i
							+ " " + guid);

					return 0;
				}
			}
		}

		// Fallback: if the server behind the private data lists the id, a static two-parameter
		// method on the matching skeleton class is found by reflection and called with the Java
		// class name and the server. Its nonzero Integer result is written out as the pointer with
		// no AddRef. Exceptions are logged and fall through to the failure path.
		try {
			Object x = sut.getPrivateData();
			if (x instanceof COMInterfaceImplementor) {
				COMInterfaceImplementor impl = (COMInterfaceImplementor) x;
				if (null != impl) {
					COMServer srv = (COMServer) impl.getCOMServer();
					if (null != srv) {
						GUID ii[] = srv.getInterfaceIds();
						if (ii != null && ii.length > 0) {
							for (int i = 0; i < ii.length; i++) {
								if (ii[i].isEqual(guid)) {
									Class[] paramClasses = new Class[2];
									Class c;
									
									if (stringClassCache == null) {
										stringClassCache = classForName(xorString(""));
									}
									
									c = stringClassCache;
									
									paramClasses[0] = c;
									
									if (objectClassCache == null) {
										objectClassCache = classForName(xorString(""));
									}
									
									c = objectClassCache;

									paramClasses[1] = c;

									// Static factory on the skeleton class returns the native interface pointer
									Method m = srv.getJavaSkeletonClasses()[i].getDeclaredMethod(xorString(""), paramClasses);
																			
									Object[] params = new Object[2];
									params[0] = srv.getJavaClasses()[i].getName();
									params[1] = srv;
									// invoke with a null target needs a static method; a zero
									// result moves the loop on to the next listed id.
									int proxy = ((Integer) m.invoke(null, params)).intValue();
									if (proxy != 0) {
										Coroutine cActivate = new Coroutine();

										cActivate.intAtPut(ppvObj, proxy);											
										return 0;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			COMServer.OutputDebugString(e);
		}

		logMessage(xorString("") + Integer.toString(ths, 16) + xorString("") + guid);
		Coroutine cActivate = new Coroutine();

		cActivate.intAtPut(ppvObj, 0);

		return retVal;
	}

	public int AddRef() {
		return AddRef_Impl(0);
	}

	public int Release() {
		return Release_Impl(0);
	}

	/**
	 * arg1 appears only in the log line; the returned value is the new count.
	 */
	public int AddRef_Impl(int arg1) {
		COMStdUnknown sut = (COMStdUnknown) getThis();

		sut.refCount++;
		logMessage(xorString("") + Integer.toString(arg1, 16) + xorString("") + sut.refCount + " " + sut
				+ xorString("") + getPrivateData());
		return sut.refCount;
	}

	/**
	 * Prints the stack trace into memory so the whole trace goes out as one log message.
	 */
	private void logException(Throwable e) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(stream));
		
		logMessage(stream.toString());
	}

	/**
	 * Returns the remaining count, or 0 when this release reaches zero and tears the object down.
	 */
	public int Release_Impl(int arg1) {
		int retVal = 0;
		COMStdUnknown sut = (COMStdUnknown) getThis();

		sut.refCount--;
		logMessage(xorString("") + Integer.toString(arg1, 16) + xorString("") + sut.refCount + " " + sut
				+ xorString("") + getPrivateData());
		if (sut.refCount == 0) {
			Object privateData = getPrivateData();

			if (privateData != null) {
				try {
					// Each notification has its own try, so a failing sink callback does not stop
					// the server cleanup below.
					if (privateData instanceof COMSinkImplementor) {
						((COMSinkImplementor) privateData).OnSinkFinalRelease();
					}
				} catch (Exception e) {
					COMServer.OutputDebugString(e);
				}

				try {
					if (privateData instanceof COMInterfaceImplementor) {
						COMInterfaceImplementor impl = (COMInterfaceImplementor) privateData;
						
						COMServer svr = (COMServer) impl.getCOMServer();
						if (null != svr) {
							// Clears the server registration under arg1, then tells the listener,
							// then closes and releases the apartment, in that order.
							svr.registerCOMInterfaceImplementor(arg1, null);
							COMServerEventListener l = svr.getCOMServerEventListener();	
							if (l != null) {
								
								l.OnObjectFinalRelease(new COMServerEvent(svr, privateData));
							}
												
							Apartment a = impl.getApartment();
						
							if (a != null) {
								logMessage(xorString("") + a);
								a.Close();							
								a.release();							
							}
						}
					}
				} catch (Exception e) {
					COMServer.OutputDebugString(e);
				}
			}

			logMessage(xorString("") + Integer.toString(arg1, 16) + xorString("") + sut.vtables.length);
			// Frees native vtables from the last slot to the first; nulling the arrays afterwards
			// makes isValidCOMObject return false.
			for (int x = sut.vtables.length - 1; x >= 0; x--) {
				if (sut.vtables[x] != null) sut.vtables[x].freeNativeVTable();
				sut.vtables[x] = null;
			}

			sut.interfaceIds = null;
			sut.vtables = null;
			retVal = 0;
		}
		else {
			retVal = sut.refCount;
		}

		return retVal;
	}

	/**
	 * Same vtable teardown as a final release but with no notifications, and it resets the count;
	 * once torn down it does nothing.
	 */
	public void destroy() {
		if (vtables == null) return;

		logMessage(xorString("") + vtables.length);
			
		for (int x = vtables.length - 1; x >= 0; x--) {
			if (vtables[x] != null) vtables[x].freeNativeVTable();
			vtables[x] = null;
		}

		interfaceIds = null;
		vtables = null;
		refCount = 0;
	}

	/**
	 * Calls vtable slot 2 of the object at ppInstance, the third entry of the prefix that
	 * BuildStdUnknown adds.
	 */
	public static void ReleaseGeneric(int ppInstance) {
		Coroutine.BuildCoroutineFromObjectPtr(ppInstance, 2).invoke();
	}

	/**
	 * Calls vtable slot 1 of the object at ppInstance, the second prefix entry.
	 */
	public static void AddRefGeneric(int ppInstance) {
		Coroutine.BuildCoroutineFromObjectPtr(ppInstance, 1).invoke();
	}

	public int BuildStdUnknown(GUID iid, COMVTable vtable) throws Exception {
		return BuildStdUnknown(iid, vtable, null);
	}
	
	public int BuildStdUnknown(GUID iid, COMVTable vtable, Object privateData) throws Exception {
		GUID iids[] = new GUID[1];

		iids[0] = iid;

		COMVTable vtables[] = new COMVTable[1];

		vtables[0] = vtable;

		return BuildStdUnknown(iids, vtables, privateData)[0];
	}

	public int[] BuildStdUnknown(GUID[] iids, COMVTable[] vtables) throws Exception {
		return BuildStdUnknown(iids, vtables, null);
	}

	/**
	 * Returns null if the array lengths differ. Vtables from an earlier build are freed first.
	 * Each pair with both values set gets a new vtable whose three prefix methods (taking 3, 1 and
	 * 1 arguments) are bound to a fresh COMStdUnknown, followed by the caller's methods. If
	 * building fails, this.vtables is cleared and the exception is rethrown.
	 */
	public int[] BuildStdUnknown(GUID[] iids, COMVTable[] vtables, Object privateData) throws Exception {
		if (iids.length != vtables.length) return null;

		if (this.vtables != null) {
			for (int j = 0; j < this.vtables.length; j++)
				if (this.vtables[j] != null) this.vtables[j].freeNativeVTable();

			this.vtables = null;
		}

		this.vtables = new COMVTable[iids.length];
		interfaceIds = new GUID[iids.length];

		COMStdUnknown[] sut = new COMStdUnknown[iids.length];
		for (int i = 0; i < iids.length; i++) {
			if (vtables[i] != null && iids[i] != null) {
				COMVTable vtable = new COMVTable();
				try {
					sut[i] = new COMStdUnknown();
					vtable.addMethod(sut[i], xorString(""), 3);
					vtable.addMethod(sut[i], xorString(""), 1);
					vtable.addMethod(sut[i], xorString(""), 1);
					vtable.merge(vtables[i]);
					vtable.buildNativeVTable(privateData, this);
					this.vtables[i] = vtable;
					interfaceIds[i] = iids[i];
					
					setThis(this);
				}
				catch (Exception e) {
					this.vtables = null;
					throw e;
				}
			}
			else {
				this.vtables[i] = null;
				interfaceIds[i] = null;
			}
		}
				
		// Only one reference is taken for the whole set: three built slots give a count of 1, not
		// 3. Skipped slots yield 0 in the result.
		int nAddRef = 0;

		int[] result = new int[iids.length];
		for (int i = 0; i < iids.length; i++) {
			if (this.vtables[i] != null) {
				result[i] = this.vtables[i].asWin32VTable();
				nAddRef++;
				if (nAddRef == 1) {
					this.AddRef();
				}
			}
			else {
				result[i] = 0;
			}
		}		
		
		setPrivateData(privateData);
		return result;
	}

	/**
	 * Returns slot 0's pointer, or 0 when slot 0 was skipped or the arrays are null; the catch
	 * absorbs the NullPointerException.
	 */
	public int asNativePtr() {
		try {
			if (vtables[0] != null) return vtables[0].asWin32VTable();
		}
		catch (Exception e) {
		}

		return 0;
	}

	public int asCOMObjectPtr() {
		return asNativePtr();
	}
	
	public COMIUnknown asCOMIUnknown() {
		return new COMIUnknown(asNativePtr());
	}

	public void setPrintStream(PrintStream ps) {
		printStream = ps;
	}

	public PrintStream getPrintStream() {
		return printStream;
	}

	/**
	 * A torn-down object is left as is. A failed native call and a nonzero returned code raise
	 * different COMExceptions.
	 */
	public void DisconnectObject() throws COMException {
		if (isValidCOMObject() == false) {
			return;
		}

		Coroutine c = new Coroutine(xorString(""), xorString(""));
		c.addArg(asNativePtr());
		c.addArg(0);

		int err = c.invoke();
		if (0 != err) {
			throw new COMException(COMHResult.CoroutineError());
		}

		err = c.answerAsInteger();
		if (0 != err) {
			throw new COMException(new COMHResult(err));
		}
	}

	/**
	 * @return Current reference count
	 */
	public int getReferenceCount() {
		return refCount;
	}

	public boolean isValidCOMObject() {
		return vtables != null;
	}

	/**
	 * Sends each message with a trailing newline through a native call whose result is ignored.
	 */
	private void logMessage(String x) {
		Coroutine c = new Coroutine(xorString(""),
				xorString(""));
		
		c.addArgUnicodeString(x + "\n");
		
		c.invoke();
	}
	
	/**
	 * Passes the id bytes, the pointer and a 4-byte out buffer; on success returns the int the
	 * native call wrote into that third argument.
	 */
	public static int MarshalInterThreadInterfaceInStream(GUID iid, int pUnk) throws COMException {
		Coroutine c = new Coroutine(xorString(""), xorString(""));

		c.addArg(iid.bytes());
		c.addArg(pUnk);
		c.addArg(new byte[4]);

		if (0 != c.invoke()) {
			throw new COMException(COMHResult.CoroutineError());
		}
		
		COMHResult r = new COMHResult(c.answerAsInteger());

		if (r.success()) {
			return c.intFromParameterAt(2);
		}

		throw new COMException(r);
	}

	/**
	 * First calls slot 5 of the object at pStm with a zero 64-bit value, 0 and an 8-byte buffer,
	 * then passes pStm and the id to a second native call whose third argument receives the
	 * pointer returned.
	 */
	public static int GetInterfaceAndReleaseStream(int pStm, GUID iid) throws COMException {
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(pStm, 5);
		c.addArg(0L);
		c.addArg(0);
		c.addArg(new byte[8]);
		if (0 != c.invoke()) {
			throw new COMException(COMHResult.CoroutineError());
		}

		c = new Coroutine(xorString(""), xorString(""));
		c.addArg(pStm);
		c.addArg(iid.bytes());
		c.addArg(new byte[4]);
		if (0 != c.invoke()) {
			throw new COMException(COMHResult.CoroutineError());
		}

		COMHResult r = new COMHResult(c.answerAsInteger());

		if (r.success()) {
			return c.intFromParameterAt(2);
		}

		throw new COMException(r);
	}
	
	/**
	 * Turns ClassNotFoundException into an Error; the catch (Exception) in QueryInterface_Impl
	 * does not trap it, so it propagates to the native caller.
	 */
	static Class classForName(String className) {
		try
		{
			return Class.forName(className);
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
    /**
     * Filled on first use in QueryInterface_Impl and then reused.
     */
    static Class stringClassCache = null;

    static Class objectClassCache = null;

    /**
     * XORs each character with a key that cycles every five positions (123, 60, 115, 103, 32); for
     * example, index 7 uses 115 because 7 % 5 is 2.
     */
    private static String xorString(String s) {
        char[] sc = s.toCharArray();
        int i = 0;
        int len = sc.length;
    
        while (i < len) {
            sc[i] = (char)(sc[i] ^ (char)((i % 5) == 0 ? 123 : (i % 5) == 1 ? 60 : (i % 5) == 2 ? 115 : (i % 5) == 3 ? 103 : 32));
            ++i;
        }
        
        return new String(sc);  
    }
	
	/**
	 * Built when the class loads; IUnkGUID is the id that QueryInterface_Impl fast-tracks.
	 */
	static GUID IUnkGUID = new GUID(xorString(""));
    static GUID ICPC = new GUID(xorString(""));
}
