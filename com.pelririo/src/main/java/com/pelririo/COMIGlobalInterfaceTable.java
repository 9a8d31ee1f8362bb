/*
 * Wraps the COM global interface table, which lets an interface pointer be registered under an
 * integer cookie, fetched back by that cookie, and revoked. Each instance method calls one method
 * index on the bound interface pointer through a Coroutine and turns the returned integer into a
 * COMHResult. The static helpers each get the class object for the table's CLSID, create a table
 * instance into a new wrapper, and release the class object. They then run one instance call and
 * release the table.
 */
package com.pelririo;

public class COMIGlobalInterfaceTable extends COMIUnknown {

	// IGlobalInterfaceTable = {00000146-0000-0000-C000-000000000046}
	public String IID() {
	    return "{00000146-0000-0000-C000-000000000046}";
	}

	// CLSID = {00000323-0000-0000-C000-000000000046} 
	public static String CLSID() {
	    return "{00000323-0000-0000-C000-000000000046}";
	}
	// ----------------------------------------------------------------------
	// Accessor Methods
	// ----------------------------------------------------------------------
	
	public COMHResult GetInterfaceFromGlobal(int dwCookie, COMIUnknown pUnk) {
		// A zero pointer means no interface is bound, so E_UNEXPECTED is returned without calling
		// anything.
		if (ifPtr == 0)
			return new COMHResult(COMHResult.E_UNEXPECTED);

		Coroutine cor = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 5);
		cor.addArg(dwCookie);
		// pUnk's IID picks the interface to hand back, and the empty 4-byte buffer receives the
		// pointer.
		cor.addArg(new GUID(pUnk.IID()).bytes());
		cor.addArg(new byte[4]);

		if (cor.invoke() != 0)
			return COMHResult.CoroutineError();

		COMHResult hr = new COMHResult(cor.answerAsInteger());
		if (!hr.success())
			return hr;

		// pUnk gets its new pointer only on success and is left unchanged on failure.
		pUnk.setIfPtr(cor.intFromParameterAt(3));

		return hr;
	}
	public COMHResult RegisterInterfaceInGlobal(COMIUnknown pUnk, int pdwCookie[]) {
		if (ifPtr == 0)
			return new COMHResult(COMHResult.E_UNEXPECTED);

		// Registration uses method index 3, and the pointer of pUnk is passed cast to int.
		Coroutine cor = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 3);
		cor.addArg((int)pUnk.ifPtr());
		cor.addArg(new GUID(pUnk.IID()).bytes());
		cor.addArg(new byte[4]);

		if (cor.invoke() != 0)
			return COMHResult.CoroutineError();

		COMHResult hr = new COMHResult(cor.answerAsInteger());
		if (!hr.success())
			return hr;

		// pdwCookie needs at least one element and is written only when the call succeeds.
		pdwCookie[0] = cor.intFromParameterAt(3);

		return hr;
	}
	
	public COMHResult RevokeInterfaceFromGlobal(int dwCookie){
		if (ifPtr == 0)
			return new COMHResult(COMHResult.E_UNEXPECTED);

		// Revocation is method index 4 with just the cookie, and its HRESULT is returned
		// unchanged.
		Coroutine cor = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 4);
		cor.addArg(dwCookie);

		if (cor.invoke() != 0)
			return COMHResult.CoroutineError();

		return new COMHResult(cor.answerAsInteger());

	}
	// ----------------------------------------------------------------------

	// Static Methods
	public static COMIGlobalInterfaceTable GetGIT() {
		COMClassObject class_obj = new COMClassObject();

		COMHResult hr = class_obj.CoGetClassObject(new GUID(CLSID()), 1); // CLSCTX_INPROC_SERVER
		if (!hr.success())
			return null;

		COMIGlobalInterfaceTable git = new COMIGlobalInterfaceTable();
		hr = class_obj.CreateInstance(git);
		// The class object is released whether or not CreateInstance succeeded.
		class_obj.Release();
		if (!hr.success())
			return null;

		// The caller owns the returned table and must Release it.
		return git;
	}
	
	public static COMHResult GetInterface(int dwCookie, COMIUnknown pUnk) {
		COMClassObject class_obj = new COMClassObject();

		COMHResult hr = class_obj.CoGetClassObject(new GUID(CLSID()), 1); // CLSCTX_INPROC_SERVER
		if (!hr.success())
			return hr;

		COMIGlobalInterfaceTable git = new COMIGlobalInterfaceTable();
		hr = class_obj.CreateInstance(git);
		class_obj.Release();
		if (!hr.success())
			return hr;
		hr = git.GetInterfaceFromGlobal(dwCookie, pUnk);
		// The temporary table is released whatever hr the call returned.
		git.Release();
		return hr;
	}

	public static COMHResult RegisterInterface(COMIUnknown pUnk, int pdwCookie[]) {
		COMClassObject class_obj = new COMClassObject();

		COMHResult hr = class_obj.CoGetClassObject(new GUID(CLSID()), 1); // CLSCTX_INPROC_SERVER
		if (!hr.success())
			return hr;

		COMIGlobalInterfaceTable git = new COMIGlobalInterfaceTable();
		hr = class_obj.CreateInstance(git);
		class_obj.Release();
		if (!hr.success())
			return hr;
		hr = git.RegisterInterfaceInGlobal(pUnk, pdwCookie);
		git.Release();
		return hr;
	}

	public static COMHResult RevokeInterface(int dwCookie){
		COMClassObject class_obj = new COMClassObject();

		COMHResult hr = class_obj.CoGetClassObject(new GUID(CLSID()), 1); // CLSCTX_INPROC_SERVER
		if (!hr.success())
			return hr;

		COMIGlobalInterfaceTable git = new COMIGlobalInterfaceTable();
		hr = class_obj.CreateInstance(git);
		class_obj.Release();
		if (!hr.success())
			return hr;
		hr = git.RevokeInterfaceFromGlobal(dwCookie);
		git.Release();
		return hr;
	}

}
