package com.pelririo;

/** Contains a representation of a type library.  */
public class COMITypeLib extends COMIUnknown 
{
  public final String IID() { return decode(""); 
  }

  //// ITypeLib specific methods
  
  /** Loads a type library. */
  static public COMITypeLib LoadTypeLib(// LPCOLESTR szFile
                                        String path 
                                       ) throws COMException
  { Coroutine coroutine = new Coroutine(decode(""), 
                            decode("")
                    );
    coroutine.addArgUnicodeString(path); 
    coroutine.addArg(new byte[4]);
    if (0 != coroutine.invoke()) 
      throw new COMException(decode("")
                             +coroutine.lastError(),
                             new COMHResult(),
                             null);
    COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
    if (hresult.success()) {                
      COMITypeLib ifst = new COMITypeLib();
      ifst.setIfPtr(coroutine.intFromParameterAt( // set member value from COM data                  
                      1                 // parameter
                     )
                   ); 
      return ifst;
    }
    else {
      throw new COMException(decode(""),
        hresult, null);
    }
  }

  /** Retrieves an ITypeInfo interface for the type describing a component 
      object class (coclass), specified by guid.  */
  public COMITypeInfo GetTypeInfoOfGuid(// REFGUID guid,
                              GUID guid
                             ) throws COMException 
  { Coroutine coroutine 
      = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
    coroutine.addArg(guid.bytes()); 
    coroutine.addArg(new byte[4]);      
    if (0 != coroutine.invoke()) 
      throw new COMException(decode("")+coroutine.lastError(),
                       new COMHResult(),
                       null);
    COMHResult hresult = new COMHResult(coroutine.answerAsInteger());
    if (hresult.success()) {                
      COMITypeInfo ifst = new COMITypeInfo();
      ifst.setIfPtr(coroutine.intFromParameterAt( // set member value from COM data                  
                      2                 // parameter
                     )
                   ); 
      return ifst;
    }
    else {
      throw new COMException(decode(""),
        hresult, null);
    }
  }

  private static String decode(String input) {
    char[] data = input.toCharArray();
    int index = 0;
    // XOR every character with a key that repeats every five positions
    if (data.length > 0) do {
      int key;
      switch (index % 5) {
        case 0: key = 64; break;
        case 1: key = 35; break;
        case 2: key = 75; break;
        case 3: key = 84; break;
        default: key = 15; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  
}
