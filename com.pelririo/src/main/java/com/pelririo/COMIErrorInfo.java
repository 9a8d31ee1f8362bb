package com.pelririo;

public class COMIErrorInfo extends COMIUnknown {

  /**
   * Returns the IID for this COM interface. <br>
   *
   * @return The IID for this COM interface as String.
   * @see COMIUnknown#IID()
   */
  @Override
  public final String IID() {
    return decode("");
  } // IID

  /**
   * Constructs the <code>COMIErrorInfo</code>. <br>
   * This constructor will ensure that an COMErrorInfo object is available and
   * will set the ErrorInfo source, description and help file.
   *
   * @param source The source of the error.
   * @param description The error description.
   * @param helpFile The path to a help file that provides details about the
   * error.
   *
   * @throws COMException if the COM subsystem couldn't create the
   * COMErrorInfo object.
   */
  public COMIErrorInfo(String source, String description, String helpFile) throws COMException {
    Coroutine cr;
    COMHResult hr;

    cr = new Coroutine(decode(""), decode(""));
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      throw COMException.CoroutineInvokeError(cr);
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    int ifPtr = cr.intFromParameterAt(0);
    if (source != null) {
      cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 4);
      cr.addArg(new COMBSTR(source).detach());
      if (0 != cr.invoke()) {
        throw COMException.CoroutineInvokeError(cr);
      }
      hr = new COMHResult(cr.answerAsInteger());
      if (!hr.success()) {
        throw new COMException(decode(""), hr, null);
      }
    }
    if (description != null) {
      cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 5);
      cr.addArg(new COMBSTR(description).detach());
      if (0 != cr.invoke()) {
        throw COMException.CoroutineInvokeError(cr);
      }
      hr = new COMHResult(cr.answerAsInteger());
      if (!hr.success()) {
        throw new COMException(decode(""), hr, null);
      }
    }
    if (helpFile != null) {
      cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr, 6);
      cr.addArg(new COMBSTR(helpFile).detach());
      if (0 != cr.invoke()) {
        throw COMException.CoroutineInvokeError(cr);
      }
      hr = new COMHResult(cr.answerAsInteger());
      if (!hr.success()) {
        throw new COMException(decode(""), hr, null);
      }
    }
    COMIUnknown unk = new COMIUnknown();
    unk.setIfPtr(ifPtr);
    unk.AddRef();
    hr = unk.QueryInterface(this);
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    unk.Release();
  } // COMIErrorInfo

  private COMIErrorInfo(String whatever) throws COMException {
    super();
  }

  /**
   * Retrieve the programmatic ID of the COM class (typically) that
   * generated the error. <br>
   *
   * @return the programmatic ID of the COM class (typically) that
   * generated the error.
   *
   * @throws COMException if the COM subsystem was unable to retrieve
   * the source from the underlying ErrorInfo object.
   */
  public String GetSource() throws COMException {
    COMHResult hr;
    Coroutine cr;
    cr = Coroutine.
        BuildCoroutineFromObjectPtr(ifPtr(), 4);
    hr = new COMHResult(cr.answerAsInteger());
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      throw COMException.CoroutineInvokeError(cr);
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    int strPtr = cr.intFromParameterAt(1);
    if (strPtr == 0) {
      return null;
    }
    COMBSTR bstr = COMBSTR.fromPtr(strPtr);
    String str = bstr.asString();
    bstr.detach();
    return str;
  } // GetSource

  /**
   * Retrieve a description of the error. <br>
   *
   * @return A description of the error.
   *
   * @throws COMException if the COM subsystem was unable to retrieve
   * the description from the underlying ErrorInfo object.
   */
  public String GetDescription() throws COMException {
    COMHResult hr;
    Coroutine cr;
    cr = Coroutine.
        BuildCoroutineFromObjectPtr(ifPtr(), 5);
    hr = new COMHResult(cr.answerAsInteger());
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      throw COMException.CoroutineInvokeError(cr);
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    int strPtr = cr.intFromParameterAt(1);
    if (strPtr == 0) {
      return null;
    }
    COMBSTR bstr = COMBSTR.fromPtr(strPtr);
    String str = bstr.asString();
    bstr.detach();
    return str;
  } // GetDescription

  /**
   * Retrieve the path to a Help file that provides details about the
   * error. <br>
   *
   * @return The path to a Help file that provides details about the
   * error.
   *
   * @throws COMException if the COM subsystem was unable to retrieve
   * the help file from the underlying ErrorInfo object.
   */
  public String GetHelpFile() throws COMException {
    COMHResult hr;
    Coroutine cr;
    cr = Coroutine.
        BuildCoroutineFromObjectPtr(ifPtr(), 6);
    hr = new COMHResult(cr.answerAsInteger());
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      throw COMException.CoroutineInvokeError(cr);
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    int strPtr = cr.intFromParameterAt(1);
    if (strPtr == 0) {
      return null;
    }
    COMBSTR bstr = COMBSTR.fromPtr(strPtr);
    String str = bstr.asString();
    bstr.detach();
    return str;
  } // GetHelpFile

  /**
   * Set this object as the current ErrorInfo of the calling thread
   * in the COM subsystem.
   *
   * @return The corresponding HResult.
   */
  public COMHResult SetErrorInfo() {
    Coroutine cr;
    COMHResult hr, returnValue;

    if (ifPtr == 0) {
      returnValue = new COMHResult(0L);
    }
    else {
      cr = new Coroutine(decode(""), decode(""));
      cr.addArg(0);
      cr.addArg((int) ifPtr);
      if (0 != cr.invoke()) {
        returnValue = COMHResult.CoroutineError();
      }
      else {
        hr = new COMHResult(cr.answerAsInteger());
        returnValue = hr;
      }
    }
    return returnValue;
  } // SetErrorInfo

  /**
   * Retrieve the COM subsystem's currently assigned ErrorInfo object
   * for the current thread. <br>
   *
   * @return The COMIErrorInfo object that the COM subsystem has
   * assigned to the currently running thread. If no such object is
   * assigned then null will be returned.
   *
   * @throws COMException if the COM subsystem was unable to retrieve
   * the current ErrorInfo object.
   */
  public static COMIErrorInfo GetErrorInfo() throws COMException {
    COMHResult hr;
    Coroutine cr;
    cr = new Coroutine(decode(""), decode(""));
    cr.addArg(0);
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      throw COMException.CoroutineInvokeError(cr);
    }
    hr = new COMHResult(cr.answerAsInteger());
    if (!hr.success()) {
      throw new COMException(decode(""), hr, null);
    }
    int ifPtr = cr.intFromParameterAt(1);
    if (ifPtr == 0) {
      return null;
    }
    COMIErrorInfo tmp = new COMIErrorInfo("");
    tmp.setIfPtr(ifPtr);
    return tmp;
  } // GetErrorInfo

  /**
   * Retrieve a description of the error when being expected to do a String
   * conversion. <br>
   *
   * @return A description of the error.
   */
  @Override
  public String toString() {
    try {
      return GetDescription();
    }
    catch (Exception ex) {
      return super.toString();
    }
  } // toString

  // XORs every character with a key chosen by its position.
  private static String decode(String enc) {
    int i = 0;
    char[] chars = enc.toCharArray();
    if (chars.length > 0) do {
      char b = chars[i];
      switch (i % 5) {
        case 0 -> b ^= 13;
        case 1 -> b ^= 123;
        case 2 -> b ^= 10;
        case 3 -> b ^= 32;
        default -> b ^= 85;
      }
      chars[i] = b;
      ++i;
    } while (i < chars.length);
    return new String(chars);
  }

} // COMIErrorInfo
