/*
 * Wraps a COM interface in a Java class. The instance holds a raw interface pointer, which it gets
 * from a constructor, from CoCreateInstance or from an already running object. Each method builds
 * a Coroutine from that pointer and a fixed number, pushes its arguments, invokes it and turns the
 * answer into a COMHResult. Strings cross over as BSTRs that exist only for the length of the
 * call. A call throws COMException when the invocation fails or when the returned HRESULT is not a
 * success, so a returned result is always a success.
 */
package CounterPath.YourAssistantPlugin.PluginProxy;

import com.pelririo.COMBSTR;
import com.pelririo.COMException;
import com.pelririo.COMHResult;
import com.pelririo.COMIUnknown;
import com.pelririo.Coroutine;
import com.pelririo.GUID;

public class ICommunicationInitiator extends COMIUnknown
{
	// interface IID
	public String IID() { return "{D7D7FC67-4104-4CBC-9129-70742CB1A246}"; }


	// constructors
	public ICommunicationInitiator() { super.setIfPtr( 0L); }
	/**
	 * Shares the pointer of an interface already obtained, instead of creating a new object.
	 */
	public ICommunicationInitiator( COMIUnknown _unk) { super.setIfPtr( _unk.ifPtr()); }
	public ICommunicationInitiator( int _ifPtr) { super.setIfPtr( _ifPtr); }


	// RAII support
	public COMIUnknown releaseOnGC() { super.releaseOnGC(); return this; }


	// version Java2COM was used with
	public float _J2C_WIZ_VER() { return 9.0f; }


	// inline functions
	private void CoTaskMemFree( int _target)
	{
		Coroutine co = new Coroutine( "ole32", "CoTaskMemFree");
		co.addArg( _target);
		co.invoke();
	}
	
	private void copyarray( byte[] _target, byte[] _source, int _nbytes)
	{
		System.arraycopy( _source, 0, _target, 0, _nbytes);
	}
	

	// co-class support
	static public GUID _CLSID = new GUID( "{9DD7B998-9FF4-4629-BC43-53DFBF901E66}");

	/**
	 * Both casings of the creation methods behave the same. Each returns this so creation can be
	 * chained, and the no-argument forms use the class id below.
	 */
	public ICommunicationInitiator CreateInstance() throws COMException { super.CoCreateInstance( _CLSID); return this; }
	public ICommunicationInitiator CreateInstance( GUID _guid) throws COMException { super.CoCreateInstance( _guid); return this; }
	public ICommunicationInitiator CreateInstance( String _progid) throws COMException { super.CoCreateInstance( _progid); return this; }
	
	public ICommunicationInitiator createInstance() throws COMException { super.CoCreateInstance( _CLSID); return this; }
	public ICommunicationInitiator createInstance( GUID _guid) throws COMException { super.CoCreateInstance( _guid); return this; }
	public ICommunicationInitiator createInstance( String _progid) throws COMException { super.CoCreateInstance( _progid); return this; }

	/**
	 * Binds to an instance already running under the class id rather than starting a new one.
	 */
	public ICommunicationInitiator attachToActiveObject() throws COMException { super.AttachToActiveObject( _CLSID); return this; }
	

	// methods
	public COMHResult Dial( /*[in]*/ String _number) throws COMException
	{
		// The Coroutine is bound to this instance's current pointer, so the instance must be
		// created or attached first.
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 7);
		COMBSTR _number_bstr = null;
		// A null number is passed as a zero pointer rather than as a BSTR.
		if( _number != null)
		{
			_number_bstr = new COMBSTR( _number);
			co.addArg( _number_bstr.asCoroutineParameter());
		}
		else 
			co.addArg( 0);
		boolean _failed_ = co.invoke() != 0;
		// The BSTR is freed before either failure check, so it is released on the success path and
		// on both error paths.
		if( _number != null) _number_bstr.free();
		// A nonzero result from invoke means the call could not be made at all. This is reported
		// apart from an HRESULT returned by the object.
		if( _failed_) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		return _hr_;
	}
	
	/**
	 * Follows the same pattern as Dial and differs only in the number given to the Coroutine; the
	 * video and custom variants differ the same way.
	 */
	public COMHResult InviteToWebCollab( /*[in]*/ String _email) throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 8);
		COMBSTR _email_bstr = null;
		if( _email != null)
		{
			_email_bstr = new COMBSTR( _email);
			co.addArg( _email_bstr.asCoroutineParameter());
		}
		else 
			co.addArg( 0);
		boolean _failed_ = co.invoke() != 0;
		if( _email != null) _email_bstr.free();
		if( _failed_) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		return _hr_;
	}
	
	public COMHResult InviteToVideoCollab( /*[in]*/ String _email) throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 9);
		COMBSTR _email_bstr = null;
		if( _email != null)
		{
			_email_bstr = new COMBSTR( _email);
			co.addArg( _email_bstr.asCoroutineParameter());
		}
		else 
			co.addArg( 0);
		boolean _failed_ = co.invoke() != 0;
		if( _email != null) _email_bstr.free();
		if( _failed_) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		return _hr_;
	}
	
	public COMHResult InviteToCustomCollab( /*[in]*/ String _email) throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 10);
		COMBSTR _email_bstr = null;
		if( _email != null)
		{
			_email_bstr = new COMBSTR( _email);
			co.addArg( _email_bstr.asCoroutineParameter());
		}
		else 
			co.addArg( 0);
		boolean _failed_ = co.invoke() != 0;
		if( _email != null) _email_bstr.free();
		if( _failed_) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		return _hr_;
	}
	
	public COMHResult LaunchYA() throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 11);
		if( co.invoke() != 0) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		return _hr_;
	}
	
	public boolean IsYARunning() throws COMException
	{
		Coroutine co = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 12);
		// Reserves a buffer for the output value, which the object fills in during the call.
		co.addArgBuffer( 16);
		if( co.invoke() != 0) throw new COMException( COMHResult.CoroutineError());
		COMHResult _hr_ = new COMHResult( co.answerAsInteger());
		if( ! _hr_.success()) throw new COMException( _hr_);
		// Reads back the value written to parameter position 1; any nonzero value is reported as
		// true.
		if( co.intFromParameterAt( 1) != 0)
			return true;
		return false;
	}
	


}
