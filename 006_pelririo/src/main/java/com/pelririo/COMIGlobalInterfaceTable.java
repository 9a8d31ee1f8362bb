package com.pelririo;

public class COMIGlobalInterfaceTable extends COMIUnknown {

  private static COMIGlobalInterfaceTable instance = null;

  /**
   * Returns the IID for this COM interface. <br>
   *
   * @return The IID for this COM interface as String.
   * @see COMIUnknown#IID()
   */
  @Override
  public String IID() {
    return decode("");
  } // IID

  /**
   * Returns the CLSID for this COM class. <br>
   *
   * @return The CLSID for this COM class as String.
   */
  public static String CLSID() {
    return decode("");
  } // CLSID

  private static COMIGlobalInterfaceTable ensureInstance()
      throws COMException {
    COMHResult hr;
    COMClassObject classObject;

    if (instance == null) {
      classObject = new COMClassObject();
      hr = classObject.CoGetClassObject(new GUID(CLSID()), 1);
      if (!hr.success()) {
        throw new COMException(decode(""), hr, null);
      }
      instance = new COMIGlobalInterfaceTable();
      hr = classObject.CreateInstance(instance);
      if (!hr.success()) {
        instance = null;
        throw new COMException(decode(""), hr, null);
      }
      classObject.Release();
    }
    return instance;
  } // ensureInstance

  private static COMIGlobalInterfaceTable tryEnsureInstance() {
    COMHResult hr;
    COMClassObject classObject;
    if (instance == null) {
      classObject = new COMClassObject();
      hr = classObject.CoGetClassObject(new GUID(CLSID()), 1);
      if (!hr.success()) {
        return null;
      }
      instance = new COMIGlobalInterfaceTable();
      hr = classObject.CreateInstance(instance);
      if (!hr.success()) {
        instance = null;
        return null;
      }
      classObject.Release();
    }
    return instance;
  } // tryEnsureInstance

  /**
   * This method will register a COM object in the Global Interface Table. <br>
   * The registration in the GIT will enable you to access a COM interface 
   * from any COM apartment in the current process.
   * The cookie will represent the object that you register in the GIT and 
   * in this way each object will have a unique key used to access the object.
   *
   * @param unk The interface of type COMIUnknown or derived.
   * @param cookiePtr The pointer to the cookie/key of the registered interface.
   * @return the COMHResult for the current operation.
   */
  private static COMHResult registerLocal(COMIUnknown unk, int[] cookiePtr) {
    tryEnsureInstance();
    return instance.RegisterInterfaceInGlobal(unk, cookiePtr);
  } // registerLocal

  /**
   * This method will register a COM object in the Global Interface Table. <br>
   * The registration in the GIT will enable you to access a COM interface 
   * from any COM apartment in the current process.
   * The cookie will represent the object that you register in the GIT and 
   * in this way each object will have a unique key used to access the object.
   *
   * @param unk The interface of type COMIUnknown or derived.
   * @return int The cookie/key of the registered interface.
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static int RegisterInterface(COMIUnknown unk)
      throws COMException {
    COMHResult hr;
    int[] cookie;

    ensureInstance();
    cookie = new int[1];
    hr = instance.RegisterInterfaceInGlobal(unk, cookie);
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    return cookie[0];
  } // RegisterInterface

  /**
   * This method will revoke a COM interface in the Global Interface Table. <br>
   *
   * @param cookie The cookie/key of the registered interface.
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static void RevokeInterface(int cookie)
      throws COMException {
    COMHResult hr;

    ensureInstance();
    hr = instance.RevokeInterfaceFromGlobal(cookie);
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
  } // RevokeInterface

  /**
   * This method will return a COM interface for an object that has
   * been registered in the current apartment's Global Interface Table. <br>
   * Based on the cookie of the registered object in the GIT, an interface of
   * type COMIUnknown will be returned
   *
   * @param cookie The cookie/key of the registered interface you want to
   * retrieve.
   * @param unk The interface that receives the pointer.
   * @return COMHResult will be returned on successful execution. 
   *
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static COMHResult GetInterface(int cookie,
      COMIUnknown unk) throws COMException {
    COMHResult hr;

    ensureInstance();
    hr = instance.GetInterfaceFromGlobal(cookie, unk);
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    return hr;
  } // GetInterface

  /**
   * This method will register a COM object in the Global Interface Table. <br>
   * The registration in the GIT will enable you to access a COM interface 
   * from any COM apartment in the current process.
   * The cookie will represent the object that you register in the GIT and 
   * in this way each object will have a unique key used to access the object.
   *
   * @param unk The interface of type COMIUnknown or derived.
   * @param cookiePtr The pointer to the cookie/key of the registered interface.
   * @return the COMHResult for the current operation.
   */
  public COMHResult RegisterInterfaceInGlobal(COMIUnknown unk, int[] cookiePtr) {
    COMHResult hr;
    Coroutine cr;

    if (ifPtr == 0) {
      // E_UNEXPECTED
      return new COMHResult(0x8000FFFFL);
    }
    cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 3);
    cr.addArg((int) unk.ifPtr());
    cr.addArg(new GUID(unk.IID()).bytes());
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      return COMHResult.CoroutineError();
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      return hr;
    }
    cookiePtr[0] = cr.intFromParameterAt(3);
    return hr;
  } // RegisterInterfaceInGlobal

  /**
   * This method will revoke a COM interface in the Global Interface Table. <br>
   *
   * @param cookie The cookie/key of the registered interface.
   * @return the COMHResult for the current operation.
   */
  public COMHResult RevokeInterfaceFromGlobal(int cookie) {
    COMHResult hr;
    Coroutine cr;

    if (ifPtr == 0) {
      // E_UNEXPECTED
      return new COMHResult(0x8000FFFFL);
    }
    cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 4);
    cr.addArg(cookie);
    if (0 != cr.invoke()) {
      return COMHResult.CoroutineError();
    }
    hr = new COMHResult(cr.answerAsInteger());
    return hr;
  } // RevokeInterfaceFromGlobal

  /**
   * This method will return a COM interface for an object that has
   * been registered in the current apartment's Global Interface Table. <br>
   * Based on the cookie of the registered object in the GIT, an interface of
   * type COMIUnknown will be returned
   *
   * @param cookie The cookie/key of the registered interface you want to
   * retrieve.
   * @param unk The pointer to the interface
   * @return the COMHResult for the current operation.
   */
  public COMHResult GetInterfaceFromGlobal(int cookie, COMIUnknown unk) {
    COMHResult hr;
    Coroutine cr;

    if (ifPtr == 0) {
      // E_UNEXPECTED
      return new COMHResult(0x8000FFFFL);
    }
    cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 5);
    cr.addArg(cookie);
    cr.addArg(new GUID(unk.IID()).bytes());
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      return COMHResult.CoroutineError();
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      return hr;
    }
    unk.setIfPtr(cr.intFromParameterAt(3));
    return hr;
  } // GetInterfaceFromGlobal

  /**
   * This method will return a COM interface for an object that has
   * been registered in the current apartment's Global Interface Table. <br>
   * Based on the cookie of the registered object in the GIT, an interface of
   * type COMIUnknown will be returned
   *
   * @param cookie The cookie/key of the registered interface you want to
   * retrieve.
   * @return COMIUnknown will be returned on successful execution. 
   * you need to query each interface.
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static COMIUnknown getInterface(int cookie) throws COMException {
    COMIUnknown unk = new COMIUnknown();
    GetInterface(cookie, unk);
    return unk;
  } // getInterface

  /**
   * This method will revoke a COM interface in the Global Interface Table. <br>
   *
   * @param cookie The cookie/key of the registered interface.
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static void revokeInterface(int cookie) throws COMException {
    RevokeInterface(cookie);
  } // revokeInterface

  /**
   * This method will register a COM object in the Global Interface Table. <br>
   *
   * @param unk The interface of type COMIUnknown or derived.
   * @return int The cookie of the registered interface.
   * @throws com.pelririo.COMException when an error occurs.
   */
  public static int registerInterface(COMIUnknown unk)
      throws COMException {
    return RegisterInterface(unk);
  } // registerInterface

  // XORs every character with a key chosen by its position.
  private static String decode(String enc) {
    int i = 0;
    char[] chars = enc.toCharArray();
    do {
      char b = chars[i];
      switch (i % 5) {
        case 0 -> b ^= 57;
        case 1 -> b ^= 54;
        case 2 -> b ^= 108;
        case 3 -> b ^= 35;
        default -> b ^= 96;
      }
      chars[i] = b;
      ++i;
    } while (i < chars.length);
    return new String(chars);
  }

} // COMIGlobalInterfaceTable
