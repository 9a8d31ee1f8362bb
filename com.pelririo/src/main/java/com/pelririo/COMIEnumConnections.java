/*
 * Wraps a native connection enumerator and supplies only its interface identifier, with all other
 * behaviour inherited from COMIUnknown.
 */
package com.pelririo;

public class COMIEnumConnections extends COMIUnknown
{
	@Override
	public final String IID()
	{
		return unscramble("");
	}
	// XOR each character with a repeating five-value key
	private static String unscramble(String s)
	{	char[] c = s.toCharArray();
		for ( int i=0 ; i<c.length ; i++ )
		{
			c[i] ^= (i%5) == 0 ? 0x03 :
					(i%5) == 1 ? 0x41 :
			    		(i%5) == 2 ? 0x6b :
			   				(i%5) == 3 ? 0x07 :
			   					/*4*/0x08;
		}
		return new String(c);
	}
}
