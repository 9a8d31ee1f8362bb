package com.pelririo;

public class DdeBuild {

public static String GetVersion() {
	return transform("");
}

private static String transform(String source) {
	char[] c = source.toCharArray();
	
	for (int i = 0; i < c.length; i++) c[i] = (char)
		(c[i] ^ "x#17\u0002".charAt(i % 5));
	return String.copyValueOf(c);
}
}
