/*
 * Returns a version string by decoding a literal with a five-key positional XOR.
 */
package com.pelririo;

public class J2CBuild {
	public J2CBuild() {
	}
	
	public static java.lang.String GetVersion() {
		return decode("");
	}



/**
 * XOR-decodes an encoded string literal.
 */
 private static String decode(String s) { char[] chars = s.toCharArray(); int length = chars.length;
	for(int j=0;j<length;j++){ int l=chars[j];
	switch(j % 5){ case 1: l^= 78;	break;
	case 0: l^= 99;	break;
	case 2: l^= 83;	break;
	case 3: l^= 85;	break;
	default: l^= 46;} chars[j]=(char)l; }
	return new String(chars);
	}
	
}
