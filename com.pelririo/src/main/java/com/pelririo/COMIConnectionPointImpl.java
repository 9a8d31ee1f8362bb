/*
 * Implements the COM connection-point methods as Java callbacks for one outgoing event interface.
 * VTable and BuildConnectionPoint put five *_Impl callbacks into a COMVTable and wrap it in a
 * COMStdUnknown. Each callback reaches the shared state (m_iid, m_pCPC, m_server, m_hashTable)
 * through getPrivateData. Advise_Impl queries the sink for the event interface and applies the
 * server's proxy blanket. It then registers the sink by reflection on the m_javaClassImpl class
 * and stores it in the table under a new cookie. Unadvise_Impl removes the entry by cookie,
 * unregisters the sink by reflection and releases it.
 */
package com.pelririo;

import java.lang.reflect.Method;
import java.util.Hashtable;

/** 
Implementation of IConnectionPoint for a given 'Event' interface (i.e. outgoing call source);
keeps all the IUnknown's that implement these interfaces as Hashtable with key Integer = cookie 
 */
public class COMIConnectionPointImpl extends JCallback {
	/**
	 * Counter shared by every connection point. getNextCookie pre-increments it, so the first
	 * cookie handed out is 2, the next 3, and so on.
	 */
	static int cookieNext = 1;
	public String m_javaClass;
	public String m_javaClassImpl;
	GUID m_iid = null;
	int m_pCPC = 0;
	/**
	 * Maps an Integer cookie to the COMIUnknown sink stored by Advise_Impl. Only the constructor
	 * with arguments creates it.
	 */
	Hashtable m_hashTable;
	Object m_server;
	/**
	 * HRESULTs returned by Advise_Impl and Unadvise_Impl. The high bit is set, so as Java ints
	 * they are negative.
	 */
	static int CONNECT_E_NOCONNECTION = 0x80040200;
	static int CONNECT_E_ADVISELIMIT = 0x80040201;
	static int CONNECT_E_CANNOTCONNECT = 0x80040202;

	/**
	 * Resolved once by classForName, then reused to build the parameter-type arrays in
	 * RegisterSinkInterface and UnregisterSinkInterface.
	 */
	static Class cachedGuidClass;
	static Class cachedUnknownClass;
	static Class cachedObjectClass;

	// interface ID that this 'instance' implements
	public static GUID IID() {
		// Builds a new GUID on every call rather than returning a shared instance.
		return new GUID(decode(""));
	}

	public COMIConnectionPointImpl() {
	}

	public String toString() {
		return super.toString() + decode("") + m_hashTable.size() + decode("") + m_server;
	}

	public COMIConnectionPointImpl(
		GUID iid,
		int pCPC,
		String JavaClass,
		String JavaClassImpl,
		Object server) {
		m_hashTable = new Hashtable();
		m_iid = iid;
		m_pCPC = pCPC;
		m_server = server;
		m_javaClass = JavaClass;
		m_javaClassImpl = JavaClassImpl;
	};

	/**
	 * Synchronized, so two concurrent Advise calls can never receive the same cookie.
	 */
	static synchronized int getNextCookie() {
		return ++cookieNext;
	}

	public int GetConnectionInterface_Impl(int pThis, int pIid) {
		COMIConnectionPointImpl realObj = (COMIConnectionPointImpl) getPrivateData();

		new Coroutine().logout(decode("") + realObj + decode("") + realObj.m_server, 0);

		(new Coroutine()).copyMemory(pIid, (new ExternalObject(realObj.m_iid.bytes(), 16)).getValue(), 16);
		return 0;
	};

	public int GetConnectionPointContainer_Impl(int pThis, int ppCPC) {
		COMIConnectionPointImpl realObj = (COMIConnectionPointImpl) getPrivateData();

		new Coroutine().logout(decode("") + realObj, 0);

		m_iid = realObj.m_iid;
		try
			{
			// Any exception from this call is swallowed, so the container pointer is still written
			// out below.
			Coroutine.BuildCoroutineFromObjectPtr(realObj.m_pCPC, 1).invoke();
		} catch (Exception x)
		{
		};

		new Coroutine().intAtPut(ppCPC, realObj.m_pCPC);
		return 0;
	};

	// pUnkSink is the 'caller' object, which implements the event interface, passed as IUnknown;
	// pdwCookie receives the identifier for the connection between the connection point and pUnkSink

	public int Advise_Impl(int pThis, int pUnkSink, int pdwCookie) {
		COMIConnectionPointImpl realObj = (COMIConnectionPointImpl) getPrivateData();
		COMServer.OutputDebugString(decode("") + realObj + decode("") + realObj.m_server);
		// A null sink or a null cookie pointer returns 0x80004003, the standard COM E_POINTER,
		// before any sink object is built.
		if (pUnkSink == 0 || pdwCookie == 0)
			{
				return 0x80004003;
			}
		COMIUnknown currentSink = new COMIUnknown(pUnkSink);
		COMServerEvent event = new COMServerEvent(realObj.m_server, currentSink);
		try
			{
				// If m_server is null, this call throws and the outer catch returns
				// CONNECT_E_CANNOTCONNECT.
				COMAuthInfo info = ((COMServer) realObj.m_server).getAuthInfo();
				// set proxy blanket fields
				if (info != null)
					{
						// The blanket is first set on the sink's IUnknown, so the QueryInterface
						// call below runs under the same authentication settings.
						COMHResult hresult = currentSink.CoSetProxyBlanket(info);
						COMServer.OutputDebugString(decode("") + hresult);
						if (!hresult.success())
							throw new COMException(hresult);
					};
				// call OnSinkSetProxyBlanket listener
				if (realObj.m_server != null)
					{
						COMServerEventListener listener =
							((COMServer) realObj
								.m_server)
								.getCOMServerEventListener();
						if (listener != null)
							listener.OnSinkSetProxyBlanket(event);
					};
				// call QI to get destination [out] interface
				Coroutine co =
					Coroutine.BuildCoroutineFromObjectPtr(pUnkSink, 0);
				co.addArg(realObj.m_iid.bytes());
				byte bb0[] = new byte[4];
				co.addArg(bb0);
				if (co.invoke() != 0)
					throw new COMException(COMHResult.CoroutineError());
				if (co.answerAsInteger() != 0)
					throw new COMException(new COMHResult(co.answerAsInteger()));
				// success of COM QI
				currentSink.setIfPtr(co.intFromParameterAt(2));
				// set proxy blanket fields on the queried interface again
				if (info != null)
					{
						COMHResult hresult = currentSink.CoSetProxyBlanket(info);
						if (!hresult.success()) {
							currentSink.Release();
							throw new COMException(hresult);
						}
					};
				// call OnSinkSetProxyBlanket listener again
				if (realObj.m_server != null)
					{
						COMServerEventListener listener =
							((COMServer) realObj.m_server)
								.getCOMServerEventListener();
						try
							{
								if (listener != null)
									listener.OnSinkSetProxyBlanket(event);
							} catch (Exception x)
							{
								// A listener exception at this point releases the sink and maps to
								// CONNECT_E_ADVISELIMIT, not to CONNECT_E_CANNOTCONNECT.
								COMServer.OutputDebugString(decode("") + x + decode(""));
								COMServer.OutputDebugString(x);
								currentSink.Release();
								return CONNECT_E_ADVISELIMIT;
							};
					};
			} catch (Exception x)
			{
				COMServer.OutputDebugString(decode("") + x + decode(""));
				COMServer.OutputDebugString(x);
				return CONNECT_E_CANNOTCONNECT;
			};

		// assign identifier for the connection
		int cookie = getNextCookie();
		// False when the class or method is missing, the reflective call throws, or the static
		// method itself returns false.
		boolean registered = realObj
			.RegisterSinkInterface(realObj.m_javaClassImpl, realObj.m_iid, currentSink, cookie);
		if (!registered)
			{
				currentSink.Release();
				new Coroutine().intAtPut(pdwCookie, 0); // zero out answer
				return CONNECT_E_ADVISELIMIT;
			};
		try
			{
				if (realObj.m_server != null)
					{
						COMServerEventListener listener =
							((COMServer) realObj.m_server)
								.getCOMServerEventListener();
						if (listener != null)
							listener.OnSinkSetProxyBlanket(event);
					};
				// keep the sink under its cookie
				realObj.m_hashTable
					.put(new Integer(cookie),
						currentSink);
				// put the value of cookie to output parameters
				new Coroutine().intAtPut(pdwCookie, cookie);
				COMServer.OutputDebugString(decode("") + realObj);
				return 0;
			} catch (Exception x)
			{
				COMServer.OutputDebugString(decode("") + x + decode(""));
				COMServer.OutputDebugString(x);
				return CONNECT_E_CANNOTCONNECT;
			}
	};

	COMIUnknown GetConnection(Hashtable hashTable, int cookie) {
		// Removing during lookup makes each cookie usable once: a second Unadvise with the same
		// cookie gets null, and so CONNECT_E_NOCONNECTION.
		COMIUnknown currentSink = (COMIUnknown) hashTable.remove(new Integer(cookie));
		new Coroutine().logout(decode("") + cookie + decode("") + currentSink, 1);
		return currentSink;
	};

	public int Unadvise_Impl(int pThis, int dwCookie) {
		COMIConnectionPointImpl realObj = (COMIConnectionPointImpl) getPrivateData();
		new Coroutine().logout(
			decode("") + realObj +decode("") + dwCookie,
			0);
		COMIUnknown currentSink = (GetConnection(realObj.m_hashTable, dwCookie));
		if (currentSink == null)
			return CONNECT_E_NOCONNECTION;
		// unregister the sink interface, then release it
		try
			{
				// Exceptions from unregistering or releasing are only logged. The method still
				// returns 0, because the table entry is already gone.
				realObj
					.UnregisterSinkInterface(realObj.m_javaClassImpl, realObj.m_iid, currentSink, dwCookie);
				currentSink.Release();
			} catch (Exception x)
			{
				COMServer.OutputDebugString(decode("") + x + decode(""));
				COMServer.OutputDebugString(x);
			};
		return 0;
	};

	public int EnumConnections_Impl(int pThis, int ppEnum) {
		// not implemented
		return 0x80004001; // E_NOTIMPL
	};

	/**
	* Invokes a static method of the given class with the sink's GUID, interface pointer, cookie and server;
	* if it succeeds, notifies the server's event listener, if any is registered.
	* @param realJava name of the Java class to call
	* 
	*/
	public boolean RegisterSinkInterface(
		String realJava,
		GUID cid,
		COMIUnknown unk,
		int dwCookie) {
		COMServer.OutputDebugString(
			decode("") + unk + decode("") + cid
				+ decode("") + realJava);
		try
			{
				// The parameter types are the three cached classes plus int, in the order GUID,
				// sink, int, server. Reflection unboxes the Integer cookie to match the int.
				Class classJava = Class.forName(realJava);
				Class[] oclasses = {
					(cachedGuidClass == null) ? (cachedGuidClass = classForName(
						decode("")
						)) :
						cachedGuidClass,
					(cachedUnknownClass == null) ? (cachedUnknownClass = classForName(
						decode(""
						))) : cachedUnknownClass, int.class,
					(cachedObjectClass == null) ? (cachedObjectClass = classForName(
						decode(""
						))) : cachedObjectClass };
				Integer IZero = new Integer(dwCookie);
				Object[] oparams = { cid, unk, IZero, m_server };

				// getMethod throws NoSuchMethodException when no public method matches. That lands
				// in the catch and the result is false.
				Method methgetServer =
					classJava
						.getMethod(decode(""),
							oclasses);
				if (methgetServer == null)
					return false;

				// if succeeded, call back event listener, if any registered
				boolean result = ((Boolean) methgetServer.invoke(null, oparams)).booleanValue();
				if (result && m_server != null)
					{
						COMServerEventListener listener = ((COMServer) m_server).getCOMServerEventListener();
						if (listener != null)
							listener.OnRegisterEventSink(new COMServerEvent(m_server, cid));
					};
				return result;
			} catch (Exception x)
			{
				COMServer.OutputDebugString(decode("") + x + decode(""));
				COMServer.OutputDebugString(x);
			};
		return false;
	}

	/**
	* Invokes a static method of the given class with the sink's GUID, interface pointer and cookie;
	* if it succeeds, notifies the server's event listener, if any is registered.
	* @param realJava name of the Java class to call
	* 
	*/
	public boolean UnregisterSinkInterface(
		String realJava,
		GUID cid,
		COMIUnknown unk,
		int dwCookie) {
		COMServer.OutputDebugString(
			decode("") + unk + decode("") + cid
				+ decode("") + realJava);
		try
			{
				// Mirrors RegisterSinkInterface but passes only the GUID, the sink and the cookie,
				// without the server. It fires OnUnregisterEventSink instead.
				Class classJava = Class.forName(realJava);
				Class[] oclasses = {
					(cachedGuidClass == null) ? (cachedGuidClass = classForName(
						decode("")
						)) :
						cachedGuidClass,
					(cachedUnknownClass == null) ? (cachedUnknownClass = classForName(
						decode(""
						))) : cachedUnknownClass, int.class };
				Integer IZero = new Integer(dwCookie);
				Object[] oparams = { cid, unk, IZero };

				Method methgetServer =
					classJava
						.getMethod(decode(""),
							oclasses);
				COMServer.OutputDebugString(
					decode("") + methgetServer);
				if (methgetServer == null)
					return false;

				// if succeeded, call back event listener, if any registered
				boolean result = ((Boolean) methgetServer.invoke(null, oparams)).booleanValue();
				COMServer.OutputDebugString(
					decode("") + result);
				if (result && m_server != null)
					{
						COMServerEventListener listener = ((COMServer) m_server).getCOMServerEventListener();
						if (listener != null)
							listener.OnUnregisterEventSink(new COMServerEvent(m_server, cid));
					};
				return result;
			} catch (Exception x)
			{
				COMServer.OutputDebugString(decode("") + x + decode(""));
				COMServer.OutputDebugString(x);
			};
		return false;
	}

	public static COMVTable VTable(
		GUID iid,
		int pCPC,
		String JavaClass,
		String JavaClassImpl,
		Object server) {
		try
			{
				// The argument counts 2, 2, 3, 2, 2 line up with the parameter counts of the five
				// *_Impl methods in declaration order. Changing the order of these calls changes
				// which callback answers which slot.
				COMIConnectionPointImpl realObj =
					new COMIConnectionPointImpl(iid, pCPC, JavaClass, JavaClassImpl, server);
				COMVTable vt = new COMVTable();
				vt.addMethod(
					realObj,
					decode(""),
					2,
					((JCallback) realObj));
				vt.addMethod(
					realObj,
					decode(""),
					2,
					((JCallback) realObj));
				vt.addMethod(
					realObj,
					decode(""),
					3,
					((JCallback) realObj));
				vt.addMethod(
					realObj,
					decode(""),
					2,
					((JCallback) realObj));
				vt.addMethod(
					realObj,
					decode(""),
					2,
					((JCallback) realObj));

				return vt;
			} catch (Exception x)
			{
				// Any failure while building the table is printed and yields null instead of an
				// exception.
				x.printStackTrace();
				return null;
			}

	};

	public static COMStdUnknown BuildConnectionPoint(
		GUID iidConnectionPoint,
		int CPC,
		String JavaClass,
		String IControlJavaImpl,
		Object server)
		throws Exception {
		COMStdUnknown stdUnk = new COMStdUnknown();
		COMIConnectionPointImpl realObj =
			new COMIConnectionPointImpl(
				iidConnectionPoint,
				CPC,
				JavaClass,
				IControlJavaImpl,
				server);
		// Combines this class's IID, a freshly built vtable and a second instance made from the
		// same arguments. Exceptions from BuildStdUnknown reach the caller.
		stdUnk.BuildStdUnknown(
			COMIConnectionPointImpl.IID(),
			COMIConnectionPointImpl.VTable(
				iidConnectionPoint,
				CPC,
				JavaClass,
				IControlJavaImpl,
				server),
			((JCallback) realObj));
		return stdUnk;
	}

	static Class classForName(String s) {
		try
			{
				return Class.forName(s);
			} catch (ClassNotFoundException e)
			{
				// Converts the checked exception into an Error. The catch (Exception) blocks in
				// RegisterSinkInterface and UnregisterSinkInterface do not catch it, so a missing
				// class propagates out of them.
				throw new NoClassDefFoundError(e.getMessage());
			}
	}

	// XOR with a repeating five-value key
	private static String decode(String s) {
		// Each char is XORed with a key picked by its index modulo 5. For example, index 7 gives 7
		// % 5 = 2 and key 0x1a. Applying the same function twice returns the input.
		char chars[] = s.toCharArray();
		int length = chars.length;

		int i = 0;
		if (length > 0) do
			{
				char c = chars[i];
				int K;
				switch (i % 5)
					{
						case 0 :
							K = 0x73;
							break;
						case 1 :
							K = 0x5e;
							break;
						case 2 :
							K = 0x1a;
							break;
						case 3 :
							K = 0xd;
							break;
						default :
							K = 0x5e;
							break;
					}
				chars[i++] = (char) (c ^ K);
			} while (i < length);
		return new String(chars);
	}
}
