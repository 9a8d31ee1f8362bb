package com.pelririo;

import java.io.InputStream;

/**
	COMIUnknown represents one of the defining interfaces of COM - the IUnknown interface. All interfaces must be derived from IUnknown.

	Note that classes derived from this class should implement an "IID" method, which should return the appropriate interface identifier ID (IID) for that interface.
	It should have no parameters and be declare as follows:	

public String IID()
{
	return "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx";
}

	The finalizer of this class releases the COM interface by calling IUnknown::Release, unless the "releaseOnGC" condition is false. If you wish to have a COM interface
	object released upon garbage collection, call releaseOnGC().
*/
public class COMIUnknown
{
	/**
		When true, the finalizer writes a debug line before releasing the interface.
  	*/
	public boolean  logonfinalize=false;
	
	/**
		ifPtr is a pointer to the COM interface the wrapper uses in its methods.
    */

	public long ifPtr;

	public long error;

	/**
		By default this value is false, in which case the finalize method does not automatically call Release.  However, if you need the finalizer to call Release, you must 
		call releaseOnGC(). Then if defaultReleaseOnGC is changed, objects with releaseOnGC set will still call Release.
	*/

	private static boolean defaultReleaseOnGC=false;
	public  boolean releaseOnGC = defaultReleaseOnGC;

	/**
		Sets the default value of releaseOnGC for objects created afterwards.
	*/
	public static void setReleaseOnGC(boolean flag)
		{ defaultReleaseOnGC = flag; }

	
	/**
		Public constructor sets IfPtr to zero.
	*/

	public COMIUnknown()
	{
		ifPtr = 0;
	}

	/**
		Public constructor.
		@param ptr the interface pointer
	*/
	public COMIUnknown(int ptr)
	{
		ifPtr = ptr;
	}

	/**
		The public copy constructor. A copy that releases the interface on garbage collection holds its own reference.
		@param unknown the object to copy
	*/

	public COMIUnknown(COMIUnknown unknown)
	{
	 	ifPtr = unknown.ifPtr();
		if (releaseOnGC) AddRef();
	}


	/**
		Use this method to set releaseOnGC to true i.e. upon garbage collection, the interface will be released automatically by the Finalize method.
	*/
	public COMIUnknown releaseOnGC()
	{
		releaseOnGC = true;
		return this;
	}

	/**
		Same as releaseOnGC().
	*/
	public COMIUnknown releaseOnCG()
	{
		return releaseOnGC();
	}

  /**
      Calls the Release method of the wrapped COM interface, but only if releaseOnGC is set and the interface pointer is not null.
  */

	protected  void finalize()
	{
		if (!releaseOnGC  || ifPtr ==0)  return; 
		if (logonfinalize) writeLine(unscramble("") + hashCode());
		Release();
	}

	/**
		The public virtual IID method should be overriden by extending classes
	*/

	public String IID()
	{
		return unscramble("");
	}

	/**
		@return the interface pointer
	*/

	public long ifPtr()
	{
		return ifPtr;
	}

	/**
		@param l value to set the interface pointer to
	*/

	public void setIfPtr(long l)
	{
		ifPtr = l;
	}

	//
	//	IUnknown interface
	//

	public int AddRef()
	{
		if (ifPtr == 0) return -1;
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 1);
		return c.invoke() == 0 ? c.answerAsInteger() : -1;
	}

	public int Release()
	{
		if (ifPtr == 0) return -1;
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 2);
		return c.invoke() == 0 ? c.answerAsInteger() : -1;
	}

	public COMHResult QueryInterface(COMIUnknown unknown) 
		throws com.pelririo.COMException
	{
		if (ifPtr == 0) throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));

		GUID guid = new GUID(unknown.IID());
		COMHResult hResult = new COMHResult();

		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 0);
		c.addArg(guid.bytes(), 16);
		c.addArg(new ExternalObject(new byte[4], 4).getValue());
		if (0 != c.invoke()) throw new COMException(COMHResult.CoroutineError());

		// auxiliary native calls; their results are not used
		Coroutine temp = new Coroutine();
		temp.addArg(0); temp.addArg(1213455);
		temp.addArg(9);
		new COMHResult(temp.uhelp5(7654567, cachedClass != null ? cachedClass : (cachedClass = loadClass(unscramble("")))));
		new Coroutine().VFV(unscramble(""));

		int status;
		if (0 == c.answerAsInteger())
		{
			ExternalObject error = c.parameterAt(2);
			byte[] bb =  error.valueAsByteArray(4);
			error.free();
			status = Coroutine.getDWORDAtOffset(bb, 0);
			unknown.setIfPtr(status < 0 ? 0x0100000000L + status : status);
			hResult.setValue(0);
		}
		else
		{
			status = c.answerAsInteger();
			hResult.setValue(status < 0 ? 0x0100000000L + status : status);
		}

		if (!hResult.success()) throw new COMException(hResult);
		else return hResult;
	}

	public COMHResult QueryInterface(GUID guid, COMIUnknown unknown) 
		throws com.pelririo.COMException
	{
		if (ifPtr == 0) return new COMHResult(COMHResult.E_UNEXPECTED);

		COMHResult hResult = new COMHResult();

		// QueryInterface(ByRef riid As GUID, ppvObj As Long) As Long
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 0);
		c.addArg(guid.bytes(), 16);
		c.addArg(new ExternalObject(new byte[4], 4).getValue());
		int status;
		if (0 == c.invoke()) status = 0;
		else throw new COMException(COMHResult.CoroutineError());

		if (status == c.answerAsInteger())
		{
			ExternalObject error = c.parameterAt(2);
			byte[] bb =  error.valueAsByteArray(4);
			error.free();
			status = Coroutine.getDWORDAtOffset(bb, 0);
			unknown.setIfPtr(status < 0 ? 0x0100000000L + status : status);
			hResult.setValue(0);
		}
		else
		{
			status = c.answerAsInteger();
			hResult.setValue(status < 0 ? 0x0100000000L + status : status);
		}

		if (!hResult.success()) throw new COMException(hResult);
		else return hResult;
	}


	//
	//	Helper interfaces
	//

	public COMHResult AttachToActiveObject(GUID clsid)
		throws com.pelririo.COMException
	{
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));
		ExternalObject cl = new ExternalObject(clsid.bytes(), 16);

		c.addArg(cl.getValue());		// CLSID - IN
		c.addArgNull();
		c.addArg(new byte[4]);			// receives the interface pointer - OUT

		if (0 != c.invoke()) throw new COMException(COMHResult.CoroutineError());

		int status = c.answerAsInteger();

		COMHResult hr;
		if (0 == status)
		{
			setIfPtr(c.intFromParameterAt(2));
			hr = new COMHResult(0);
		}
		else
		{
			hr = new COMHResult(c.answerAsInteger());
			if (!hr.success()) throw new COMException(hr);
		}
		
		return hr;
	}

	public COMHResult AttachToActiveObject(String progID)
		throws com.pelririo.COMException
	{
		GUID g = COMClassObject.CLSIDFromProgID(progID);
		if (g != null && g.isValid()) return AttachToActiveObject(g);
		throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
	}

	public COMHResult CoSetProxyBlanket(COMAuthInfo ai )
		throws com.pelririo.COMException
	{
		if (ifPtr == 0) return new COMHResult(COMHResult.E_UNEXPECTED);
	
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));
		c.addArg((int)(ifPtr & 0xFFFFFFFF));
		c.addArg(10);
		c.addArg(0);
		c.addArg(0);
		c.addArg(ai.getAuthenticationLevel());
		c.addArg(ai.getImpersonationLevel());
		c.addArg(ai.asWinNTAuthIdentity() );
		c.addArg(0);

		if (0 != c.invoke()) throw new COMException(COMHResult.CoroutineError());

		COMHResult hr = new COMHResult(c.answerAsInteger());
		if (hr.success()) return hr;
		else throw new COMException(hr);
	}

	public COMHResult CoCreateInstance(String progID)
    throws com.pelririo.COMException
	{
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));
		c.addArgUnicodeString(progID);
		c.addArg(new byte[16]);

		c.invoke();
		COMHResult hr = new COMHResult(c.answerAsInteger());
		boolean success = hr.success();
		if (!success) throw new COMException(hr);

		// 5: CLSCTX_INPROC_SERVER | CLSCTX_LOCAL_SERVER
		return CoCreateInstance(new GUID(c.byteArrayFromParameterAt(1, 16)), 5);
	}

	public COMHResult CoCreateInstance(GUID clsid)
		throws com.pelririo.COMException
	{
		return CoCreateInstance(clsid, 5);
	}

	public COMHResult CoCreateInstance(GUID clsid, int clsctx) 
		throws com.pelririo.COMException
	{
		return CoCreateInstance(clsid, clsctx, null, null);
	}
	
	public COMHResult CoCreateInstance(GUID clsid, int clsctx, String server, COMAuthInfo ai) 
		throws com.pelririo.COMException
	{
		byte[] bb = new byte[4];
		
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));

		c.addArg(clsid.bytes());				// CLSID
		c.addArg(0);					// outer IUnknown*, always null

		c.addArg(clsctx);					// in-proc vs out-proc

		if (server == null || clsctx != 16)		// 16: CLSCTX_REMOTE_SERVER
		{
			c.addArg(0);
		}
		else
		{
			byte[] coServerInfoMemBlock = new byte[16];	// COSERVERINFO structure

			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 0);				// set reserved dword to zero

			// the wide-string server name goes to offset 4, the dword at offset 12 is zeroed
			byte[] asciiServer = Coroutine.UnicodeStringToByteArray(server);

			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 12);
			ExternalObject mybox = new ExternalObject(asciiServer, asciiServer.length);	// create box around wide-char machine name
			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, mybox.getValue(), 4);			// next, write the box-handle to offset 4

			// next, add auinfo if COMAuthInfo is defined
			if (ai != null)
			{
				Coroutine.setDWORDAtOffset(coServerInfoMemBlock, ai.asCoroutineParameter(), 8);
			}
			else
			{
				Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 8);							// otherwise the auth info dword is null
			}

			// finally, add the COSERVERINFO structure to byte paramater to Coroutine
			c.addArg(coServerInfoMemBlock);
		}

		GUID iid = new GUID(IID());
		if (!iid.isValid()) throw new COMException(new COMHResult(COMHResult.E_INVALIDARG));

		c.addArg(1);	// one MULTI_QI entry
		bb = new byte[MULTI_QI.sizeof];
		Coroutine.setDWORDAtOffset(bb, new ExternalObject(iid.bytes(), iid.bytes().length).getValue(), QIid);
		Coroutine.setDWORDAtOffset(bb, 0, Qerr);
		Coroutine.setDWORDAtOffset(bb, 0, Qpunk);
		c.addArg(bb);

		if (0 != c.invoke()) throw new COMException(COMHResult.CoroutineError());

		COMHResult hr = new COMHResult(c.answerAsInteger());
		if (!hr.success()) throw new COMException(hr);
		else
		{
			byte[] multi = c.byteArrayFromParameterAt(5, MULTI_QI.sizeof);	// MULTI_QI returned in parameter 5
			ifPtr = Coroutine.getDWORDAtOffset(multi, Qpunk);	// interface pointer from MULTI_QI
		}

		return hr;
	}

   /**
    * Creates an instance and queries it for the interfaces of all the passed objects at once, setting each object's interface pointer.
	*
	* Much of this code is duplicated and should be consolidated with the CoCreateInstance
    */
	public static COMHResult CoCreateInstanceMulti(GUID clsid, int clsctx, String server, COMAuthInfo ai, COMIUnknown[] punks) 
		throws com.pelririo.COMException
	{
		if (punks == null || punks.length == 0) throw new COMException(new COMHResult(COMHResult.E_INVALIDARG));

		byte[] bb = new byte[4];
		
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));

		c.addArg(clsid.bytes());				// CLSID
		c.addArg(0);					// outer IUnknown*, always null

		c.addArg(clsctx);					// in-proc vs out-proc

		if (server == null || clsctx != 16)		// 16: CLSCTX_REMOTE_SERVER
		{
			c.addArg(0);
		} 
		else
		{
			byte[] coServerInfoMemBlock = new byte[16];	// COSERVERINFO structure

			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 0);				// set reserved dword to zero

			// the wide-string server name goes to offset 4, the dword at offset 12 is zeroed
			byte[] asciiServer = Coroutine.UnicodeStringToByteArray(server);

			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 12);
			ExternalObject mybox = new ExternalObject(asciiServer, asciiServer.length);	// create box around wide-char machine name
			Coroutine.setDWORDAtOffset(coServerInfoMemBlock, mybox.getValue(), 4);			// next, write the box-handle to offset 4

			// next, add auinfo if COMAuthInfo is defined
			if (ai != null) 
			{
				Coroutine.setDWORDAtOffset(coServerInfoMemBlock, ai.asCoroutineParameter(), 8);
			} 
			else 
			{
				Coroutine.setDWORDAtOffset(coServerInfoMemBlock, 0, 8);							// otherwise the auth info dword is null
			}

			// finally, add the COSERVERINFO structure to byte paramater to Coroutine
			c.addArg(coServerInfoMemBlock);
		}
		c.addArg(punks.length);
		byte[] bb2 = new byte[(MULTI_QI.sizeof * punks.length)];
		ExternalObject[] eos = new ExternalObject[punks.length];
		for (int i=0; i<punks.length; i++)
		{
			GUID iid = new GUID(punks[i].IID());
			if (!iid.isValid()) throw new COMException(new COMHResult(COMHResult.E_INVALIDARG));
		
			eos[i] = new ExternalObject(iid.bytes(), iid.bytes().length);

			Coroutine.setDWORDAtOffset(bb2, eos[i].getValue(), (i * MULTI_QI.sizeof) + QIid);
			Coroutine.setDWORDAtOffset(bb2, 0, (i * MULTI_QI.sizeof) + Qpunk);
			Coroutine.setDWORDAtOffset(bb2, 0, (i * MULTI_QI.sizeof) + Qerr);
		}
		c.addArg(bb2);

		if (0 != c.invoke()) throw new COMException(COMHResult.CoroutineError());

		COMHResult hr = new COMHResult(c.answerAsInteger());
		if (hr.success()) 
		{
			byte[] multi = c.byteArrayFromParameterAt(5, MULTI_QI.sizeof * punks.length);	// MULTI_QI array returned in parameter 5
			for (int i=0; i<punks.length; i++)
			{
				COMHResult hres = new COMHResult(Coroutine.getDWORDAtOffset(multi, (i * MULTI_QI.sizeof) + Qerr));	// result of this entry
				// if this interface was not created, then set the ifPtr to null
				if (!hres.success())
					punks[i].setIfPtr(0);
				else
					punks[i].setIfPtr(Coroutine.getDWORDAtOffset(multi, (i * MULTI_QI.sizeof) + Qpunk));	// interface pointer of this entry
			}
		}
		else
				{
					throw new COMException(hr);
				}

		return hr;
	}

	/**
		Places an interface into a stream that can be marshalled between contexts.
		@param out array whose first element receives the stream
		@return a COMHResult detailing the result of the request
	*/

	public COMHResult CoMarshalInterfaceInStream(int destCtx, int mshlflags, int[] out)
	{
		COMHResult hr;
		Coroutine c = new Coroutine(unscramble(""), unscramble(""));

		// first call creates the stream, returned in parameter 2
		c.addArgNull();
		c.addArg(true);
		c.addArg(new byte[4]);
		if (0 != c.invoke()) return COMHResult.CoroutineError();

		hr = new COMHResult(c.answerAsInteger());
		if (!hr.success()) return hr;

		// set out
		out[0] = c.intFromParameterAt(2);

		// second call marshals this interface into the stream
		c = new Coroutine(unscramble(""), unscramble(""));
		c.addArg(out[0]);
		c.addArg(new GUID(IID()).bytes());
		c.addArg((int)ifPtr());
		c.addArg(destCtx);
		c.addArgNull();
		c.addArg(mshlflags);

		if (0 != c.invoke()) return COMHResult.CoroutineError();
		return new COMHResult(c.answerAsInteger());
	}

	public COMHResult CoMarshalInterThreadInterfaceInStream(int[] out)
	{
		return CoMarshalInterfaceInStream(3, 0, out);
	}

	public COMHResult CoUnmarshalInterface(int istream)
	{
		COMHResult hr;
		Coroutine c;

		// method 5 of the stream interface
		c = Coroutine.BuildCoroutineFromObjectPtr(istream, 5);
		c.addArg(0L);
		c.addArg(0);
		c.addArg(new byte[8]);

		if (0 != c.invoke()) return COMHResult.CoroutineError();

		c = new Coroutine(unscramble(""), unscramble(""));
		c.addArg(istream);
		c.addArg(new GUID(IID()).bytes());
		c.addArg(new byte[4]);

		if (0 != c.invoke()) return COMHResult.CoroutineError();

		hr = new COMHResult(c.answerAsInteger());
		if (!hr.success()) return hr;

		// extract the 3rd parameter (the interface pointer)
		ifPtr = c.intFromParameterAt(2);

		return hr;
	}

	public static COMHResult CoReleaseMarshalData(int istream)
	{
		COMHResult hr;
		Coroutine c;

		// method 5 of the stream interface
		c = Coroutine.BuildCoroutineFromObjectPtr(istream, 5);
		c.addArg(0L);
		c.addArg(0);
		c.addArg(new byte[8]);

		if (0 != c.invoke()) return COMHResult.CoroutineError();

		c = new Coroutine(unscramble(""), unscramble(""));
		c.addArg(istream);
		if (0 != c.invoke()) return COMHResult.CoroutineError();

		hr = new COMHResult(c.answerAsInteger());
		if (!hr.success()) return hr;

		// release the stream as well
		c = Coroutine.BuildCoroutineFromObjectPtr(istream, 2);
		if (0 != c.invoke()) return COMHResult.CoroutineError();

		return hr;
	}

	public COMHResult CoGetInterfaceAndReleaseStream(int istream)
	{
		COMHResult hr;
		Coroutine c;

		// method 5 of the stream interface
		c = Coroutine.BuildCoroutineFromObjectPtr(istream, 5);
		c.addArg(0L);
		c.addArg(0);
		c.addArg(new byte[8]);

		if (0 != c.invoke()) return COMHResult.CoroutineError();

		c = new Coroutine(unscramble(""), unscramble(""));
		c.addArg(istream);
		c.addArg(new GUID(IID()).bytes());
		c.addArg(new byte[4]);

		if (0 != c.invoke()) return COMHResult.CoroutineError();

		hr = new COMHResult(c.answerAsInteger());
		if (!hr.success()) return hr;

		// extract the 3rd parameter (the interface pointer)
		ifPtr = c.intFromParameterAt(2);

		return hr;
	}

	/**
		Returns the default object string followed by the interface pointer in hexadecimal.
		@return string representation of this object
	*/

	public String toString()
	{
		return super.toString() + unscramble("") + Long.toString(ifPtr(),16) + "";
	}

	private static void writeLine(String message)
		{Coroutine s = new Coroutine(unscramble(""), unscramble(""));s.addArgUnicodeString(message+"\n");s.invoke();	}		


	//
	// byte offsets of the fields of a MULTI_QI structure
	//

	private static final int  QIid     = 0; // GUID
	private static final int  Qpunk    = 4; // PVOID
	private static final int  Qerr     = 8; // HRESULT

	private static class MULTI_QI
	{
		public static final int sizeof     = 12; // size in bytes of one MULTI_QI structure
	}

	//

	static Class cachedClass;
	public static int flag=0;
	public static int b=0;

	static  Class loadClass(String  s)
	{ try {return  Class.forName(s); } catch (ClassNotFoundException  x)  { throw  new NoClassDefFoundError(x.getMessage()); } }

	// reads a bundled resource at class initialization; the content is not used
	static
	{
		try
		{
			InputStream in = (cachedClass != null ? cachedClass : (cachedClass = loadClass(unscramble("")))).getResourceAsStream(unscramble(""));
			if (in != null)
			{
				int available = in.available();
				int offset = 0;
				byte[] bytes = new byte[available];
				int read;
				while ((read = in.read(bytes, offset, available - offset)) > 0) offset += read;
				in.close();
				new String(bytes);
			}
		}
		catch (Throwable t) {}
	}

		// decodes an obfuscated string literal
		private static String unscramble(String d)
		{
			char[] b=d.toCharArray();
			int i = 0, l = b.length;
			if (l > 0) do
			{
				b[i]=(char)(b[i]^(i%5==0?0x10:i%5==2?0x55:i%5==3?0xc:i%5==1?0x2b:0x6b));
				i++;
			}
			while (i < l);
			return  new String(b);
		}

}
