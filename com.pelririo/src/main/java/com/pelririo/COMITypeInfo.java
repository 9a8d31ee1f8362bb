package com.pelririo;

/** Contains information about a particular object type.  */
public class COMITypeInfo extends COMIUnknown {
  public final String IID() { return decode(""); }
    
  //// ITypeInfo

  /** Creates a new instance of a type that describes a component object 
      class (coclass).  */
  public void CreateInstance(// IUnknown* 
                      COMIUnknown obj,
                      // IID iid, 
                      GUID iid,      
                      // void** ppvObj
                      COMIUnknown resobj
                     ) throws COMException 
  { int rc;
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 16);
    if (obj != null) 
      coroutine.addArg((int)(obj.ifPtr()));
    else
      coroutine.addArg(0); // NULL unless aggregated
    coroutine.addArg(iid.bytes()); 
    coroutine.addArg(new byte[4]); // receives ppvObj

    rc = coroutine.invoke(); 

    if (0 == rc) {
      COMHResult hresult 
        = new COMHResult(coroutine.answerAsInteger());
      if (hresult.success()) {                
        // parameter[0] contains the this pointer
        resobj.setIfPtr(
              coroutine.intFromParameterAt(3) // set member values from COM data                  
          ); 
      }
      else {
        throw new COMException(decode(""),
                         hresult, null
                        );
      }
    }
    else {
      throw new COMException(COMHResult.CoroutineError()); 
    }
  }
    
  /** Retrieves the FUNCDESC structure that describes a function specified 
      by a memberid or index. Must be followed by a ReleaseFuncDesc() call 
      to free the data.  */
  public int GetFuncDesc(int index) throws COMException  
    { int rc;
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);

      coroutine.addArg(index);
      coroutine.addArg(new byte[4]);
      rc = coroutine.invoke();
      if (0 == rc) {
        COMHResult hresult = new COMHResult(coroutine.answerAsInteger());

        if (hresult.success()) {                
          return coroutine.intFromParameterAt(2);
        }
        else {
          throw new COMException(decode(""),
                           hresult, null
                          );
        }
      }
      else {
        throw new COMException(COMHResult.CoroutineError()); 
      }
    }
    
  /** Retrieves a type's documentation, specified by memberid. In ITypeLib
      memberid==-1 specifies the lib documentation.  */
  public String GetDocumentation(int memberid)         
      throws COMException
   { int rc;

     Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 12);

     coroutine.addArg(memberid);
     coroutine.addArg(0); // not requested
     coroutine.addArg(new byte[4]); // receives the documentation string
     coroutine.addArg(0); // not requested
     coroutine.addArg(0); // not requested
     rc = coroutine.invoke(); 
     if (0 == rc) {
       COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
       if (hresult.success()) {                
         COMBSTR bstr = COMBSTR.fromPtr(coroutine.intFromParameterAt(3));
         String str;
         str = bstr.asString();
         bstr.free();
         return str; 
       }
       else {
         throw new COMException(decode(""),
                      hresult, null
                     );
       }
     }
     else {
       throw new COMException(COMHResult.CoroutineError()); 
     }
    }

    /** Retrieves information about this type denoted by type (memberid==-1).  */
    public String GetDocumentation() throws COMException 
    { return GetDocumentation(-1);
    }

    /** Releases a FUNCDESC that was previously returned 
        by a call to the GetFuncDesc method.  */
    public void ReleaseFuncDesc(// FUNCDESC *pFuncDesc
                                   int fdesc
                                   ) throws COMException 
    { int rc;
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 20);

      coroutine.addArg(fdesc);
      rc = coroutine.invoke();
      if (0 == rc) {
        COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
        if (!hresult.success()) {                
          throw new COMException(decode(""),
                           hresult, null
                          );
        }
      }
      else {
        throw new COMException(COMHResult.CoroutineError()); 
      }      
    }

    /** Retrieves the TYPEATTR structure that contains the attributes of 
        the type. Single indirection.  */
    public int GetTypeAttr() throws COMException
    { int rc; 
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);

      coroutine.addArg(new byte[4]);
      rc = coroutine.invoke();
      if (0 == rc) {
        COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
        if (hresult.success()) {                
          return coroutine.intFromParameterAt(1);
        }
        else {
          throw new COMException(decode(""),
                           hresult, null
                          );
        }
      }
      else {
        throw new COMException(COMHResult.CoroutineError()); 
      }
    }
  
    /** Releases a TYPEATTR previously returned by GetTypeAttr.  */
    public void ReleaseTypeAttr(// TYPEATTR *pTypeAttr
                                   int typeattr
                                   ) throws COMException 
    { int rc;
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 19);

      coroutine.addArg(typeattr);
      rc = coroutine.invoke();
      if (0 == rc) {
        COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
        if (!hresult.success()) {                
          throw new COMException(decode(""),
                           hresult, null
                          );
        }
      }
      else {
        throw new COMException(COMHResult.CoroutineError()); 
      }
    }

    /** Return type of the member denoted by memberid.  */
    public int GetReturnType(int memberid) throws COMException 
    { 
      int i, ntypes;
      int ta = GetTypeAttr();
      if (ta == 0) {
        throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
      }

      ntypes = Coroutine.shortFromPtr(ta+0x2C);
      // search through for memberid
      for (i=0;i<ntypes;i++) {
        int fd;
        try {
          fd = GetFuncDesc(i);
        } catch (COMException e) {
          // release and exit from here
          ReleaseTypeAttr(ta);
          throw e;
        }
        if (fd == 0) {
          // error - return
          ReleaseTypeAttr(ta);
          throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
        }

        int md = Coroutine.intFromPtr(fd);
        if (md == memberid) {
          int vt = Coroutine.shortFromPtr(fd+32+4);
          ReleaseFuncDesc(fd);
          ReleaseTypeAttr(ta);
          return vt;
        }

        ReleaseFuncDesc(fd);
      }

      ReleaseTypeAttr(ta);
      throw new COMException(new COMHResult(COMHResult.TYPE_E_INVALIDID));
    }

    /** Return parameter types of the member denoted by memberid.  */
    public int[] GetParameterTypes(int memberid) throws COMException 
    { 
      int i, ntypes;
      int ta = GetTypeAttr();
      if (ta==0) {
        throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
      }

      ntypes = Coroutine.shortFromPtr(ta+0x2C);

      // search through for memberid
      for (i=0;i<ntypes;i++) {
        int fd;
        try {
          fd = GetFuncDesc(i);
        } catch (COMException e) {
          // release and exit from here
          ReleaseTypeAttr(ta);
          throw e;
        }
        if (fd == 0) {
          // error - return
          ReleaseTypeAttr(ta);
          throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
        }
        int md = Coroutine.intFromPtr(fd);
        if (md == memberid) {
          int numParams = Coroutine.shortFromPtr(fd+24);
          int []rt = new int[numParams];
          if (numParams > 0) {
            // each parameter description is 16 bytes, its type at offset 4
            byte []values = Coroutine.byteArrayFromPtr(
                  Coroutine.intFromPtr(fd+8), numParams*16);
            for (i=0;i<numParams;i++) {
              rt[i] = Coroutine.getWORDAtOffset(values, 4+(i*16));
            }
          }
          ReleaseFuncDesc(fd);
          ReleaseTypeAttr(ta);
          return rt;
        }

        ReleaseFuncDesc(fd);
      }

      ReleaseTypeAttr(ta);
      throw new COMException(new COMHResult(COMHResult.TYPE_E_INVALIDID));

    }

  private static String decode(String input) {
    char[] data = input.toCharArray();
    int index = 0;
    // XOR every character with a key that repeats every five positions
    if (data.length > 0) do {
      int key;
      switch (index % 5) {
        case 0: key = 120; break;
        case 1: key = 10; break;
        case 2: key = 27; break;
        case 3: key = 1; break;
        default: key = 22; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  
}
