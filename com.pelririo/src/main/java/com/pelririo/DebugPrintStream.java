package com.pelririo;

import java.io.PrintStream;

/**
* This class provides static methods to create a PrintStream
* that writes through a DebugOutputStream, optionally with a prefix.
*/
public class DebugPrintStream {

	/**
	 * Constructor.
	 */
	public DebugPrintStream()
	{
		super();
	}
	
	static public PrintStream GetDebugPrintStream() {
		return new PrintStream(new DebugOutputStream());
	}
	
	static public PrintStream GetDebugPrintStream(String prefix) {
		return new PrintStream(new DebugOutputStream(prefix));
	}

	static public PrintStream getDebugPrintStream() {
		return new PrintStream(new DebugOutputStream());
	}
	
	static public PrintStream getDebugPrintStream(String prefix) {
		return new PrintStream(new DebugOutputStream(prefix));
	}

}
