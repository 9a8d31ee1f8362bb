package com.pelririo;

public class NetICorParameterInfo extends NetICorObject
{
  public final String IID() {	return decode(""); }

  // Reverses the XOR scrambling applied to the string literals of this class.
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 38; break;
        case 1: key = 31; break;
        case 2: key = 92; break;
        case 3: key = 31; break;
        default: key = 69; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
