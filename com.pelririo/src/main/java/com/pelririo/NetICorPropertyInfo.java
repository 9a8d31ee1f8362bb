/*
 * Adds property queries to the object wrapper: readable and writable flags through _Is at slots 28
 * and 29, and reading the property's value for a given target object, returned as a variant built
 * from 16 bytes.
 */
package com.pelririo;

public class NetICorPropertyInfo extends NetICorObject
{
  public final String IID() { return decode(""); }
  
  public boolean IsCanRead() throws COMException
  {
    return _Is(28, this.getClass().getName() + decode(""));
  }
  
  public boolean IsCanWrite() throws COMException
  {
    return _Is(29, this.getClass().getName() + decode(""));
  }
  
  /**
   * Arguments go in this order: the target object's pointer by value inside a variant of type 9,
   * then 0, then a 16-byte output buffer, which is read back as parameter 3, the third argument
   * added.
   */
  public COMVariant GetValue(NetICorObject oProp) throws COMException
  {
    Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 19);


    COMVariant var = new COMVariant(9, (int) oProp.ifPtr());


    coroutine.addArgByValue(var.body());

    coroutine.addArg(0);
    coroutine.addArg(new byte[16]);
    int coroutineInvokeResult = coroutine.invoke();
    if (0 != coroutineInvokeResult) {
      throw new COMException(this.getClass().getName() + decode("") + coroutine.lastError(), new COMHResult(), null);
    }
    COMHResult comHresult = new COMHResult(coroutine.answerAsInteger());
    if (!comHresult.success()) {
      throw new COMException(this.getClass().getName() + decode(""), comHresult, null);
    }
    // The variant is rebuilt only after both the invoke status and the HRESULT checks have passed.
    return new COMVariant(coroutine.byteArrayFromParameterAt(3, 16));
  }

  // Reverses the XOR scrambling applied to the string literals of this class.
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 112; break;
        case 1: key = 25; break;
        case 2: key = 108; break;
        case 3: key = 95; break;
        default: key = 64; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
