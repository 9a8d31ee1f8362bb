/*
 * Wraps a COM dispatch interface for a node list and exposes its members as Java calls. Each
 * accessor packs its arguments into COMDispParams and invokes a fixed dispatch id. It calls
 * directly, or through the AXContainer when one is attached or legacyErrors is set. It then passes
 * the HRESULT and exception info to handleException and converts the result variant to a Java
 * type. Item and next-node results are wrapped as IXMLDOMNode, and the length comes back as an
 * int.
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
import com.pelririo.ExternalObject;
import com.pelririo.GUID;

public class IXMLDOMNodeList extends COMIDispatch {
 /**
  * Static, so it is shared by all instances: setting it true sends every call through axcontainer
  * and stops Getitem from passing its index.
  */
 public static boolean legacyErrors = false;
 public static boolean c = false;

 public float _J2C_WIZ_VER() {
 return 2.54f;
 }
 /**
  * In the default mode, success returns quietly. A DISP_E_EXCEPTION result throws with the
  * description from the exception info, and any other failure throws with the HRESULT value in the
  * message.
  */
 void handleException(COMHResult result, COMExcepInfo einfo) throws COMException {
 COMException exc;
 if (!legacyErrors) {
 if (result.success()) {
 return;
 }
 // DISP_E_EXCEPTION: the description is in the exception info
 if (result.getValue() == 0x80020009L) {
 exc = new COMException(decode("") + einfo.getDescription(),result,einfo);
 throw exc;
 }
 }
 else if (!(result.success())) {
 exc = new COMException(decode("") + einfo.getDescription(),result,einfo);
 }
 exc = new COMException((decode(""))+Integer.toString((int) ((result.getValue()<0) ? result.getValue() + 0x100000000L : result.getValue()),16),result,null);
 throw exc;
 }
 public IXMLDOMNodeList() {
 setIfPtr(0L);
 }
 public IXMLDOMNodeList(COMIUnknown comObj2691) {
 setIfPtr(comObj2691.ifPtr());
 }
 /**
  * Copies the source's container, so calls through this wrapper are routed the same way as through
  * the source.
  */
 public IXMLDOMNodeList(COMIDispatch comObj2691) {
 setIfPtr(comObj2691.ifPtr());
 axcontainer=comObj2691.axcontainer;
 }
 public static GUID _TypeLibGUID() {
 return new GUID(decode(""));
 }
 public static int _TypeLibMajorVersion() {
 return 3;
 }
 public static int _TypeLibMinorVersion() {
 return 0;
 }
 public static GUID _TypeGUID() {
 return new GUID(decode(""));
 }
 public GUID _TypeLibGUID2() {
 return new GUID(decode(""));
 }
 public GUID _TypeGUID2() {
 return new GUID(decode(""));
 }
 private int identity(int tmp) {
 return tmp;
 }
 private int pointerOf(COMIUnknown tmp) {
 return (int) tmp.ifPtr();
 }
 /**
  * Dispatch id 0 is the standard default member; the index argument is added only when
  * legacyErrors is false.
  */
 public IXMLDOMNode Getitem(int pindexa) throws COMException {
 COMHResult hr;
 COMDispParams tmpParams=new COMDispParams();
 COMVariant v=new COMVariant(0);
 ExternalObject[] mems = new ExternalObject[1];
 for (int cnt=0; (cnt < 1); cnt++) {
 mems[cnt]=null;
 }
 if (!(legacyErrors)) {
 tmpParams.addArg(new COMVariant(pindexa));
 }
 COMExcepInfo excep=new COMExcepInfo();
 if (!(legacyErrors) && axcontainer==null) {
 hr=Invoke(0,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 } else {
 hr=((AXContainer) axcontainer).Invoke(0,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 }
 handleException(hr,excep);
 return new IXMLDOMNode(v.asCOMIDispatch());
 }
 public int Getlength() throws COMException {
 COMHResult hr;
 COMDispParams tmpParams=new COMDispParams();
 COMVariant v=new COMVariant(0);
 COMExcepInfo excep=new COMExcepInfo();
 if (!(legacyErrors) && axcontainer==null) {
 hr=Invoke(74,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 } else {
 hr=((AXContainer) axcontainer).Invoke(74,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 }
 handleException(hr,excep);
 return v.asInteger();
 }
 public IXMLDOMNode nextNode() throws COMException {
 COMHResult hr;
 COMDispParams tmpParams=new COMDispParams();
 COMVariant v=new COMVariant(0);
 COMExcepInfo excep=new COMExcepInfo();
 if (!(legacyErrors) && axcontainer==null) {
 // Dispatch id 76 is invoked as a method rather than a property get, with no arguments.
 hr=Invoke(76,defaultLocale,DISPATCH_METHOD,tmpParams,v,excep);
 } else {
 hr=((AXContainer) axcontainer).Invoke(76,defaultLocale,DISPATCH_METHOD,tmpParams,v,excep);
 }
 handleException(hr,excep);
 return new IXMLDOMNode(v.asCOMIDispatch());
 }
 public void reset() throws COMException {
 COMHResult hr;
 COMDispParams tmpParams=new COMDispParams();
 COMVariant v=new COMVariant(0);
 COMExcepInfo excep=new COMExcepInfo();
 if (!(legacyErrors) && axcontainer==null) {
 hr=Invoke(77,defaultLocale,DISPATCH_METHOD,tmpParams,v,excep);
 } else {
 hr=((AXContainer) axcontainer).Invoke(77,defaultLocale,DISPATCH_METHOD,tmpParams,v,excep);
 }
 handleException(hr,excep);
 }
 public COMIUnknown Get_newEnum() throws COMException {
 COMHResult hr;
 COMDispParams tmpParams=new COMDispParams();
 COMVariant v=new COMVariant(0);
 COMExcepInfo excep=new COMExcepInfo();
 if (!(legacyErrors) && axcontainer==null) {
 // Dispatch id -4 is the standard enumerator member; it is returned as a plain COMIUnknown rather
 // than a typed wrapper.
 hr=Invoke(-4,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 } else {
 hr=((AXContainer) axcontainer).Invoke(-4,defaultLocale,DISPATCH_PROPERTYGET,tmpParams,v,excep);
 }
 handleException(hr,excep);
 return v.asCOMIUnknown();
 }
 // XOR-decodes an obfuscated string literal
 private static String decode(String s) {
 	char[] c = s.toCharArray(); int l = c.length; int i = 0;
 	// Each character is XORed with a key chosen by its position modulo 5, so applying the method
 	// twice restores the input.
 	if (l > 0) do { c[i]^=((i%5==0) ? 37:(i%5==1) ? 17:(i%5==2) ? 1:(i%5==3) ? 52:117); } while (++i < l);
 	return new String(c);
 }

}
