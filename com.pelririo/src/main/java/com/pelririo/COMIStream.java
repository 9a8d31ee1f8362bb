package com.pelririo;

public class COMIStream extends COMIUnknown {
  public final String IID() { return decode(""); }

  /** The CreateStream function creates a new stream object on global
      memory.  If no HGLOBAL pointer is passed, the function allocates
      memory for the stream and frees it on release.  The pointer must
      be NULL.
  */
  static public COMIStream CreateStream() {
    Coroutine coroutine = new Coroutine(decode(""), decode("")); 
    coroutine.addArg(0); // pHGlobal (may be NULL)
    coroutine.addArg(true); // should own memory handle
    coroutine.addArg(new byte[4]);
    if (0 != coroutine.invoke()) return null;
    if (!(new COMHResult(coroutine.answerAsInteger())).success()) return null;
    COMIStream is = new COMIStream();
    is.setIfPtr(coroutine.intFromParameterAt(2));
    return is;
  }

  /** The CreateStream function creates a new stream object on a copy of
      the archive image in global memory.  Returns null on any error.
  */
  static public COMIStream CreateStream(byte[] archive) {
    Coroutine coroutine;

    // --- get moving handle
    coroutine = new Coroutine(decode(""), decode(""));
    coroutine.addArg(2); // GMEM_MOVEABLE = 0x0002
    coroutine.addArg(archive.length);
    if (0 != coroutine.invoke()) return null;
    int hMemBytes = coroutine.answerAsInteger();

    // --- copy byte buffer into a windows memory area
    coroutine = new Coroutine(decode(""), decode(""));
    coroutine.addArg(hMemBytes);
    if (0 != coroutine.invoke()) return null;
    int pMemBytes = coroutine.answerAsInteger();

    coroutine.copyMemory(pMemBytes, 
                           new ExternalObject(archive, archive.length).getValue(),
                           archive.length
                          );

    // --- create the stream on global memory
    coroutine = new Coroutine(decode(""), decode(""));
    coroutine.addArg(hMemBytes); 
    coroutine.addArg(true); // should release handle when released
    coroutine.addArg(new byte[4]);
    if (0 != coroutine.invoke()) return null;
    if (!(new COMHResult(coroutine.answerAsInteger())).success()) return null;
    COMIStream is = new COMIStream();
    is.setIfPtr(coroutine.intFromParameterAt(2));
    return is;
  }

  private static String decode(String input) {
    char[] data = input.toCharArray();
    int index = 0;
    // XOR every character with a key that repeats every five positions
    if (data.length > 0) do {
      int key;
      switch (index % 5) {
        case 0: key = 45; break;
        case 1: key = 61; break;
        case 2: key = 36; break;
        case 3: key = 56; break;
        default: key = 71; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  
}
