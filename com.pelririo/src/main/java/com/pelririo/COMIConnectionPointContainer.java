/*
 * Wraps a native connection-point container. EnumConnectionPoints (slot 3) and FindConnectionPoint
 * (slot 4) each read an interface pointer from a 4-byte out buffer and store it via setIfPtr into
 * a new Java wrapper. Either one throws COMException when the invoke or the HRESULT fails.
 */
package com.pelririo;

public class COMIConnectionPointContainer extends COMIUnknown
{
  public final String IID()
  {
    return decode("");
  }

  public COMIEnumConnectionPoints EnumConnectionPoints()
    throws COMException
  {
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);
    byte[] v = new byte[4];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    // ptr holds 1 or 0 for the success test, then is replaced by the pointer from parameter 1, the
    // out buffer.
    int ptr = result.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (ptr == 0)
        throw new COMException("", result, null);
      ptr = cr.intFromParameterAt(1);
    }
    COMIEnumConnectionPoints enumCp = new COMIEnumConnectionPoints();
    enumCp.setIfPtr(ptr);
    return enumCp;
  }

  public COMIConnectionPoint FindConnectionPoint(GUID guid)
    throws COMException
  {
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);

    // The GUID goes as its byte form, so the 4-byte out buffer becomes parameter 2.
    cr.addArg(guid.bytes());

    byte[] v = new byte[4];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    int ptr = result.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (ptr == 0)
        throw new COMException("", result, null);
      ptr = cr.intFromParameterAt(2);
    }
    COMIConnectionPoint cp = new COMIConnectionPoint();
    cp.setIfPtr(ptr);
    return cp;
  }

  // Decodes an obfuscated string constant
  private static String decode(String s)
  {
    // XORs each char in place with one of five keys chosen by position modulo 5; for example,
    // offset 6 uses case 1, key 15.
    char[] encryptedBuffer=s.toCharArray();
    int offset=0;
    int maxOffset=encryptedBuffer.length;
    boolean flag0;
    if( !(maxOffset!=1) ) flag0=false;
    else flag0=true;

    while( true )
    {
      if( !flag0 )
      {
        int curChar = encryptedBuffer[offset];
        int curCode;

        switch( offset%5 )
        {
          case 0: curCode = 40; break;
          case 1: curCode = 15; break;
          case 2: curCode = 41; break;
          case 3: curCode = 3; break;
          default: curCode = 71; break;
        }

        curChar^=curCode;
        encryptedBuffer[offset]=(char)curChar;
        offset++;

        if( !(maxOffset != 0) ) { curChar=offset = maxOffset; }
        flag0=true;
      }
      else
      {
        if( !(offset<maxOffset) )
          break;
        flag0 = false;
      }
    }

    return new String(encryptedBuffer);
  }
}
