package com.pelririo;

/** IServiceProvider is used to access the interfaces of registered services.  */
public class COMIServiceProvider extends JCallback 
{ 
  static public GUID IID() { return new GUID(decode("")); }

  /** Queries the service identified by the service identifier (guidService)
      and the interface identifier (riid); this implementation offers no
      service and always answers E_NOINTERFACE.  */
  public int QueryService_Impl(int thisPtr,
              int guidServicePtr, // REFGUID
              int riidPtr,        // REFIID
              int ppvObject       // void** ppvObject
             )
  {
    byte[] uuidService = Coroutine.byteArrayFromPtr(guidServicePtr, 16);
    new GUID(uuidService);
    byte[] uuidTest = Coroutine.byteArrayFromPtr(riidPtr, 16);
    new GUID(uuidTest);

    return -2147467262; // E_NOINTERFACE
  }

  static public COMVTable VTable() {
    COMVTable vtable = null; 
    try {
      COMIServiceProvider ifProvider = new COMIServiceProvider();
      vtable = new COMVTable();

      vtable.addMethod(ifProvider,
                       decode(""), // method name
                       4        // number of parameters in utility method
                      );
    } catch (Exception e) {
      e.printStackTrace();
      vtable = null;
    }
    return vtable;
  }

  private static String decode(String input) {
    char[] data = input.toCharArray();
    int index = 0;
    // XOR every character with a key that repeats every five positions
    if (data.length > 0) do {
      int key;
      switch (index % 5) {
        case 0: key = 118; break;
        case 1: key = 80; break;
        case 2: key = 92; break;
        case 3: key = 104; break;
        default: key = 116; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  

}
