/*
 * Serves a Java object to COM as an IDispatch. BuildStdDispatch assembles a native vtable of seven
 * standard entries followed by the interface's own methods, and records the type-info pointer, the
 * COMDispatch2VTable that maps DISPIDs, and a COMStdUnknown. Invoke maps the DISPID, decodes the
 * DISPPARAMS variants into Integer arguments, calls the Java method reflectively, turns any error
 * info left on the thread into DISP_E_EXCEPTION, and writes the result variant. AddRef_Impl and
 * Release_Impl keep the reference count and run the private data's OnCreate and OnFinalRelease
 * hooks at the first and last reference. The static *_FromInt, *_FromPtr and *_ToPtr helpers
 * convert between Java values and raw 32-bit COM values or pointers.
 */
package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

public class COMStdDispatch extends JCallback
{
  public static boolean TRACEON = false;

  public static void Trace(String m) { OutputDebugString(m); }

  public static void SetTrace(boolean t) { TRACEON = t; };
  
  /**
   * These match the wFlags bits of IDispatch::Invoke and combine, so 3 means method or property
   * get.
   */
  public static int INVOKE_FUNC = 1;
  public static int INVOKE_PROPERTYGET = 2;
  public static int INVOKE_PROPERTYPUT = 4;
  public static int INVOKE_PROPERTYPUTREF = 8;
  
  /**
   * Names of no-argument methods that AddRef_Impl and Release_Impl look up on the private data.
   */
  public static String OnFinalRelease = unscramble("");
  public static String OnCreate = unscramble("");
  
  /**
   * Set by BuildStdDispatch; Invoke asks it for the vtable offset, types and Java method of each
   * DISPID.
   */
  private COMDispatch2VTable dispatchTable;
  /**
   * Null until BuildStdDispatch succeeds and again after the final release; isValidCOMObject and
   * asNativePtr depend on it.
   */
  private COMVTable vtable;
  /**
   * ifPtr is the type-info pointer GetTypeInfo hands out and the final release lets go; 0 makes
   * Invoke answer DISP_E_MEMBERNOTFOUND.
   */
  private int ifPtr, refCount;
  private GUID guid = null;

  /**
   * The two interface ids QueryInterface_Impl accepts in addition to guid.
   */
  static GUID IDspGUID = new GUID(unscramble(""));
  static GUID IUnkGUID = new GUID(unscramble(""));
  /**
   * Its native pointer is the first argument of every Java method Invoke calls, and the final
   * release releases it.
   */
  private COMStdUnknown stdUnknown;

  public int refCount()    { return refCount; }

  public COMVTable vtable() { return vtable; }

  public COMStdDispatch() 
  {
    super();
    refCount = 0;
    vtable = null;
    ifPtr = 0;
    // The callbacks below all start from getThis(), so the instance registers itself here.
    setThis(this);
  }

  public COMStdDispatch(GUID _guid) 
  {
    this();
    setThis(this);
    // guid is a further interface id that QueryInterface_Impl accepts.
    guid = _guid;
  }

  // IUnknown

  public int QueryInterface_Impl(int thisPtr, int iid, int inout)
  {
    int error;
    // Reads the 16-byte IID at iid. For an accepted IID, writes thisPtr into *inout and adds a
    // reference; otherwise writes 0 and returns E_NOINTERFACE. Every accepted IID yields the same
    // pointer.
    COMStdDispatch me = (COMStdDispatch) getThis();

    byte [] iid_bytes = Coroutine.byteArrayFromPtr(iid, 16);
    GUID riid = new GUID(iid_bytes);

    Trace(unscramble("") + thisPtr + unscramble("") + riid);

    error = 0;

    if ((riid.isEqual(IDspGUID) || riid.isEqual(IUnkGUID) ||
		(me != null && me.guid != null && me.guid.isEqual(riid)))) {

      Coroutine memPtrBuilder = new Coroutine();
      memPtrBuilder.intAtPut(inout, thisPtr);
      // COM requires a returned interface to carry a reference, which the caller later releases.
      this.AddRef_Impl(thisPtr);

      error = 0;
    }
    else {

      Trace(unscramble("") + thisPtr + unscramble("") + riid);
      
      Coroutine memPtrBuilder = new Coroutine();
      memPtrBuilder.intAtPut(inout, 0);

      error = 0x80004002; // E_NOINTERFACE
    }

    return error;
  }

  /**
   * thisPtr is not used by the implementations, so Java callers pass 0.
   */
  public int AddRef()             { return this.AddRef_Impl(0); }

  // ---

  public int Release()       { return this.Release_Impl(0); }

  public int AddRef_Impl(int thisPtr) 
  { 
    int error;
    COMStdDispatch me = (COMStdDispatch) getThis();

    Object callee = getPrivateData();

    me.refCount++;
    
    Trace(unscramble("") + 
          me.refCount);

    // Only the first reference runs OnCreate. getDeclaredMethod sees methods declared on the
    // private data's own class, not inherited ones. A missing hook or one that throws is ignored.
    if (me.refCount == 1) { // first call to addref
      // now reflect over the private data until you find OnCreate and invoke it
      try {
	Class [] classes = new Class[0];
        Method meth = callee.getClass().getDeclaredMethod( OnCreate, classes );
	meth.invoke( callee );

      } catch (Exception e) { }
    }
    error = me.refCount;

    return error;
  }

  // ---

  public int Release_Impl(int thisPtr)
  {
    int error;
    COMStdDispatch me = (COMStdDispatch) getThis();

    Object callee = getPrivateData();

    me.refCount--;
    
    Trace(unscramble("") + 
          me.refCount);
    
    // At the last reference, the method releases the type info and the COMStdUnknown, frees the
    // native vtable and clears getThis(). Only then does it run OnFinalRelease on the private data
    // captured at the start. After this, isValidCOMObject is false.
    if (me.refCount == 0) { // final call to release
      // release the type info reference, if the object was built with one
      if (me.ifPtr != 0)
        this.releasePtr(me.ifPtr);

      int stdRef = me.stdUnknown.Release_Impl(0);
      Trace(unscramble("") + stdRef);

      me.vtable.freeNativeVTable();
      me.vtable = null;
      setThis(null);
      // now reflect over the private data until you find OnFinalRelease and invoke it
      try {
	Class [] classes = new Class[0];
	Method meth = callee.getClass().getDeclaredMethod( OnFinalRelease, classes );
	meth.invoke( callee );

      } catch (Exception e) { }
      return 0;
    }
    error = me.refCount;
    
    return error;
  }

  // IDispatch

  public int GetTypeInfoCount(int thisPtr, int pctinfo)
  {
    int error;
    COMStdDispatch me = (COMStdDispatch) getThis();

    // one type info is available
    Coroutine memPtrBuilder = new Coroutine();
    // Reports one type info, the one GetTypeInfo returns for index 0.
    memPtrBuilder.intAtPut(pctinfo, 1);
      
    error = 0;
    
    return error;
  }

  // ---

  public int GetTypeInfo(int thisPtr,
                         int tinfo,
                         int lcid,
                         int pptinfo)
  {
    int error;
    COMStdDispatch me = (COMStdDispatch) getThis();

    // Only index 0 exists; any other index gets DISP_E_BADINDEX.
    if (tinfo != 0) {
      /* for the time being there is only a single type */
      error = 0x8002000B; // DISP_E_BADINDEX
    }
    else {
      /* hand out the type info with an extra reference */
      addRefPtr(me.ifPtr);

      /* now overwrite the pptinfo */
      Coroutine memPtrBuilder = new Coroutine();
      memPtrBuilder.intAtPut(pptinfo, me.ifPtr);

      error = 0;
    }
    return error;
  }

  // ---

  public int GetIDsOfNames(int thisPtr,
                           int riid,
                           int rgszNames,
                           int cNames,
                           int lcid,
                           int rgDispId) 
  {
    int error;
    COMStdDispatch me;

    GUID guidNULL = new GUID(unscramble(""));
    byte [] riid_bytes = Coroutine.byteArrayFromPtr(riid, 16);
    GUID guid_riid = new GUID(riid_bytes);
    // Any riid other than the GUID built above is refused with DISP_E_UNKNOWNINTERFACE.
    if (!guid_riid.isEqual(guidNULL)) {
      error = 0x80020001; // DISP_E_UNKNOWNINTERFACE
      return error;
    }

    me = (COMStdDispatch) getThis();

    /* build coroutine */
    Coroutine mybuilder = new Coroutine
	(unscramble(""), unscramble(""));
    // The type-info pointer comes first, then the names, count and output array, so the DISPIDs
    // land straight in the caller's rgDispId. lcid is not passed on.
    mybuilder.addArg(me.ifPtr); /* this */
    mybuilder.addArg(rgszNames);
    mybuilder.addArg(cNames);
    mybuilder.addArg(rgDispId);
    /* invoke coroutine */
    if (mybuilder.invoke() != 0) {
      // A call that could not be made gets the fixed code 0x80770001; otherwise the callee's
      // HRESULT is returned as is.
      error = 0x80770001;
    }
    else {
      error = mybuilder.answerAsInteger();
    }

    return error;
  }

  private int addInvokeArgs(Coroutine builder, int dispParams, int [] paramTS, int wFlags) 
  {
    // Pushes each argument onto builder for a call through the native vtable. DISPPARAMS holds
    // rgvarg at +0, the named-argument ids at +4, cArgs at +8 and cNamedArgs at +12. rgvarg stores
    // the last argument first, so with cArgs 3, offset 0 reads the variant 32 bytes in.
    try {
      int rgvarg = builder.intAt(dispParams);
      int cArgs = builder.intAt(dispParams+8);
      int cNamedArgs = builder.intAt(dispParams+12);
      for (int offset = 0 ; offset < cArgs ; offset++) {
        int cargs_lessone = cArgs - offset - 1;
        int param_offset = 16 * cargs_lessone; // vartype | reserved=3
        int byteindex = rgvarg + param_offset;
        // A VARIANT keeps its type in the low 16 bits of the first dword and its value at +8.
        int vartype = builder.intAt(byteindex) & 0xFFFF;
        // the parameter types only decide whether the argument is passed as VT_VARIANT
        if (paramTS != null && paramTS.length == cArgs && paramTS[offset] == 12 /* VT_VARIANT */) {
          if ((vartype & 0x4000) > 0) { // VT_BYREF
            vartype = vartype & ~0x4000;
            if (vartype == 12) {
              // means we pass through the inner variant
              int userPtr = builder.intAt(byteindex+8);
              COMVariant v = COMVariant.newFromPtr(userPtr);
              byte [] body = v.body();
              builder.addArgByValue(body, 16);
            }
          }
          else {
            // => the variant itself by value
            byte [] body = Coroutine.byteArrayFromPtr(byteindex, 16);
            builder.addArgByValue(body, 16);
          }
          continue;
        }
        // normal type encountered
        switch (vartype) {
        case COMVariant.VT_EMPTY:
          builder.addArg(0);
          break;
        case COMVariant.VT_I4:
        case COMVariant.VT_R4:
        case COMVariant.VT_BSTR:
        case COMVariant.VT_DISPATCH:
        case COMVariant.VT_UNKNOWN:
          int myRaw = builder.intAt(byteindex+8);
          builder.addArg(myRaw); 
          break;
        case COMVariant.VT_BOOL:
          int myNonNil = builder.intAt(byteindex+8);
          // VT_BOOL is normalised, so VARIANT_TRUE (-1) becomes 1.
          builder.addArg((myNonNil == 0) ? 0 : 1);
          break;
        case COMVariant.VT_I2:
          /* we need the lowest word */
          int a = builder.intAt(byteindex+8) & 0x0000FFFF;
          builder.addArg(a);
          break;
        case 26: // VT_PTR
          int ptr = builder.intAt(byteindex+8);
          builder.addArg(ptr);
          break;
        default:
          // Arrays and by-reference values pass their pointer; other types pass 0.
          if ((vartype & 0x2000) > 0) { // VT_ARRAY
            builder.addArg(builder.intAt(byteindex+8));
          }
          else if ((vartype & 0x4000) > 0) { // VT_BYREF
            builder.addArg(builder.intAt(byteindex+8));
          }
          else {
            builder.addArg(0);
          }
        }
      }
      // a single named argument that is DISPID_PROPERTYPUT gets an extra marker argument
      if (cArgs == 1 && cNamedArgs == 1) {
        int namedDispId = builder.intAt(builder.intAt(dispParams+4));
        if (namedDispId == -3) {
          builder.addArg(2074865394);
        }
      }

      return 0;
    }
    catch (NullPointerException whatever) { return 0x80004005; }
    catch (Exception whatever) { return 0x80004005; }
  }

	// ---
  public void addByValue(Vector args, byte [] value, int length)
  {
    // Pads to a multiple of 4 with zeros and appends one Integer per dword. For example, 16 bytes
    // give 4 Integers and 6 bytes, padded to 8, give 2.
    int rem = length % 4;
    // align to 4 bytes for building up dwords
    int align = (rem == 0) ? length : (length + (4 - (length % 4)));
    byte [] av = new byte[align];

    {
      for (int i = 0 ; i < align ; i++) {
        if (i < length) av[i] = value[i];
	else
	  av[i] = 0; // align to zero bits
      }
    }
    for (int i = 0 ; i < av.length / 4 ; i++) {
      int dw = Coroutine.getDWORDAtOffset(av, i * 4);
      args.addElement(new Integer(dw));
    }
  }
	
  /*
   * builds the argument array for the java call; slot 0 is left for the caller
   */
  private Object [] buildArgs(int dispParams, int [] paramTS, int wFlags) 
  {
    // Decodes the arguments like addInvokeArgs, but into Integers for a reflective call. A variant
    // passed by value becomes four Integers, so the result can hold more than cArgs values.
    // Returns null on any failure.
    Vector args = new Vector();
    int cNamedArgs;

    try {
      Coroutine builder = new Coroutine();
      int rgvarg = builder.intAt(dispParams);
      int cArgs = builder.intAt(dispParams+8);
      cNamedArgs = builder.intAt(dispParams+12);
      for (int offset = 0 ; offset < cArgs ; offset++) {
        int cargs_lessone = cArgs - offset - 1;
        int param_offset = 16 * cargs_lessone; // vartype | reserved=3
        int byteindex = rgvarg + param_offset;
        int vartype = builder.intAt(byteindex) & 0xFFFF;
        // the parameter types only decide whether the argument is passed as VT_VARIANT
	if (paramTS != null && paramTS.length == cArgs && paramTS[offset] == 12 /* VT_VARIANT */) {
	  if ((vartype & 0x4000) > 0) { // VT_BYREF
	    vartype = vartype & ~0x4000;
	    if (vartype == 12) {
	      // means we pass through the inner variant
              int userPtr = builder.intAt(byteindex + 8);
              COMVariant v = COMVariant.newFromPtr(userPtr);
              byte [] body = v.body();
	      addByValue(args, body, 16);
	    }
	  }
	  else {
	    // => the variant itself by value
	    byte [] body = Coroutine.byteArrayFromPtr(byteindex, 16);
	    addByValue(args, body, 16);
	  }
	  continue;
	}
	// normal type encountered
	switch (vartype) {
	case COMVariant.VT_EMPTY:
     	  args.addElement(new Integer(0));
	  break;
	case COMVariant.VT_I4:
	case COMVariant.VT_R4:
	case COMVariant.VT_BSTR:
	case COMVariant.VT_DISPATCH:
	case COMVariant.VT_UNKNOWN:
	  int myRaw = builder.intAt(byteindex + 8);
	  args.addElement(new Integer(myRaw));
	  break;
	case COMVariant.VT_BOOL:
	  int myNonNil = builder.intAt(byteindex + 8);
	  args.addElement(new Integer((myNonNil == 0) ? 0 : 1));
	  break;
	case COMVariant.VT_I2:
	  /* we need the lowest word */
	  int a = builder.intAt(byteindex + 8) & 0x0000FFFF;
	  args.addElement(new Integer(a));
	  break;
	case 26: // VT_PTR
	  int ptr = builder.intAt(byteindex + 8);
	  args.addElement(new Integer(ptr));
	  break;
	default:
	  if ((vartype & 0x2000) > 0) { // VT_ARRAY
	    args.addElement(new Integer(builder.intAt(byteindex + 8)));
	  }
	  else if ((vartype & 0x4000) > 0) { // VT_BYREF
	    int bpRaw = builder.intAt(byteindex + 8);
	    Integer myBP = new Integer(bpRaw);
	    args.addElement(myBP);
	  }
	  else {
	    args.addElement(new Integer(0));
	  }
        }
      }
    }
    catch (NullPointerException whatever) { return null; }
    catch (Exception whatever) { return null; }

    Object [] args_as_array = new Object[args.size() + 1];

    // Slot 0 is left empty for Invoke to fill.
    for (int i = 1 ; i <= args.size() ; i++) { // skip this
      args_as_array[i] = (Integer) args.elementAt(i-1); // nadir=0
    }

    // with named arguments the arguments are stored in reverse order
    if (cNamedArgs > 0) {
      for (int i = 1 ; i <= args.size() ; i++) { // skip this
        args_as_array[args.size() + 1 - i] = (Integer) args.elementAt(i-1); // nadir=0
      }
    }
    return args_as_array;
  }

  /*
   * IDispatch::Invoke
   */
  public int Invoke(int thisPtr,
		    int dispId, 
		    int riid, 
		    int lcid, 
		    int wFlags, 
		    int pDispParams, 
		    int pVarResult, 
		    int pExcepInfo, 
		    int puArgErr)
  {
    // Fails with DISP_E_MEMBERNOTFOUND when no type info was recorded or the table has no method
    // for the DISPID. Any failure while calling the Java method returns E_FAIL.
    int byvalParam;
    COMStdDispatch me = (COMStdDispatch)getThis();
    int ifPtr = me.ifPtr;
    COMIUnknown cUnk = null;

    if (ifPtr == 0) {
      Trace(unscramble(""));
      return 0x80020003; // DISP_E_MEMBERNOTFOUND
    }
    int vtableOffset = me.dispatchTable.DISPID2VTABLE(dispId);

    Trace(unscramble("") 
           + Integer.toString(thisPtr, 16)
           + unscramble("")+dispId
           + unscramble("")+vtableOffset
           + unscramble("")+ifPtr
           + unscramble("")+wFlags
	   );

    if (vtableOffset == -1) {
      return 0x80020003; // DISP_E_MEMBERNOTFOUND
    }

    int [] types;
    int returnType;
    boolean invokedJava = false;
    try {
      // Three methods of the dispatch table are found reflectively, each taking the DISPID. They
      // yield the parameter VARTYPEs, the return VARTYPE and the Java Method to call.
      Class [] classes = new Class[1];
      classes[0] = Integer.TYPE;

      Object [] args = new Object[1];
      args[0] = new Integer(dispId);
      types = (int [])
	(me.dispatchTable.getClass().getDeclaredMethod(unscramble(""), classes)).invoke( me.dispatchTable, args );
      returnType = (Integer)
	(me.dispatchTable.getClass().getDeclaredMethod(unscramble(""), classes)).invoke( me.dispatchTable, args );
      Method method_id = (Method)
	(me.dispatchTable.getClass().getDeclaredMethod(unscramble(""), classes)).invoke( me.dispatchTable, args );

      // clear a pending error info
      try {
        // Takes any error info already pending on the thread, so the check after the call sees
        // only errors raised during it.
        cUnk = COMIErrorInfo.GetErrorInfo();
        if (cUnk != null)
          cUnk.Release();
      }
      catch (Exception whatever) {}

      // The table receives this object's private data before the Java method runs on it.
      me.dispatchTable.setPrivateData(getPrivateData());

      // dump the argument types
      String argdump = "";
      int nargs = -1;
      try {
        Coroutine argbuilder = new Coroutine();
        int rgvarg = argbuilder.intAt(pDispParams);
        nargs = argbuilder.intAt(pDispParams+8);
        int cNamedArgs = argbuilder.intAt(pDispParams+12);
        for (int offset = 0 ; offset < nargs ; offset++) {
          int vartype = argbuilder.intAt(rgvarg + 16 * (nargs - offset - 1)) & 0xFFFF;
          argdump = argdump + " " + Integer.toString(vartype, 16) + "";
        }
        OutputDebugString(unscramble("") + dispId + " " + method_id
                          + unscramble("") + cNamedArgs
                          + unscramble("") + argdump + "");
      }
      catch (Exception whatever) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        whatever.printStackTrace(new PrintStream(baos));
        OutputDebugString(baos.toString());
      }

      // The argument count must equal the number of declared parameter types. nargs stays -1 if
      // the dump failed, so a failed read also ends here with E_FAIL.
      if (nargs != types.length) {
        throw new RuntimeException(unscramble("") + method_id + unscramble("") + unscramble("") + nargs + unscramble(""));
      }
      
      Object [] args2 = buildArgs(pDispParams, types, wFlags);
      if (args2 == null)
	throw new Exception();
      // first argument is the native IUnknown pointer
      args2[0] = new Integer(me.stdUnknown.asNativePtr());
      Object theAnswerBuilt = method_id.invoke( me.dispatchTable, args2 );

      // answer is the result
      byvalParam = ((Integer)theAnswerBuilt).intValue();
      invokedJava = true;
    } // main try block
    catch (Exception firstChance) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      firstChance.printStackTrace(new PrintStream(baos));
      String trace = baos.toString();
      OutputDebugString(unscramble("") + dispId + unscramble("") + trace);
      return 0x80004005; // E_FAIL
    }

    if (!invokedJava) {
      // call through the native vtable
      Coroutine builder = Coroutine.BuildCoroutineFromObjectPtr(me.stdUnknown.asNativePtr(), vtableOffset + 3);

      if (ifPtr != 0 && types == null) {
        COMITypeInfo typeInfo = new COMITypeInfo();
        typeInfo.setIfPtr(ifPtr);
        try {
          // Without declared types, the type info is asked for them. A failure leaves types null,
          // so every argument is decoded by its own VARTYPE.
          types = typeInfo.GetParameterTypes(dispId);
        }
        catch (Exception err) {
          Trace(unscramble("")+err);
          types = null;
        }
      }

      int error2 = addInvokeArgs(builder, pDispParams, types, wFlags);
      if (error2 != 0) {
        return error2;
      }

      try {
        cUnk = COMIErrorInfo.GetErrorInfo();
        if (cUnk != null)
          cUnk.Release();
      }
      catch (Exception whatever) {
      }

      if (builder.invoke() != 0) {
        Trace(unscramble("")+builder.lastError());
        // A call that could not be made yields 0x80770001.
        return 0x80770001;
      }
      byvalParam = builder.answerAsInteger();
    }

    // first get exception info and act on it
    try {
      COMIErrorInfo cErrPtr = COMIErrorInfo.GetErrorInfo();
      if (cErrPtr != null) {
        int wCode = 0;
        int sCode = 0;

        String description = cErrPtr.GetDescription();
        String source = cErrPtr.GetSource();
        String help_filename = cErrPtr.GetHelpFile();
        if (help_filename != null) {
          try {
            // The help file string is read as the error code: "42" gives 42, a non-number gives
            // 0x7FFF, and no help file leaves 0.
            wCode = Integer.valueOf(help_filename).intValue();
          }
          catch (Exception e) {
            wCode = 0x7FFF;
          }
        }

        if (pExcepInfo != 0) {
          COMExcepInfo excep = new COMExcepInfo(description, source, wCode, sCode);
          excep.setExcepInfoViaPtr(pExcepInfo);
        }

        // pass the error on to the caller
        COMIErrorInfo ourErrPtr = new COMIErrorInfo(source, description, "");
        // A fresh error info with the same source and description is set for the caller. The
        // fetched one is released and DISP_E_EXCEPTION returned.
        ourErrPtr.SetErrorInfo();

        cErrPtr.Release();
        return 0x80020009; // DISP_E_EXCEPTION
      }
    }
    catch (Exception whatever) { 
      // Failing to read the error info yields E_UNEXPECTED.
      return 0x8000FFFF; // E_UNEXPECTED
    }

    // no return type in the table => ask the type info
    if (returnType == 0) {
      COMITypeInfo typeInfo = new COMITypeInfo();
      typeInfo.setIfPtr(ifPtr);
      try {
        returnType = typeInfo.GetReturnType(dispId);
      }
      catch (COMException e) {
        return (int)e.hresult().value();
      }
      catch (Exception err) {
        return 0x8000FFFF; // E_UNEXPECTED
      }
    }

    COMHResult result;
    // A zero pVarResult means the caller wants no result.
    if (pVarResult != 0) {
      result = writeVariant(pVarResult, byvalParam, returnType);
    }
    else result = COMHResult.Ok();

    return (int)result.value();
  }

  // ---

  private COMHResult writeVariant(int result, int userVal, int vt)
  {
    // Writes the VARTYPE at offset 0 of the caller's VARIANT and the value at +8.
    Coroutine memPtr;
    switch (vt) {
    case COMVariant.VT_BSTR:
      memPtr = new Coroutine();
      if (userVal == 0) {
	memPtr.shortAtPut(result, COMVariant.VT_BSTR);
	memPtr.intAtPut(result+8, 0);
	break;
      }
      // userVal is a string pointer. Its text is copied into a newly allocated BSTR whose
      // ownership passes to the caller.
      String vtString = Coroutine.StringFromPtr(userVal);
      // we create the memory just for the transfer
      int pBSTR = new COMBSTR(vtString).detach();
      memPtr.shortAtPut(result, COMVariant.VT_BSTR);
      memPtr.intAtPut(result+8, pBSTR);
      break;
    case 22: // VT_INT
      memPtr = new Coroutine();
      memPtr.shortAtPut(result, 22);
      memPtr.intAtPut(result+8, userVal);
      break;
    case COMVariant.VT_I4:
      memPtr = new Coroutine();
      memPtr.shortAtPut(result, COMVariant.VT_I4);
      memPtr.intAtPut(result+8, userVal);
      break;
    case COMVariant.VT_I2:
      memPtr = new Coroutine();
      memPtr.shortAtPut(result, COMVariant.VT_I2);
      // Only the low 16 bits are stored for VT_I2.
      memPtr.shortAtPut(result+8, (short)userVal);
      break;
    case 24: // VT_VOID
      memPtr = new Coroutine();
      memPtr.shortAtPut(result, 24);
      memPtr.intAtPut(result+8, 0);
      break;
    default: // add other specific cases
    }
    return COMHResult.Ok();
  }

  public String GetInterfaceId()
  {
    return unscramble("");
  }

  // ---
  private static void releasePtr(int ifPtr)
  {
    // Slot 2 of any COM interface is IUnknown::Release and slot 1 is AddRef; their results are not
    // checked.
    Coroutine builder = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 2);
    int retval = builder.invoke();
  }

  private static void addRefPtr(int ifPtr)
  {
    Coroutine builder = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 1);
    int retval = builder.invoke();
  }

  // ---
  static public int LoadTypeInfo(GUID libId, GUID typeInfoGuid, int verMajor, int verMinor, int lcid)
    throws COMException
  {
    // Loads a registered type library and answers the type info for typeInfoGuid, or 0 when no
    // library pointer comes back. The library pointer arrives in the fifth argument, and slot 6 of
    // ITypeLib is GetTypeInfoOfGuid. The library is released whether that call succeeds or not,
    // and the caller owns the returned type info. Failures throw a COMException with the HRESULT
    // or CoroutineError.
    int allocPtr;

    byte [] libIdB = libId.bytes();
    byte [] a = new byte[4];

    Coroutine builder = 
      new Coroutine(unscramble(""), 
		    unscramble(""));

    builder.addArg(libIdB);
    builder.addArg(verMajor);
    builder.addArg(verMinor);
    builder.addArg(lcid);
    builder.addArg(a);

    if (builder.invoke() != 0) {
      throw new COMException(unscramble("")+builder.lastError(), COMHResult.CoroutineError(), null);
    }

    COMHResult result = new COMHResult(builder.answerAsInteger());

    if (result.success() == true) {
      // continue with the typelib
      allocPtr = builder.intFromParameterAt(4);
    }
    else {
      throw new COMException(unscramble("")+libId+unscramble("")+typeInfoGuid+unscramble("")+verMajor+""+verMinor, result, null);
    }

    // allocPtr is the out param
    // its a ITypeLib*
    int retval = allocPtr;

    int typeInfoPtr = retval;
    if (typeInfoPtr == 0) return 0;
    else {
      // just before we send back the typeInfo*
      builder = Coroutine.BuildCoroutineFromObjectPtr(typeInfoPtr, 6);
      builder.addArg(typeInfoGuid.bytes());
      builder.addArg(new byte[4]);
      if ( builder.invoke() == 0 ) {
	result = new COMHResult(builder.answerAsInteger());
	releasePtr(typeInfoPtr);

	if (result.success() == true) {
	  allocPtr = builder.intFromParameterAt(2);
	}
	else {
	  throw new COMException("", result, null);
	}

	retval = allocPtr;
	return retval;
      }
      else {
	releasePtr(typeInfoPtr);
	throw new COMException(unscramble("") + builder.lastError(), COMHResult.CoroutineError(), null);
      }
    }
  }

  // ---

  static public int LoadTypeInfo(String libPath, GUID typeInfoGuid)
    throws COMException
  {
    // Same as the other overload, but the library is loaded from libPath, so its pointer comes
    // back in the second argument.
    int allocPtr;
    
    Coroutine builder = 
      new Coroutine(unscramble(""), 
		    unscramble(""));

    builder.addArgUnicodeString(libPath);
    builder.addArg(new byte[4]);

    if (builder.invoke() != 0) {
      throw new COMException(unscramble("")+builder.lastError(), COMHResult.CoroutineError(), null);
    }

    COMHResult result = new COMHResult(builder.answerAsInteger());

    if (result.success() == true) {
      // continue with the typelib
      allocPtr = builder.intFromParameterAt(1);
    }
    else {
      throw new COMException("", result, null);
    }

    // allocPtr is the out param
    // its a ITypeLib*
    int retval = allocPtr;

    int typeInfoPtr = retval;
    if (typeInfoPtr == 0) return 0;
    else {
      // just before we send back the typeInfo*
      builder = Coroutine.BuildCoroutineFromObjectPtr(typeInfoPtr, 6);
      builder.addArg(typeInfoGuid.bytes());
      builder.addArg(new byte[4]);
      if ( builder.invoke() == 0 ) {
	result = new COMHResult(builder.answerAsInteger());
	releasePtr(typeInfoPtr);

	if (result.success() == true) {
	  allocPtr = builder.intFromParameterAt(2);
	}
	else {
	  throw new COMException(unscramble("") + typeInfoGuid, result, null);
	}

	retval = allocPtr;
	return retval;
      }
      else {
	releasePtr(typeInfoPtr);

	throw new COMException(unscramble("") + builder.lastError(), COMHResult.CoroutineError(), null);
      }
    }
  }

  // ---
  public int asNativePtr()
  {
    // Throws NullPointerException when no vtable is built.
    return this.vtable.asWin32VTable();
  }

  /**
   * Any earlier native vtable is freed first. Fields are recorded only after the new vtable is
   * built, and a failure leaves vtable null.
   */
  public int BuildStdDispatch(int ifPtr, COMDispatch2VTable dispTable, COMVTable table, GUID guid, Object privateData) throws Exception
  {
    if (this.vtable != null) { // might already be set

      this.vtable.freeNativeVTable();  // release the native vtable
      this.vtable = null;
    }
    COMVTable newTable = new COMVTable();

    try {
      // the IUnknown and IDispatch methods
      COMStdDispatch anyMethod = new COMStdDispatch();
      // The argument counts 3, 1, 1, 2, 4, 6 and 9 equal the parameter counts of
      // QueryInterface_Impl, AddRef_Impl, Release_Impl, GetTypeInfoCount, GetTypeInfo,
      // GetIDsOfNames and Invoke.
      newTable.addMethod(anyMethod, unscramble(""), 3);
      newTable.addMethod(anyMethod, unscramble(""), 1);
      newTable.addMethod(anyMethod, unscramble(""), 1);
      newTable.addMethod(anyMethod, unscramble(""), 2);
      newTable.addMethod(anyMethod, unscramble(""), 4);
      newTable.addMethod(anyMethod, unscramble(""), 6);
      newTable.addMethod(anyMethod, unscramble(""), 9);
      
      // add the interface specific methods
      newTable.merge(table);

      newTable.buildNativeVTable(privateData, this);

      this.ifPtr = ifPtr;
      this.vtable = newTable;
      this.dispatchTable = dispTable;
      this.guid = guid;

      setThis(this);

      stdUnknown = new COMStdUnknown();
      // The COMStdUnknown is built from the interface's own table, not the merged one.
      stdUnknown.BuildStdUnknown(guid, table, privateData);

      int win32_ptr = this.vtable.asWin32VTable();
      /* return vptr */
      this.addRefPtr(win32_ptr);

      return win32_ptr;
    }
    catch (Exception whatever) {
      this.vtable = null; // something broke => so reset
      throw whatever;
    }

  }

  // ---
    
  public static int java_lang_String_ToInt(String blnk)
  {
    // A null string maps to the null pointer 0.
    return (blnk == null) ? 0 : new COMBSTR(blnk).asPtr();
  }

  // ---

  public static int String_ToInt(String blnk)
  {
    return (blnk == null) ? 0 : new COMBSTR(blnk).asPtr();
  }

  // ---

  public static int int_ToInt(int blnk)
  {
    return blnk;
  }

  // ---
    
  public static String java_lang_String_FromInt(int ptr) 
  {
    // A zero pointer maps to null.
    return (ptr == 0) ? null : Coroutine.BSTRFromPtr(ptr);
  }

  // ---

  public static String String_FromInt(int ptr) 
  {
    return (ptr == 0) ? null : Coroutine.BSTRFromPtr(ptr);
  }

  // ---

  public static int int_FromInt(int num)
  {
    return num;
  }

  // ---

  public static float float_FromInt(int val)
  {
    // The dword is taken as raw IEEE float bits, not converted numerically.
    return Float.intBitsToFloat(val);
  }

  // ---

  public static double double_FromInt(int loVal, int hiVal)
  {
    // assemble the two dwords into the 64 bit pattern of the double
    byte [] myBytes = new byte[8];
    Coroutine.setDWORDAtOffset(myBytes, loVal, 0);
    Coroutine.setDWORDAtOffset(myBytes, hiVal, 4);
    return Double.longBitsToDouble(Coroutine.getINT64AtOffset(myBytes, 0));
  }

  // ---
    
  public static COMVariant com_pelririo_COMVariant_FromInt(int offset, int doubleBit, int lval, int hval)
  {
    return new COMVariant(offset, doubleBit, lval, hval);
  }

  public static COMVariant com_pelririo_COMVariant_FromPtr(int offset)
  {
    Coroutine builder = new Coroutine();

    // Copies the 16 bytes at the pointer, so later changes to that memory do not reach the
    // returned variant.
    byte [] val = Coroutine.byteArrayFromPtr(offset, 16);
    COMVariant v = new COMVariant();
    v.setBody(val);

    return v;
  }

  public static void com_pelririo_COMVariant_ToPtr(COMVariant v, int ptr)
  {
    byte [] value = v.body();
    int vt = (int) Coroutine.getWORDAtOffset(value, 0);
    Coroutine builder = new Coroutine();
    // Writes the variant body byte by byte at ptr.
    for (int i = 0 ; i < value.length ; i++) {
      builder.byteAtPut(ptr+i, value[i]);
    }
  }

  // ---
    
  public static COMVariant com_pelririo_COMVariant_FromInt(int ptr) 
  {
    COMVariant v = null;
    try {
      // Answers null when the variant cannot be read.
      v = COMVariant.newFromPtr(ptr);
    }
    catch (Exception e) {
      return v;
    }
    return v;
  }

  // ---

  public static void int_ToPtr(int val, int result)
  {
    // A zero result pointer is left alone.
    if (result != 0) // dont clobber
    {
      Coroutine builder = new Coroutine();
      builder.intAtPut(result, val);
    }
  }

  // ---

  public static void java_lang_String_ToPtr(String str, int result)
  {
    // null writes a zero BSTR pointer; otherwise a detached BSTR is written, which the receiver
    // then owns.
    if (str == null) {
      Coroutine builder = new Coroutine();
      builder.intAtPut(result, 0);
      return;
    }
    Coroutine builder = new Coroutine();
    int bstrPtr = new COMBSTR(str).detach();
    builder.intAtPut(result, bstrPtr);
  }

  // ---

  public static void String_ToPtr(String str, int result)
  {
    if (str == null) {
      Coroutine builder = new Coroutine();
      builder.intAtPut(result, 0);
      return;
    }
    Coroutine builder = new Coroutine();
    int bstrPtr = new COMBSTR(str).detach();
    builder.intAtPut(result, bstrPtr);
  }

  // ---

  public static int int_FromPtr(int result)
  {
    Coroutine builder = new Coroutine();
    return Coroutine.intFromPtr(result);
  }

  // ---

  public static String java_lang_String_FromPtr(int result)
  {
    // result points to a BSTR pointer; either level being 0 gives null. The BSTR is freed once its
    // text is copied.
    if (result == 0) return null;
    Coroutine builder = new Coroutine();
    result = Coroutine.intFromPtr(result);
    if (result == 0) return null;
    COMBSTR bstr = COMBSTR.fromPtr(result);
    String str = bstr.asString(); // does the correct copy
    bstr.free(); // release the BSTR
    return str;
  }

  // ---

  public static String String_FromPtr(int result)
  {
    if (result == 0) return null;
    Coroutine builder = new Coroutine();
    result = Coroutine.intFromPtr(result);
    if (result == 0) return null;
    COMBSTR bstr = COMBSTR.fromPtr(result);
    String str = bstr.asString(); // does the correct copy
    bstr.free(); // release the BSTR
    return str;
  }

  // ---

  public static COMSafeArray com_pelririo_COMSafeArray_FromInt(int result)
  {
    return new COMSafeArray(result);
  }

  // ---

  public static COMSafeArray com_pelririo_COMSafeArray_FromPtr(int result)
  {
    Coroutine builder = new Coroutine();
    // result holds the address of a SAFEARRAY pointer.
    int psa = Coroutine.intFromPtr(result);
    return new COMSafeArray(psa);
  }

  // ---

  public static void com_pelririo_COMSafeArray_ToPtr(COMSafeArray in, int out)
  {
    Coroutine builder = new Coroutine();
    builder.intAtPut(out, in.asPtr());
  }

  // ---

  public static boolean boolean_FromPtr(int ptr)
  {
    Coroutine builder = new Coroutine();
    // Any nonzero value is true, so VARIANT_TRUE (-1) and 1 both give true.
    int i = Coroutine.intFromPtr(ptr);
    // VB will give you -1 and we compare with value_true <- 1;
    i = (i != 0) ? 1 : 0;
    i = i & 1;
    return (i != 0) ? true : false;
  }

  // ---

  public static void boolean_ToPtr(boolean in, int outPtr)
  {
    if (outPtr == 0) {
      return;
    }
    // true is written as -1, the VARIANT_BOOL convention.
    int out = -1; // true
    if (in == false) out = 0; // false

    Coroutine builder = new Coroutine();
    builder.intAtPut(outPtr, out);
  }

  // ---

  public static boolean boolean_FromInt(int val)
  {
    // VB will give you -1 and we compare with value_true <- 1;
    val = (val != 0) ? 1 : 0;
    val = val & 1;
    return (val != 0) ? true : false;
  }

  // ---

  public static short short_FromInt(int val)
  {
    // Keeps the low 16 bits: 70000 becomes 4464.
    return (short) val;
  }

  // ---

  public static short short_FromPtr(int ptr)
  {
    Coroutine builder = new Coroutine();
    return Coroutine.shortFromPtr(ptr);
  }

  // ---

  public static void short_ToPtr(short in, int outPtr)
  {
    if (outPtr == 0) {
      return;
    }
    Coroutine builder = new Coroutine();
    builder.shortAtPut(outPtr, in);
  }

  // ---

  public static byte byte_FromInt(int val)
  {
    // Keeps the low 8 bits: 200 becomes -56.
    return (byte) val;
  }

  // ---

  public static byte byte_FromPtr(int ptr)
  {
    Coroutine builder = new Coroutine();
    return Coroutine.byteFromPtr(ptr);
  }

  // ---

  public static void byte_ToPtr(byte out, int outPtr)
  {
    if (outPtr != 0) // dont clobber
    {
      Coroutine builder = new Coroutine();
      builder.byteAtPut(outPtr, out);
    }
  }

  // ---

  public static double double_FromPtr(int ptr)
  {
    Coroutine builder = new Coroutine();
    return Coroutine.doubleFromPtr(ptr);
  }

  // ---

  public static void double_ToPtr(double in, int outPtr)
  {
    if (outPtr != 0) {
      double o = in;
      long bits = Double.doubleToLongBits(o);
      // The low 32 bits go to outPtr and the high 32 bits to outPtr + 4: 1.0 writes 0 and then
      // 0x3FF00000.
      int loWord = (int) bits;
      int hiWord = (int) (bits >> 32);

      Coroutine builder = new Coroutine();
      builder.intAtPut(outPtr, loWord);
      builder.intAtPut(outPtr+4, hiWord);
    }
  }

  // ---

  public static Date Date_FromPtr(int ptr) {
    Coroutine builder = new Coroutine();
    // The double is a variant time, which COMVariant turns into a Date.
    double isovariant_date_relation = Coroutine.doubleFromPtr(ptr);
    return COMVariant.VariantTime2JavaDate(isovariant_date_relation);
  }

  // ---

  public static void Date_ToPtr(Date out, int outPtr)
  {
    double isovariant_date_relation = COMVariant.JavaDate2VariantTime(out);
    double_ToPtr(isovariant_date_relation, outPtr);
  }

  // ---

  public static float float_FromPtr(int ptr)
  {
    Coroutine builder = new Coroutine();
    return Coroutine.floatFromPtr(ptr);
  }

  // ---

  public static void float_ToPtr(float out, int result)
  {
    // Writes the raw float bits; a zero pointer is skipped.
    if (result == 0) return;
    int outPtr = Float.floatToIntBits(out);
    Coroutine builder = new Coroutine();
    builder.intAtPut(result, outPtr);
  }

  // ---

  public static COMIUnknown com_pelririo_COMIUnknown_FromInt(int result)
  {
    return new COMIUnknown(result);
  }

  // ---

  public static COMIUnknown com_pelririo_COMIUnknown_FromPtr(int result)
  {
    // A zero address gives an empty wrapper; otherwise the interface pointer is read through it.
    if (result == 0)
      return new COMIUnknown();
    Coroutine builder = new Coroutine();
    result = Coroutine.intFromPtr(result);
    return new COMIUnknown(result);
  }

  // ---

  public static COMIUnknown COMIUnknown_FromPtr(int result)
  {
    if (result == 0)
      return new COMIUnknown();
    Coroutine builder = new Coroutine();
    result = Coroutine.intFromPtr(result);
    return new COMIUnknown(result);
  }

  // ---

  public static void com_pelririo_COMIUnknown_ToPtr(COMIUnknown in, int out)
  {
    // A zero out pointer is skipped, and a null interface writes 0.
    if (out != 0) { // zero indirection
      if (in == null) {
        Coroutine builder = new Coroutine();
        builder.intAtPut(out, 0);
        return;
      }
      Coroutine builder = new Coroutine();
      // Only the low 32 bits of the interface pointer are stored.
      builder.intAtPut(out, (int)in.ifPtr());
    }
  }

  // ---

  public static COMIDispatch com_pelririo_COMIDispatch_FromInt(int result)
  {
    // Wraps the value as an interface pointer directly, with no indirection.
    COMIDispatch u = new COMIDispatch();
    u.setIfPtr(result);
    return u;
  }

  // ---

  public static COMIDispatch com_pelririo_COMIDispatch_FromPtr(int result)
  {
    if (result == 0)
      return new COMIDispatch();
    COMIDispatch u = new COMIDispatch();
    Coroutine builder = new Coroutine();
    result = Coroutine.intFromPtr(result);
    u.setIfPtr(result);
    return u;
  }

  // ---

  public static void com_pelririo_COMIDispatch_ToPtr(COMIDispatch in, int out)
  {
    if (out != 0) { // zero indirection
      if (in == null) {
        Coroutine builder = new Coroutine();
        builder.intAtPut(out, 0);
        return;
      }
      Coroutine builder = new Coroutine();
      builder.intAtPut(out, (int)in.ifPtr());
    }
  }

  // ----------------------- Disconnect

  public void DisconnectObject() throws COMException
  {
    // Acts only while a vtable exists. It passes this object's native pointer and 0 to a native
    // function, and a nonzero HRESULT throws.
    if (isValidCOMObject()) {
      int retval = -1;

      Coroutine builder = 
        new Coroutine(unscramble(""), 
                      unscramble(""));
      
      builder.addArg(this.asNativePtr());
      builder.addArg(0);
      
      if (builder.invoke() !=0) {
        throw new COMException(COMHResult.CoroutineError());
      }
      else retval = builder.answerAsInteger(); 

      int hresult = retval;
      if (hresult != 0) {
        throw new COMException(new COMHResult(hresult));
      }
    }
  }

  // ---

  public int getReferenceCount()
  {
    return refCount;
  }
 
  public boolean isValidCOMObject()
  {
    // The vtable exists from a successful BuildStdDispatch until the final release.
    if (vtable != null) return true;
    else return false;
  }

  public static void OutputDebugString(String msg)
  {
    Coroutine builder = 
      new Coroutine(unscramble(""), 
                    unscramble(""));
    // A newline is appended and the text sent as a Unicode string to a native function; Trace goes
    // through here.
    builder.addArgUnicodeString(msg + "\n");
    builder.invoke();
  }

  private static String unscramble(String val)
  {
    // XORs each character with a key chosen by its index modulo 5: index 7 uses 7 % 5 = 2, so key
    // 83.
    int partIdx = 0;
    char [] mapper = val.toCharArray();
    int len = mapper.length;

    while (partIdx < len) {
      char am = mapper[partIdx];
      int key;
      switch (partIdx%5) {
	case 0 : key = 38;
          break;
	case 1 : key = 59;
          break;
	case 2 : key = 83;
          break;
	case 3 : key = 121;
          break;
        default : key = 22;
      }
      mapper[partIdx] = (char)(am ^ key);
      partIdx += 1;
    }
    
    return new String(mapper);
  }
}
