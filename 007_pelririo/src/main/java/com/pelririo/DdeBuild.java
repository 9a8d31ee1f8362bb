/*
 * Returns a version string by passing a stored string through a short XOR routine whose
 * five-character key repeats along the string.
 */
package com.pelririo;

public class DdeBuild
{
  public static String GetVersion() {   
    return xorDecode("");
  }

  private static String xorDecode(String str)
  {
    char key[] = { 
      'G', '\025', '^', 'E', 'o' };
    char dst[] = str.toCharArray();
    int i;
    for (i = 0; i < dst.length; i++)
      dst[i] ^= key[i % key.length];

    return new String(dst);
  }
}
