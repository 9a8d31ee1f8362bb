/*
 * Wraps a native OLE verb enumerator with the same Coroutine call pattern. Next, Skip, Reset and
 * Clone each invoke one slot on the held interface pointer, turn a failed invoke or a failing
 * HRESULT into a COMException, and read results back from the argument buffers. Next unpacks the
 * returned fixed-size verb records into COMOleVerb objects and resolves each record's name pointer
 * to a Java string.
 */
package com.pelririo;

public class COMIEnumOleVerb extends COMIUnknown
{
	@Override
	public final String IID()
	{
		return unscramble("");
	}
	//STDMETHOD(Next)(ULONG celt,OLEVERB*rgelt,ULONG*pceltFetched);
	public COMOleVerb[] Next(int nCP) throws COMException
	{
		// Non-positive counts return null without calling the enumerator.
		if ( nCP<=0 )
			return null;
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),3);
		co.addArg(nCP);
		// OLEVERB: lVerb, lpszVerbName, fuFlags, grfAttribs
		byte[] aCP = new byte[nCP*16];
		co.addArg(aCP);
		byte[] dFetched = new byte[4];
		co.addArg(dFetched);
		int _co = co.invoke();
		if ( _co!=0 )
		{
			throw COMException.CoroutineInvokeError(co);
		}
		else
		{
			COMHResult hr = new COMHResult(co.answerAsInteger());
			if ( !hr.success() )
			{
				throw new COMException("",hr,null);
			}
			// Position 3 is the fetched-count buffer added last; a count of zero returns null
			// rather than an empty array.
			int nFetched = co.intFromParameterAt(3);
			if ( nFetched<=0 )
			{
				return null;
			}
			COMOleVerb[] aOleVerb = new COMOleVerb[nFetched];
			// Only nFetched records are copied out of the buffer at 16 bytes each, so for 2 verbs
			// 32 bytes are read.
			byte[] aVerbs = co.byteArrayFromParameterAt(2,nFetched*16);
			for ( int i=0 ; i<nFetched ; i++ )
			{
				// Record i starts at byte i*16, with the verb id at +0, the name pointer at +4,
				// the flags at +8 and the attributes at +12, so for i=1 the name pointer is read
				// from byte 20. The name is passed first to match the order of the COMOleVerb
				// constructor's arguments.
				aOleVerb[i] = new COMOleVerb(Coroutine.UnicodeStringFromPtr(Coroutine.getDWORDAtOffset(aVerbs,i*16+4)),
						Coroutine.getDWORDAtOffset(aVerbs,i*16), Coroutine.getDWORDAtOffset(aVerbs,i*16+8), Coroutine.getDWORDAtOffset(aVerbs,i*16+12));
			}
			return aOleVerb;
		}
	}
	//STDMETHOD(Skip)(ULONG celt);
	public void Skip(int cConnections) throws COMException
	{
		// Zero or negative skip counts return without a native call.
		if ( cConnections<=0 )
			return;
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),4);
		co.addArg(cConnections);
		int _co = co.invoke();
		if ( _co!=0 )
		{
			throw COMException.CoroutineInvokeError(co);
		}
		else
		{
			COMHResult hr = new COMHResult(co.answerAsInteger());
			if ( hr.success() )
			{
				return;
			}
			throw new COMException("",hr,null);
		}
	}
	//STDMETHOD(Reset)();
	public void Reset() throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),5);
		int _co = co.invoke();
		if ( _co!=0 )
		{
			throw COMException.CoroutineInvokeError(co);
		}
		else
		{
			COMHResult hr = new COMHResult(co.answerAsInteger());
			if ( hr.success() )
			{
				return;
			}
			throw new COMException("",hr,null);
		}
	}
	//STDMETHOD(Clone)(IEnumOLEVERB**ppEnum);
	public COMIEnumOleVerb Clone() throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),6);
		byte[] _dat = new byte[4];
		co.addArg(_dat);
		int _co = co.invoke();
		if ( _co!=0 )
		{
			throw COMException.CoroutineInvokeError(co);
		}
		else
		{
			COMHResult hr = new COMHResult(co.answerAsInteger());
			if ( !hr.success() )
			{
				throw new COMException("",hr,null);
			}
			int _ptr = co.intFromParameterAt(1);
			COMIEnumOleVerb ifp = new COMIEnumOleVerb();
			ifp.setIfPtr(_ptr);
			return ifp;
		}
	}
	// XOR each character with a repeating five-value key
	private static String unscramble(String s)
	{	char[] c = s.toCharArray();
		for ( int i=0 ; i<c.length ; i++ )
		{
			c[i] ^= (i%5) == 0 ? 0x6f :
					(i%5) == 1 ? 0x25 :
			    		(i%5) == 2 ? 0x51 :
			   				(i%5) == 3 ? 0x09 :
			   					/*4*/0x5e;
		}
		return new String(c);
	}
}
