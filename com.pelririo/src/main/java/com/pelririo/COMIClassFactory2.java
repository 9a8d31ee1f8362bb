/*
 * Calls the license methods of a native class-factory interface through its vtable. Each call
 * builds a Coroutine on the object's interface pointer with a slot number (5, 6 or 7), adds
 * argument buffers, invokes it, and turns a nonzero invoke code or a failing HRESULT into a
 * COMException. GetLicInfo fills a 12-byte struct. GetRuntimeKeyAvailable and GetLicenseVerified
 * each call it again and test the low bit of one DWORD from that struct. RequestLicKey copies a
 * returned BSTR into a Java string and frees it, and CreateInstanceLic stores the new interface
 * pointer into the passed wrapper.
 */
package com.pelririo;

public class COMIClassFactory2 extends COMIClassFactory {

  public String IID()
  {
    return decode("");
  }

  // Decodes an obfuscated string constant
  private static String decode(String s)
  {
    // Works in place on a copy of the chars: each char is XORed with one of five key values chosen
    // by its position modulo 5, then a new String is built from the array.
    char[] encryptedBuffer=s.toCharArray();
    int offset=0;
    int maxOffset=encryptedBuffer.length;
    boolean flag0;
    // A one-char input goes straight to the XOR branch. Any other length first passes the bounds
    // check, so an empty array is never indexed.
    if( !(maxOffset!=1) ) flag0=false;
    else flag0=true;

    while( true )
    {
      if( !flag0 )
      {
        int curChar = encryptedBuffer[offset];
        int curCode;

        // The key repeats every five chars; offset 7 gives 7 % 5 = 2, so that char is XORed with
        // 124.
        switch( offset%5 )
        {
          case 0: curCode = '0';   /* 48*/ break;
          case 1: curCode = 'v';   /* 118*/ break;
          case 2: curCode = '|';   /* 124*/ break;
          case 3: curCode = '\n';  /* 10*/  break;
          default: curCode = '\016'; /* 14*/ break;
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

  public byte[] GetLicInfo()
    throws COMException
  {
    // Slot 5 takes a single out buffer for the license info struct.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    byte[] v = new byte[12];
    // The first DWORD of the buffer is set to the buffer's own size, 12, before the call.
    Coroutine.setDWORDAtOffset(v, 12, 0);
    cr.addArg(v);
    int invokeCode = cr.invoke();
    // A failed invoke is reported as a coroutine error, apart from the HRESULT checked next.
    if (invokeCode != 0)
      throw new COMException(COMHResult.CoroutineError());

    COMHResult errCode = new COMHResult(cr.answerAsInteger());
    if (!errCode.success())
      throw new COMException(errCode);
    // Parameter 1 is the buffer added above; all 12 bytes are copied back as the callee left them.
    return cr.byteArrayFromParameterAt(1, 12);
  }

  public boolean GetRuntimeKeyAvailable()
    throws COMException
  {
    byte[] licInfo = GetLicInfo();
    // Offset 4 is the second DWORD of the struct. When COMHResult.b is zero it is folded to 0 or
    // 1, and only its low bit decides the result.
    int flags = Coroutine.getDWORDAtOffset(licInfo, 4);
    int a = flags;
    if (COMHResult.b == 0)
    {
      if (flags == 0)
        a = 0;
      else {
        a = 1;
      }
    }

    flags = a;
    return (flags & 0x1) != 0;
  }

  public boolean GetLicenseVerified()
    throws COMException
  {
    byte[] licInfo = GetLicInfo();
    // Offset 8 is the third DWORD; the same 0/1 folding and low-bit test as GetRuntimeKeyAvailable
    // apply.
    int flags = Coroutine.getDWORDAtOffset(licInfo, 8);
    int a = flags;
    if (COMHResult.b == 0)
    {
      if (flags == 0)
        a = 0;
      else {
        a = 1;
      }
    }

    flags = a;
    return (flags & 0x1) != 0;
  }

  public String RequestLicKey()
    throws COMException
  {
    // Slot 6 gets a zero first argument and a 4-byte out buffer for the key's BSTR pointer.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
    cr.addArg(0);
    cr.addArg(new byte[4]);
    int invokeCode = cr.invoke();
    if (invokeCode != 0)
      throw new COMException(COMHResult.CoroutineError());
    int ptr;
    COMHResult errCode = new COMHResult(cr.answerAsInteger());
    int a = errCode.success() ? 1 : 0;
    if (COMHResult.b == 0)
    {
      if (a == 0)
      {
        throw new COMException(errCode);
      }

      // Parameter 2 is that out buffer, holding the native BSTR pointer.
      ptr = cr.intFromParameterAt(2);
    } else {
      ptr = a;
    }

    COMBSTR bstr = COMBSTR.fromPtr(ptr);
    String s = bstr.asString();
    // Freed once its text is copied into s, so no native string outlives this call.
    bstr.free();
    return s;
  }

  public COMHResult CreateInstanceLic(COMIUnknown unkOuter, String bstrKey)
    throws COMException
  {
    // Slot 7 gets two zero arguments, the IID of unkOuter as 16 GUID bytes, the key as a Unicode
    // string, and a 4-byte out buffer.
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 7);
    cr.addArg(0);
    cr.addArg(0);
    cr.addArg(new GUID(unkOuter.IID()).bytes());
    cr.addArgUnicodeString(bstrKey);
    byte[] v = new byte[4];
    cr.addArg(v);

    int invokeCode = cr.invoke();
    if (invokeCode != 0)
      throw new COMException(COMHResult.CoroutineError());
    COMHResult errCode;
    COMHResult result = errCode = new COMHResult(cr.answerAsInteger());
    if (COMHResult.b == 0)
    {
      if (!errCode.success())
        throw new COMException(result);
      // Parameter 5 is the out buffer. The created pointer is stored into unkOuter, so that object
      // both names the requested IID and receives the result.
      unkOuter.setIfPtr(cr.intFromParameterAt(5));
      errCode = result;
    }
    return errCode;
  }
}
