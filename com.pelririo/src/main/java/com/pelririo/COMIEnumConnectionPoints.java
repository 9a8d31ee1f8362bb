/*
 * Wraps a native connection-point enumerator and calls its methods through numbered slots on the
 * interface pointer inherited from COMIUnknown. Each method builds a Coroutine for its slot,
 * appends arguments in order and invokes it. It then checks two outcomes in turn: a nonzero invoke
 * result becomes a Coroutine error, and a failing HRESULT becomes a COMException. Next and Clone
 * read their outputs back from the argument buffers after the call and wrap each returned pointer
 * in a new Java wrapper object.
 */
package com.pelririo;

public class COMIEnumConnectionPoints extends COMIUnknown
{
	@Override
	public final String IID()
	{
		return unscramble("");
	}
	//STDMETHOD(Next)(ULONG cConnections,IConnectionPoint**ppCP,ULONG*pcFetched);
	public COMIConnectionPoint[] Next(int nCP) throws COMException
	{
		// A count of zero or less skips the native call and yields null, the same result as when
		// nothing is fetched.
		if ( nCP<=0 )
			return null;
		// Slot 3 is the first entry after the three IUnknown methods; arguments are later read
		// back by their 1-based position, so nCP is 1, the pointer buffer 2 and the fetched count
		// 3.
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),3);
		co.addArg(nCP);
		// Each returned interface pointer takes four bytes, so a request for 3 reserves 12 bytes.
		byte[] aCP = new byte[nCP*4];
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
			int nFetched = co.intFromParameterAt(3);
			if ( nFetched<=0 )
			{
				return null;
			}
			COMIConnectionPoint[] aConnectionPoint = new COMIConnectionPoint[nFetched];
			// Only the first nFetched pointers are read, because the enumerator can return fewer
			// than were requested.
			int oIC[] = co.intArrayFromParameterAt(2,nFetched);
			for ( int i=0 ; i<nFetched ; i++ )
			{
				aConnectionPoint[i] = new COMIConnectionPoint();
				aConnectionPoint[i].setIfPtr(oIC[i]);
			}
			return aConnectionPoint;
		}
	}
	//STDMETHOD(Skip)(ULONG cConnections);
	public void Skip(int cConnections) throws COMException
	{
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
	//STDMETHOD(Clone)(IEnumConnectionPoints**ppEnum);
	public COMIEnumConnectionPoints Clone() throws COMException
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
			// The new enumerator's pointer comes from the single output argument at position 1.
			int _ptr = co.intFromParameterAt(1);
			COMIEnumConnectionPoints ifp = new COMIEnumConnectionPoints();
			ifp.setIfPtr(_ptr);
			return ifp;
		}
	}
	// XOR each character with a repeating five-value key
	private static String unscramble(String s)
	{	char[] c = s.toCharArray();
		for ( int i=0 ; i<c.length ; i++ )
		{
			c[i] ^= (i%5) == 0 ? 0x75 :
					(i%5) == 1 ? 0x6b :
			    		(i%5) == 2 ? 0x4c :
			   				(i%5) == 3 ? 0x61 :
			   					/*4*/0x25;
		}
		return new String(c);
	}
}
