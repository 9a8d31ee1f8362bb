/*
 * Wraps an interface pointer inherited from COMIUnknown and calls methods on it by slot number
 * through Coroutine, turning the results into Java values. Every call here follows one order:
 * build the coroutine for this.ifPtr() and a slot, add a 4-byte output buffer, invoke, check the
 * invoke status, then check the returned HRESULT, and only then read the output at parameter index
 * 1. Subclasses reuse _GetBSTR and _Is, so each of their getters is one line naming a slot.
 */
package com.pelririo;

public class NetICorObject extends COMIUnknown
{
  public String IID() {	return decode(""); }
  
  /**
   * Calls the given slot, which must write a string pointer into its one output argument, and
   * returns that string; errorPrefix starts the message of any COMException thrown.
   */
  protected String _GetBSTR(int slotNum, String errorPrefix) throws COMException
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), slotNum);
    coroutine.addArg(new byte[4]);
    int coroutineInvokeResult = coroutine.invoke();
    // A nonzero invoke result means the call did not complete, so there is no HRESULT to report
    // and the exception carries an empty COMHResult plus the coroutine's last error.
    if (0 != coroutineInvokeResult) {
      throw new COMException(errorPrefix + decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(errorPrefix, comHresult, null);
    }
    int bstrPtr = coroutine.intFromParameterAt(1);
    return COMBSTR.fromPtr(bstrPtr).freeOnGC().asString();
  }
  
  /**
   * Same call sequence as _GetBSTR, but the output is read as an int and any nonzero value counts
   * as true, so 1 and -1 both give true.
   */
  protected boolean _Is(int slotNum, String errorPrefix) throws COMException
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), slotNum);
    coroutine.addArg(new byte[4]);
    
    int coroutineInvokeResult = coroutine.invoke();
    if (0 != coroutineInvokeResult) {
      throw new COMException(errorPrefix + decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(errorPrefix, comHresult, null);
    }
    return 0 != coroutine.intFromParameterAt(1);
  }
  
  /**
   * Calls slot 9 with the same checks as _Is but returns the written int unchanged.
   */
  public int GetHashCode() throws COMException
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 9);
    coroutine.addArg(new byte[4]);
    int coroutineInvokeResult = coroutine.invoke();
    if (0 != coroutineInvokeResult) {
      throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(decode(""), comHresult, null);
    }
    return coroutine.intFromParameterAt(1);
  }
  

  public String ToString() throws COMException
  {
    return _GetBSTR(7, decode(""));
  }
  
  /**
   * Falls back to Object's toString while no interface pointer is set, and turns any Exception
   * from the remote ToString into its text instead of throwing it.
   */
  public String toString()
  {
    try
    {
      if (0 == this.ifPtr())
        return super.toString();
      return ToString();
    } catch (Exception nep) {
      return nep.toString();
    }
  }
  

  private NetICorType fetchType()
    throws COMException
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 10);
    coroutine.addArg(new byte[4]);
    int coroutineInvokeResult = coroutine.invoke();
    if (0 != coroutineInvokeResult) {
      throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(decode(""), comHresult, null);
    }
    // The wrapper takes the returned pointer directly through setIfPtr, without QueryInterface.
    NetICorType retVal = new NetICorType();
    retVal.setIfPtr(coroutine.intFromParameterAt(1));
    return retVal;
  }
  

  public NetICorType GetType()
    throws COMException
  {
    return fetchType();
  }

  // Reverses the XOR scrambling applied to the string literals of this class.
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Keys repeat every five characters, so positions 0, 5 and 10 share one key.
      switch (i % 5) {
        case 0: key = 7; break;
        case 1: key = 37; break;
        case 2: key = 87; break;
        case 3: key = 56; break;
        default: key = 40; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }

}
