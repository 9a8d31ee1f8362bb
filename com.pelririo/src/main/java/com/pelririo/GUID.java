/*
 * Holds a GUID as 16 bytes and converts it to and from text. The string constructor and
 * StringToGUID parse a braced string through a native call, CLSIDFromProgID looks the bytes up for
 * a ProgID, and GuidGen makes a new GUID. Each native call passes a 16-byte buffer and reads the
 * answer back out of it. toString formats the bytes as uppercase hexadecimal through the hex
 * helpers, and isEqual compares them byte by byte. A GUID whose parse failed has null data and is
 * not valid.
 */
package com.pelririo;

/**
* Holds the 16 bytes of a GUID.
*/
public class GUID {

  public GUID(String guidString) {
    data = parse(guidString);
  }

  public GUID(byte[] bytes) {
    // The array is kept, not copied, and its length is not checked here; isValid reports whether
    // it has 16 bytes.
    data = bytes;
  }
  
  public boolean isValid() {
    return (data != null) && (data.length == 16);
  }
  
  public static GUID StringToGUID(String guidString) {
    return new GUID(guidString);
  }

  public byte[] bytes() {
    return data;
  }

  private static byte[] parse(String guidString) {
    //expects a 38-character string enclosed in braces; a blank one (a hidden IID) is the null GUID
    if (guidString.length() != 38)
      return guidString.isEmpty() ? new byte[16] : null;
    // A 38-character string without a leading '{' and a trailing '}' gives null before any native
    // call.
    if ((guidString.charAt(0) != '{') || (guidString.charAt(37) != '}'))
      return null;
    Coroutine cor = new Coroutine(decode(""),decode(""));
    // The string is the first argument and a zeroed 16-byte buffer the second; the native function
    // writes the result into that buffer, which is read back as parameter 1.
    cor.addArgUnicodeString(guidString);
    cor.addArg(new byte[16]);
    // A failed call and a nonzero answer both leave data null, so isValid becomes false.
    if (0 != cor.invoke())
      return null; //could not invoke
    if (0 != cor.answerAsInteger()) {
      return null; //could not convert
    }
    byte[] result = cor.byteArrayFromParameterAt(1,16);
    // Arguments are freed only after the result bytes have been read.
    cor.freeArg();
    return result;
  }

 private String hex8(int n) {
  // Adding 2 * Integer.MAX_VALUE + 2, that is 2^32, reads a negative DWORD as unsigned: -1 becomes
  // 4294967295, "ffffffff".
  long x = (n < 0) ? (n + (long)Integer.MAX_VALUE + (long)Integer.MAX_VALUE + 2) : n;
  String hexstring = Long.toString(x, 16);
  return (new String(decode(""))).substring(0, Math.min(decode("").length(), 8 - hexstring.length())) +
  	hexstring;
 }

 private String hex4(int n) {
  // Adding 65536 reads a negative WORD as unsigned: -1 becomes 65535, "ffff".
  long x = (n < 0) ? (n + 65536) : n;
  String hexstring = Long.toString(x, 16);
  return (new String(decode(""))).substring(0, Math.min(decode("").length(), 4 - hexstring.length())) +
  	hexstring;
 }

 private String hex2(int n) {
  if (n == 0)
   return decode("");

  // Java bytes are signed, so 256 is added: (byte)0xAB is -85 and becomes 171, "ab".
  long x = (n < 0) ? (n + 256) : n;
  String hexstring = Long.toString(x, 16);
  if (hexstring.length() == 1)
   hexstring = ""+hexstring;
  return hexstring;
 }

 public boolean isEqual(GUID g) {
  boolean isEqual = false;

  // Two GUIDs compare equal only when both hold 16 bytes; an invalid GUID is never equal, not even
  // to itself.
  if (isValid() && g.isValid()) {
   isEqual = true;
   // The loop stops at the first differing byte.
   for (int i = 0; isEqual && (i < data.length); i++)
    isEqual = (data[i] == g.bytes()[i]);
  }
  return isEqual;
 }

 public String toString() {
  if (data == null)
   return decode("");

  String result = "";
  // The first three fields are read as a DWORD and two WORDs through Coroutine's getters; the last
  // eight bytes are formatted one by one in array order.
  result += hex8( Coroutine.getDWORDAtOffset(data, 0) ) + "";
  result += hex4( Coroutine.getWORDAtOffset(data, 4) ) + "";
  result += hex4( Coroutine.getWORDAtOffset(data, 6) ) + "";
  for (int idx = 8; idx < 16; idx += 1) {
   result += hex2(data[idx]);
   if (idx == 9)
    result += "";
  }
  result += "";
  // Uppercase applies to the whole result, separators included.
  return result.toUpperCase();
 }

 
  /**
  * Returns the CLSID for the given ProgID.
  * @param internalProgID the ProgID of the component
  * @return the CLSID for the ProgID
  */
 public static GUID CLSIDFromProgID(String internalProgID)
  throws COMException {
  Coroutine cor = new Coroutine(decode(""), decode(""));
  cor.addArgUnicodeString(internalProgID);
  cor.addArg(new byte[16]);
  // A failed native call throws with the coroutine error and a failing HRESULT throws with that
  // result; only on success are the 16 bytes read from the second argument.
  if (0 != cor.invoke())
   throw new COMException(COMHResult.CoroutineError());
  COMHResult result = new COMHResult(cor.answerAsInteger());
  if (!result.success())
   throw new COMException(result);
  return new GUID(cor.byteArrayFromParameterAt(1, 16));
 }

 /**
  * Generates a new GUID.
  * @return the generated GUID
  */
 public static GUID GuidGen()
  throws COMException {
  Coroutine cor = new Coroutine(decode(""), decode(""));
  // Here the output buffer is the only argument, so the result is read from parameter 0.
  cor.addArg(new byte[16]);
  if (0 != cor.invoke())
   throw new COMException(decode("")+cor.lastError(), new COMHResult(), null);
  COMHResult result = new COMHResult(cor.answerAsInteger());
  if (!result.success())
   throw new COMException(decode(""), result, null);
  return new GUID(cor.byteArrayFromParameterAt(0, 16));
 }

 /**
  * Null when the string given to the constructor could not be parsed.
  */
 private byte[] data;
 
 /**
 * XOR-decodes an encoded string literal.
 */
  private static String decode(String s) { char[] chars = s.toCharArray(); int length = chars.length;
	for(int j=0;j<length;j++){ int l=chars[j];
	switch(j % 5){ case 1: l^= 23;	break;
	case 0: l^= 76;	break;
	case 2: l^= 17;	break;
	case 3: l^= 59;	break;
	default: l^= 95;} chars[j]=(char)l; }
	return new String(chars);
	}
 
}
