/*
 * Wraps a COM dispatch interface for an XML DOM node so Java code can read and change a node
 * through typed methods. Each method fills a COMDispParams with arguments, an empty result
 * COMVariant and a COMExcepInfo, then calls Invoke with a fixed dispatch id and a GET, PUT or
 * METHOD flag. The call goes to this object, or to the AXContainer when one was taken over from
 * the wrapped dispatch. Every call then passes through __J2C_Exception_Handler, which throws on a
 * failed HRESULT, before the result variant is turned into a Java string, boolean, int, variant or
 * a new wrapper around the returned dispatch pointer.
 */
package com.pelririo.msxml;

import com.pelririo.AXContainer;
import com.pelririo.COMDispParams;
import com.pelririo.COMExcepInfo;
import com.pelririo.COMException;
import com.pelririo.COMHResult;
import com.pelririo.COMIDispatch;
import com.pelririo.COMIUnknown;
import com.pelririo.COMVariant;
import com.pelririo.GUID;

/**
 * Holds its interface pointer and optional container in the inherited COMIDispatch state, so every
 * wrapper made from a returned node shares nothing with this one beyond what its constructor
 * copies.
 */
public class IXMLDOMNode extends COMIDispatch
{
	public float _J2C_WIZ_VER() {return 2.54f;};
	/**
	 * Shared by every method below, right after Invoke and before the result variant is read, so a
	 * failed call never reaches the conversion step.
	 */
	void __J2C_Exception_Handler (COMHResult res, COMExcepInfo ext) throws COMException {
		COMException ex;
		// A successful HRESULT returns at once without building an exception, which is the path
		// every normal call takes.
		if (res.success()) return;
		// 0x80020009 is DISP_E_EXCEPTION: the server filled in the exception info
		if (res.getValue() == 0x80020009L) {
			// Only in this case is ext passed on to the exception, and its description text is
			// appended to the message.
			ex = new COMException(decode("") + ext.getDescription(), res, ext);
		} else {
			// Any other failure carries the HRESULT value in base 16 in its message and a null
			// exception info.
			ex = new COMException(decode("") + Integer.toString((int) (res.getValue() < 0 ? 0x100000000L + res.getValue() : res.getValue()), 16), res, null);
		}
		throw ex;
	}
//	COMIDispatch constructors.
	public IXMLDOMNode () {
		// Starts with a zero interface pointer and no container, so any call made before a pointer
		// is set goes to Invoke on that zero pointer.
		setIfPtr (0);
	}
	public IXMLDOMNode (COMIDispatch disp) {
		// Takes over both the pointer and the container, so calls through this wrapper are routed
		// the same way as through disp.
		setIfPtr (disp.ifPtr());
		this.axcontainer = disp.axcontainer;
	}
	public IXMLDOMNode (COMIUnknown unk) {
		// Copies only the pointer; axcontainer keeps its default, so calls go to this object's own
		// Invoke.
		setIfPtr (unk.ifPtr());
	}

//	static fields.
	private static final int  TypeLibVer = 3;
	/**
	 * Together with TypeLibVer gives type library version 3.0, as reported by the two version
	 * getters below.
	 */
	private static final int  TypeLibVer2 = 0;

//	Object Methods.
	public static GUID _TypeLibGUID() {return new GUID(decode(""));};
	/**
	 * Builds a new GUID on every call from a decoded string rather than caching one, so callers
	 * get a separate object each time.
	 */
	public static GUID _TypeGUID() {return new GUID(decode(""));};
	/**
	 * Instance counterparts of the static GUID getters, usable through an object reference.
	 */
	public GUID _TypeLibGUID2() {return new GUID(decode(""));};
	public GUID _TypeGUID2() {return new GUID(decode(""));};
	public static int _TypeLibMajorVersion() {return TypeLibVer;};
	public static int _TypeLibMinorVersion() {return TypeLibVer2;};
	private int asInt (int the_value) {return the_value;}
	private int ifPtrAsInt(COMIUnknown x) {return (int)x.ifPtr();}
	/**
	 * Reads dispatch id 2 as a property; the same pattern of params, empty variant, exception info
	 * and routed Invoke repeats in every accessor below.
	 */
	public String GetnodeName () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		// When axcontainer is set, the call goes through the container's Invoke with the same id,
		// flags and buffers instead of this object's own.
		if (axcontainer == null) COMaRes = this.Invoke(2, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(2, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		// Must run before the result is read, since on failure the variant holds no valid string.
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		// The variant is marked with freeOnGC before the BSTR is read out, whereas the variant
		// getters return the variant itself to the caller.
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Returns the raw result variant unconverted, so the caller decides how to read the value and
	 * owns the variant.
	 */
	public COMVariant GetnodeValue () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(3, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(3, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV;
	}
	/**
	 * Uses dispatch id 3, the same id as GetnodeValue, with the PUT flag instead of GET.
	 */
	public void SetnodeValue (COMVariant nodeValue) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		// Naming the single argument DISPID_PROPERTYPUT is what the IDispatch convention requires
		// for a property put; without it the server would see an unnamed positional argument.
		COMaDp.addName(DISPID_PROPERTYPUT);
		COMaDp.addArg (nodeValue);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(3, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(3, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
	}
	/**
	 * Reads id 4 and converts the variant with asInteger, so the node type comes back as a plain
	 * int.
	 */
	public int GetnodeType () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(4, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(4, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.asInteger();
	}
	/**
	 * Each node getter wraps the returned dispatch in a new IXMLDOMNode built with the
	 * COMIDispatch constructor, so the container of the returned dispatch, not this one, decides
	 * routing.
	 */
	public IXMLDOMNode GetparentNode () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(6, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(6, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Wraps the result of id 7 in an IXMLDOMNodeList rather than a node.
	 */
	public IXMLDOMNodeList GetchildNodes () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(7, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(7, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNodeList((COMaV.asCOMIDispatch()));
	}
	public IXMLDOMNode GetfirstChild () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(8, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(8, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	public IXMLDOMNode GetlastChild () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(9, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(9, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	public IXMLDOMNode GetpreviousSibling () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(10, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(10, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	public IXMLDOMNode GetnextSibling () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(11, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(11, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Unlike the other getters, returns the bare COMIDispatch for id 12 without a typed wrapper.
	 */
	public COMIDispatch Getattributes () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(12, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(12, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return (COMaV.asCOMIDispatch());
	}
	/**
	 * Sends newChild as a variant of type 9 built from its interface pointer cast to int, followed
	 * by refChild as given; the argument order matches the order of addArg calls.
	 */
	public IXMLDOMNode insertBefore (IXMLDOMNode newChild, COMVariant refChild) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addArg (new COMVariant(9, (int)newChild.ifPtr()));
		COMaDp.addArg (refChild);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(13, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(13, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Both nodes are passed by their interface pointers, newChild first and oldChild second, to
	 * method id 14.
	 */
	public IXMLDOMNode replaceChild (IXMLDOMNode newChild, IXMLDOMNode oldChild) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addArg (new COMVariant(9, (int)newChild.ifPtr()));
		COMaDp.addArg (new COMVariant(9, (int)oldChild.ifPtr()));
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(14, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(14, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Passes one node pointer to method id 15 and wraps whatever node the server returns.
	 */
	public IXMLDOMNode removeChild (IXMLDOMNode childNode) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addArg (new COMVariant(9, (int)childNode.ifPtr()));
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(15, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(15, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Same single-pointer argument as removeChild, sent to method id 16.
	 */
	public IXMLDOMNode appendChild (IXMLDOMNode newChild) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addArg (new COMVariant(9, (int)newChild.ifPtr()));
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(16, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(16, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Called with the METHOD flag and no arguments, and the variant is read with asBoolean.
	 */
	public boolean hasChildNodes () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(17, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(17, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.asBoolean();
	}
	/**
	 * Wraps the returned dispatch as an IXMLDOMDocument, the only getter here that builds that
	 * type.
	 */
	public IXMLDOMDocument GetownerDocument () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(18, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(18, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMDocument((COMaV.asCOMIDispatch()));
	}
	public IXMLDOMNode cloneNode (boolean DEEP) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		// The flag is passed as a boolean variant, so the server receives it as its own boolean
		// type rather than an int.
		COMaDp.addArg (new COMVariant(DEEP));
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(19, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(19, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Reads id 21 as a string in the same way as GetnodeName.
	 */
	public String GetnodeTypeString () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(21, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(21, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Id 24 is shared with Settext; this is the GET side.
	 */
	public String Gettext () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(24, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(24, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Writes id 24 as a named property put with one string argument.
	 */
	public void Settext (String p) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addName(DISPID_PROPERTYPUT);
		COMVariant COMaVar0 = null;
		// A one-slot array tracks the only variant this method creates, so it can be found and
		// freed after the call.
		COMVariant COMaVTmp0[] = new COMVariant[1];
		for (int COMai = 0; COMai < 1; COMai++)
			COMaVTmp0[COMai]=null;
		// The null branch adds a fresh variant that is not stored in the array, so only a string
		// built from p is freed below.
		if(p==null){
			// a null string is passed as a null BSTR
			COMaDp.addArg(new COMVariant(8,0));
		} else {
			COMaVTmp0[0] = new COMVariant(p);
			COMaVar0 = COMaVTmp0[0];
			COMaDp.addArg(COMaVar0);
		}
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(24, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(24, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		// Runs only after Invoke and the handler have returned, since the argument must stay alive
		// while the call uses it.
		if (COMaVTmp0[0] != null) COMaVTmp0[0].free();
	}
	/**
	 * Reads id 22 as a boolean.
	 */
	public boolean Getspecified () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(22, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(22, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.asBoolean();
	}
	/**
	 * Reads id 23 and wraps the result as a node.
	 */
	public IXMLDOMNode Getdefinition () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(23, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(23, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Id 25 is shared with SetnodeTypedValue; the variant is returned as is.
	 */
	public COMVariant GetnodeTypedValue () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(25, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(25, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV;
	}
	/**
	 * Passes typedValue straight through as the named PUT argument, without copying or freeing it.
	 */
	public void SetnodeTypedValue (COMVariant typedValue) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addName(DISPID_PROPERTYPUT);
		COMaDp.addArg (typedValue);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(25, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(25, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
	}
	/**
	 * The GET side of id 26 returns a variant, while the setter below takes a String, so the two
	 * sides do not use the same Java type.
	 */
	public COMVariant GetdataType () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(26, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(26, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV;
	}
	/**
	 * Follows the same string-argument pattern as Settext, on id 26.
	 */
	public void SetdataType (String p) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addName(DISPID_PROPERTYPUT);
		COMVariant COMaVar0 = null;
		COMVariant COMaVTmp0[] = new COMVariant[1];
		for (int COMai = 0; COMai < 1; COMai++)
			COMaVTmp0[COMai]=null;
		// A null p becomes a variant of type 8 with value 0 and is not tracked for freeing.
		if(p==null){
			COMaDp.addArg(new COMVariant(8,0));
		} else {
			COMaVTmp0[0] = new COMVariant(p);
			COMaVar0 = COMaVTmp0[0];
			COMaDp.addArg(COMaVar0);
		}
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(26, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(26, defaultLocale, DISPATCH_PROPERTYPUT, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		// Frees only the variant built from a non-null p.
		if (COMaVTmp0[0] != null) COMaVTmp0[0].free();
	}
	/**
	 * Reads id 27 as a string in the same way as the other string getters.
	 */
	public String Getxml () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(27, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(27, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Passes the stylesheet node by pointer to method id 28 and returns the string result.
	 */
	public String transformNode (IXMLDOMNode stylesheet) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		// A null stylesheet fails here with a NullPointerException before any COM call is made.
		COMaDp.addArg (new COMVariant(9, (int)stylesheet.ifPtr()));
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(28, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(28, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * The query string is wrapped like the property-put strings but without a DISPID_PROPERTYPUT
	 * name, since this is a method call on id 29.
	 */
	public IXMLDOMNodeList selectNodes (String queryString) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		// COMaVar0 only aliases the array slot and is added to the params in place of it.
		COMVariant COMaVar0 = null;
		COMVariant COMaVTmp0[] = new COMVariant[1];
		for (int COMai = 0; COMai < 1; COMai++)
			COMaVTmp0[COMai]=null;
		if(queryString==null){
			COMaDp.addArg(new COMVariant(8,0));
		} else {
			COMaVTmp0[0] = new COMVariant(queryString);
			COMaVar0 = COMaVTmp0[0];
			COMaDp.addArg(COMaVar0);
		}
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(29, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(29, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		// The temporary query variant is freed before the result list is wrapped, and only after
		// the call succeeded.
		if (COMaVTmp0[0] != null) COMaVTmp0[0].free();
		return new IXMLDOMNodeList((COMaV.asCOMIDispatch()));
	}
	/**
	 * Same argument handling as selectNodes, on method id 30, but wraps a single node.
	 */
	public IXMLDOMNode selectSingleNode (String queryString) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMVariant COMaVar0 = null;
		COMVariant COMaVTmp0[] = new COMVariant[1];
		for (int COMai = 0; COMai < 1; COMai++)
			COMaVTmp0[COMai]=null;
		if(queryString==null){
			COMaDp.addArg(new COMVariant(8,0));
		} else {
			COMaVTmp0[0] = new COMVariant(queryString);
			COMaVar0 = COMaVTmp0[0];
			COMaDp.addArg(COMaVar0);
		}
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(30, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(30, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		if (COMaVTmp0[0] != null) COMaVTmp0[0].free();
		// The wrapper is built from the result variant after the query string's variant has been
		// freed.
		return new IXMLDOMNode((COMaV.asCOMIDispatch()));
	}
	/**
	 * Reads id 31 as a boolean.
	 */
	public boolean Getparsed () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(31, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(31, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.asBoolean();
	}
	/**
	 * Ids 32, 33 and 34 are read as strings in the same way, one per getter.
	 */
	public String GetnamespaceURI () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(32, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(32, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	public String Getprefix () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(33, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(33, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Reads id 34 as a string.
	 */
	public String GetbaseName () throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(34, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(34, defaultLocale, DISPATCH_PROPERTYGET, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
		return COMaV.freeOnGC().asBSTR();
	}
	/**
	 * Sends a node pointer and a caller-supplied variant to method id 35 and discards any result
	 * value.
	 */
	public void transformNodeToObject (IXMLDOMNode stylesheet, COMVariant outputObject) throws COMException
	{
		COMDispParams COMaDp = new COMDispParams();
		COMVariant COMaV = new COMVariant(0);
		COMaDp.addArg (new COMVariant(9, (int)stylesheet.ifPtr()));
		// outputObject is passed as given, so the caller keeps ownership of it.
		COMaDp.addArg (outputObject);
		COMExcepInfo COMaExc = new COMExcepInfo();
		COMHResult COMaRes = null;
		if (axcontainer == null) COMaRes = this.Invoke(35, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		else COMaRes = ((AXContainer) axcontainer).Invoke(35, defaultLocale, DISPATCH_METHOD, COMaDp, COMaV, COMaExc);
		__J2C_Exception_Handler (COMaRes, COMaExc);  
	}
	// XORs each character with a five-value repeating key
	private static String decode(String key) {
		// Works on a copy of the characters, so the argument string is left unchanged.
		char[] c = key.toCharArray();
		int len = c.length;
		for (int s = 0; s < len; s++) {
			int k;
			// Picks the key by position: for example position 6 gives 6 % 5 = 1 and k = 67, while
			// positions 0 and 5 both use 42.
			switch (s % 5) {
				case 0: k = 42;break;
				case 1: k = 67;break;
				case 2: k = 87;break;
				case 3: k = 114;break;
				default: k = 7;break;
			}
			// Because XOR undoes itself, applying decode twice returns the input; for example 'A'
			// (65) at position 0 becomes 65 ^ 42 = 107.
			c[s] =(char) (c[s] ^ k);
		}
		// The result has the same length as the input, one char out for each char in.
		return new String(c);
	}	
}
