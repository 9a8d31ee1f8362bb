package com.pelririo;

/** Java External object
*/
public class ExternalObject {
  // Object class (integer or string class)
  public int eclass;
  // Native value
  public int value;
  // Length in bytes
  public int length;
  // Offset in bytes
  public int offset;
  // String rep
  protected String valueAsStringx;
  // Error status
  protected int errorFlag;

  // object classes
  public static int INTEGER = 1;
  /**
   * Classes at or above this value own native memory and are freed on finalize.
   */
  public static int ISALLOCATED = 2;
  // Strings are deleted always
  public static int STRING  = ISALLOCATED;
  // Natively allocated bytes, deleted as well
  public static int BYTEARRAY  = ISALLOCATED +1;
  static boolean INITIALIZED;

  public ExternalObject() {
	  eclass = -1;
    offset = 0;
  }

  public ExternalObject(int n) {
    eclass = INTEGER;
    value = n;
    length = 0;
    offset = 0;
  }

  public ExternalObject(boolean flag) {
    eclass = INTEGER;
    value = flag ? 1 : 0;
    length = 0;
    offset = 0;
  }

  public ExternalObject(String x) {
    eclass = STRING;
    value = toExternalHeap(x);
    // The length counts the terminating zero, so "abc" gives 4.
    length = x.length() + 1;
    offset = 0;
  }

  public ExternalObject(byte[] buf, int len) {
    this(buf, len, 0);
  }

  /**
   * buf must hold at least len bytes, or the copy loop throws.
   */
  public ExternalObject(byte[] buf, int len, int offset)  {
    eclass = BYTEARRAY;
    Coroutine c = new Coroutine();
    value = c.alloc(len);
    length = len;
    for(int j=0; j<len; j++) {
      c.byteAtPut(value + j, buf[j]);
    }
    this.offset = offset;
  }

  public int getValue() {
    return value;
  }

  public int getLength() {
    return length;
  }


  public void setValue(int n) {
    value = n;
  }

  public void setLength(int len) {
    length = len;
  }

  // ALWAYS check this before thew FREE!!!!
  public boolean isAllocated() {
    if (eclass < ISALLOCATED) {
      return false;
    }
    return true;
  }

  protected void finalize() {
    if (isAllocated()) {
      free();
    }
  }

  // copies n bytes from the native value into a new array
  public byte[] valueAsByteArray(int n) throws NullPointerException {
    // A zero count or null value returns null instead of an empty array.
    if (n == 0 || value == 0) {
      return null;
    }
    byte buffer[] = new byte[n];
    Coroutine c = new Coroutine();
    for ( int x=0; x < n; x++) {
      buffer[x] = (byte) c.byteAt(value + x); // fetch next byte
      // The native side sets errorFlag when a read fails. The flag is cleared before throwing so
      // the next call starts clean.
      if (errorFlag > 0) {
        // start
        errorFlag = 0;
        throw new NullPointerException();
      }
    }
    return buffer;
  }

  // Will be not  fast so try to life without it...
  public String valueAsString() throws  NullPointerException  {
    valueAsStringPrim();
    if (errorFlag > 0) {
      errorFlag = 0;
      throw new NullPointerException();
    }
    return valueAsStringx;
  }

  // converts byte hexadecimal values in string
  public static String byteArrayToString(byte[] buf, int len) {
	  StringBuffer str = new StringBuffer(len*2);
	  int j;
	  for (j=0; j<len; j++) {
		  int v = buf[j];
      if (v<0) {
        v += 256;
      }
      // Every byte becomes exactly two digits. For example, 5 becomes "05" and -1 becomes "FF".
      if (v >0) {
			 String ss = Integer.toString(v, 16);
			 if (ss.length() == 1) {
				 str.append("0");
			 }
			 str.append(ss);
		  }
      else {
		    str.append("00"); // convert zerro byte to double-zerro
      }
	  }
	  return str.toString().toUpperCase();
  }
  //  NATIVE STUFF //////////////////////////////////////////////////////////
  /*
   * True on  proper initizlization
  */
  static boolean ifInitialized() {
    return INITIALIZED;
  }
  /*
   * Creates copy of String and returns  the pointer to  0-ter,  minated string
  */
  protected native int  toExternalHeap(String x);
  public native void free();
  protected native void valueAsStringPrim();
  /////////////////////////////////////////////////////////////////////////

  static {
    // Native methods here depend on the Coroutine library having loaded successfully.
    INITIALIZED = Coroutine.ifInitialized();
  }

}
