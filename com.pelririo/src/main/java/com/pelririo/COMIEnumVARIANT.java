/*
 * Wraps a native VARIANT enumerator, passing each VARIANT as a 16-byte body copied between
 * COMVariant objects and one contiguous argument buffer. These methods return the HRESULT instead
 * of a wrapper. Next hands a failing result back to the caller, while Skip, Reset and Clone throw
 * on failure and return the result on success. Clone yields only the raw interface pointer,
 * through its array argument.
 */
package com.pelririo;

public class COMIEnumVARIANT extends COMIUnknown
{
	@Override
	public String IID()
	{
		return unscramble("");
	}
	public COMIEnumVARIANT()
	{
		// The no-argument form starts with a zero interface pointer until one is set.
		setIfPtr(0L);
	}
	public COMIEnumVARIANT(COMIUnknown unknown)
	{
		super(unknown);
	}
	//STDMETHOD(Next)(ULONG celt, VARIANT *pvar, ULONG *pceltFetched);
	public COMHResult Next(int celt, COMVariant[] pvar, int[] pceltFetched) throws COMException
	{	Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);
		co.addArg(celt);
		// The buffer is sized from pvar, not celt. Every entry must be non-null with a body of at
		// least 16 bytes, or the copy throws.
		byte[] vars = new byte[pvar.length*16];
		byte[] vvar;
		for ( int i=0 ; i<pvar.length ; i++ )
		{	vvar = pvar[i].body();
			System.arraycopy(vvar, 0, vars, i*16, 16);
		}
		co.addArg(vars);
		co.addArgBuffer(4);
		if ( 0 != co.invoke() )
			throw new COMException(COMHResult.CoroutineError());
		// The fetched count is stored before the HRESULT check, so pceltFetched[0] is set even
		// when Next returns a failing result.
		pceltFetched[0] = co.intFromParameterAt(3);
		COMHResult hr = new COMHResult(co.answerAsInteger());
		if ( !hr.success() )
			return hr;
		// All pvar.length slots are written back, including those past the fetched count, which
		// receive whatever the buffer holds there.
		vars = co.byteArrayFromParameterAt(2,pvar.length*16);
		for ( int i=0 ; i<pvar.length ; i++ )
		{	vvar = new byte[16];
			System.arraycopy(vars, i*16, vvar, 0, 16);
			pvar[i].setBody(vvar);
		}
		return hr;
	}
	//STDMETHOD(Skip)(ULONG celt);
	public COMHResult Skip(int celt) throws COMException
	{	Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);
		co.addArg(celt);
		if ( 0 != co.invoke() )
			throw new COMException(COMHResult.CoroutineError());
		COMHResult hr = new COMHResult(co.answerAsInteger());
		if ( !hr.success() )
			throw new COMException(hr);
		return hr;
	}
	//STDMETHOD(Reset)();
	public COMHResult Reset() throws COMException
	{	Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
		if ( 0 != co.invoke() )
			throw new COMException(COMHResult.CoroutineError());
		COMHResult hr = new COMHResult(co.answerAsInteger());
		if ( !hr.success() )
			throw new COMException(hr);
		return hr;
	}
	//STDMETHOD(Clone)(IEnumVARIANT **ppenum);
	public COMHResult Clone(int[] ppenum) throws COMException
	{	Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
		co.addArgBuffer(4);
		if ( 0 != co.invoke() )
			throw new COMException(COMHResult.CoroutineError());
		// ppenum[0] receives the pointer before the HRESULT is checked, so it is written even when
		// the call then throws.
		ppenum[0] = co.intFromParameterAt(1);
		COMHResult hr = new COMHResult(co.answerAsInteger());
		if ( !hr.success() )
			throw new COMException(hr);
		return hr;
	}
	// XOR each character with a repeating five-value key
	private static String unscramble(String s)
	{	char[] c = s.toCharArray();
		for ( int i=0 ; i<c.length ; i++ )
		{
			c[i] ^= (i%5) == 0 ? 0x7d :
					(i%5) == 1 ? 0x2e :
			    		(i%5) == 2 ? 0x68 :
			   				(i%5) == 3 ? 0x4b :
			   					/*4*/0x20;
		}
		return new String(c);
	}
}
