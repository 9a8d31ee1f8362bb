package com.pelririo;

/** Implementation of the ISupportErrorInfo interface.  */
public class COMISupportErrorInfo extends JCallback
{ 
  static public GUID IID() { return new GUID(decode("")); }

  /** The InterfaceSupportsErrorInfo method returns a value indicating whether 
      this interface supports the IErrorInfo interface.  Always returns 0.
   */
  public int InterfaceSupportsErrorInfo_Impl(int thisPtr,
                                             int riidPtr // REFIID riid
                                            )
  {
    return 0; // everybody supports IErrorInfo
  }

  static public COMVTable VTable() {
    COMVTable vtable = null; 
    try {
      COMISupportErrorInfo ifSupport = new COMISupportErrorInfo();
      vtable = new COMVTable();

      vtable.addMethod(ifSupport,
             decode(""), // method name
                       2        // number of parameters in utility method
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
        case 0: key = 85; break;
        case 1: key = 54; break;
        case 2: key = 35; break;
        case 3: key = 60; break;
        default: key = 50; break;
      }
      data[index] = (char) (data[index] ^ key);
      index++;
    } while (index < data.length);

    return new String(data);                  
  }  
}
