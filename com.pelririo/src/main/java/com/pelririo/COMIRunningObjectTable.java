package com.pelririo;

/** The Running Object Table (ROT) is a per-session globally accessible 
    look-up table on each workstation that tracks stable objects that can 
    be uniquely identified by their monikers.  An object is stable if it 
    can be reconstructed from its moniker.  */
public class COMIRunningObjectTable extends COMIUnknown {
  public final String IID() { return decode(""); 
  }
  
  /** Returns a pointer to the IRunningObjectTable interface of a local ROT.
      NULL signals that either the interface is not supported or that an error 
      occurred while accessing the running Object Table.  */
  static public COMIRunningObjectTable GetRunningObjectTable() {
    Coroutine coroutine = new Coroutine(decode(""),
                                        decode(""));
    coroutine.addArg(0);
    coroutine.addArg(new byte[4]);
    if (0 != coroutine.invoke()) return null;
    if (0 != coroutine.answerAsInteger()) return null;
    COMIRunningObjectTable ifPtr = new COMIRunningObjectTable();
    ifPtr.setIfPtr(coroutine.intFromParameterAt(1));
    return ifPtr; 
  }
  
  /** Creates a moniker for an ItemMoniker (class CLSID_ItemMoniker).
      Returns a pointer to the newly created item moniker.  */
  static public int CreateItemMoniker(String delimiter, String itemName) throws COMException {
    int rc;
    Coroutine coroutine = new Coroutine(decode(""),
                                        decode(""));
    coroutine.addArgUnicodeString(delimiter); 
    coroutine.addArgUnicodeString(itemName); 
    coroutine.addArg(new byte[4]);
    if (0 == coroutine.invoke()) {
      COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
      if (hresult.success()) {
        rc = coroutine.intFromParameterAt(2);
      }
      else {
        throw new COMException("", hresult, null);
      }
    }
    else {
      throw COMException.CoroutineInvokeError(coroutine);
    }
    return rc;
  }
    
  //// IRunningObjectTable
  
  /** Gets an object from the running object table.  The object is instantiated 
      based on a moniker that was previously registered in the running object table.
      Returns the object, null if no object pointer was delivered, or throws an
      exception on error.  */
  public COMIUnknown GetObject(String delimiter, String itemName) 
      throws COMException
  {
    COMHResult hresult;
    int pmkPtr = CreateItemMoniker(delimiter, itemName);
    COMIUnknown pmk = new COMIUnknown();
    pmk.setIfPtr(pmkPtr);

    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
    coroutine.addArg(pmkPtr);
    coroutine.addArg(new byte[4]);
    int rc = coroutine.invoke();
    pmk.Release();
    if (0 == rc) {
      hresult = new COMHResult(coroutine.answerAsInteger());
      if (hresult.success()) {
        int objPtr =  coroutine.intFromParameterAt(2);
        if (0 == objPtr) return null;
        COMIUnknown ifPtr = new COMIUnknown();
        ifPtr.setIfPtr(objPtr);
        return ifPtr; 
      }
      else {
        throw new COMException("", hresult, null);
      }
    }
    else {
      throw COMException.CoroutineInvokeError(coroutine);
    }
  }
  
  private static String decode(String input) {
    char[] data = input.toCharArray();
    int index = 0;
    // XOR every character with a key that repeats every five positions
    if (data.length > 0) do {
      int key;
      switch (index % 5) {
        case 0: key = 31; break;
        case 1: key = 122; break;
        case 2: key = 47; break;
        case 3: key = 19; break;
        default: key = 71; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  
}
