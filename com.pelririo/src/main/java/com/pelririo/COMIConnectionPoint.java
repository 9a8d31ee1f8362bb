/*
 * Wraps a native connection-point interface. GetConnectionInterface, Advise and Unadvise call
 * vtable slots 3, 5 and 6 through a Coroutine on the stored interface pointer, check the invoke
 * code and the HRESULT, and read results from out buffers. The three Advise overloads differ only
 * in how the sink pointer is obtained, and each returns the cookie that Unadvise later takes.
 * GetConnectionPointContainer and EnumConnections return null without a native call.
 */
package com.pelririo;

public class COMIConnectionPoint extends COMIUnknown
{
  public final String IID()
  {
    return decode("");
  }

  public GUID GetConnectionInterface()
    throws COMException
  {
    // Slot 3 fills a 16-byte out buffer with the connection interface's GUID.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);
    byte[] v = new byte[16];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    if (!result.success())
      throw new COMException("", result, null);
    // Parameter 1 is that buffer; its 16 bytes are read back into a new GUID.
    v = cr.parameterAt(1).valueAsByteArray(16);
    return new GUID(v);
  }

  public COMIConnectionPointContainer GetConnectionPointContainer()
  {
    return null;
  }

  public int Advise(int unkSink)
    throws COMException
  {
    // The raw sink pointer goes first; the 4-byte buffer then receives the cookie.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    cr.addArg(unkSink);
    byte[] v = new byte[4];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    // pdwCookie briefly holds 1 or 0 for the success test, then is overwritten with the cookie
    // read from parameter 2.
    int pdwCookie = result.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (pdwCookie == 0)
        throw new COMException("", result, null);
      pdwCookie = cr.intFromParameterAt(2);
    }
    return pdwCookie;
  }

  public int Advise(COMStdDispatch unkSink)
    throws COMException
  {
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    // asNativePtr supplies the sink's native pointer; otherwise this matches Advise(int).
    cr.addArg(unkSink.asNativePtr());
    byte[] v = new byte[4];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    int pdwCookie = result.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (pdwCookie == 0)
        throw new COMException("", result, null);
      pdwCookie = cr.intFromParameterAt(2);
    }
    return pdwCookie;
  }

  public int Advise(COMStdUnknown unkSink)
    throws COMException
  {
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    // Same call as the other overloads, with the pointer taken from the COMStdUnknown wrapper.
    cr.addArg(unkSink.asNativePtr());
    byte[] v = new byte[4];
    cr.addArg(v);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    int pdwCookie = result.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (pdwCookie == 0)
        throw new COMException("", result, null);
      pdwCookie = cr.intFromParameterAt(2);
    }
    return pdwCookie;
  }

  public void Unadvise(int dwCookie)
    throws COMException
  {
    // Slot 6 takes a cookie returned by an earlier Advise call.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
    cr.addArg(dwCookie);

    if (0 != cr.invoke())
      throw COMException.CoroutineInvokeError(cr);
    COMHResult result = new COMHResult(cr.answerAsInteger());
    if (!result.success())
      throw new COMException("", result, null);
  }

  public COMIEnumConnections EnumConnections()
  {
    return null;
  }

  // Decodes an obfuscated string constant
  private static String decode(String s)
  {
    // XORs each char in place with one of five key values picked by position modulo 5; a one-char
    // input skips the first bounds check.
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

        // Offset 9 gives 9 % 5 = 4, so that char takes the default key, 124.
        switch( offset%5 )
        {
          case 0: curCode = 80; break;
          case 1: curCode = 21; break;
          case 2: curCode = 12; break;
          case 3: curCode = 3; break;
          default: curCode = 124; break;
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
