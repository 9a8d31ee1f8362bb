/*
 * Buffers bytes until a newline byte arrives, then passes the buffered text as a Unicode string
 * argument to a Coroutine call. After each flush the buffer is refilled with the prefix, so every
 * line starts with it.
 */
package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
* OutputStream that buffers the bytes it receives and hands each
* completed line, preceded by the prefix, to a native call.
*/

class  DebugOutputStream extends OutputStream {
  

	public  DebugOutputStream() {
		super();
		buffer = new ByteArrayOutputStream();
		this.prefix ="";
	}
	
	public  DebugOutputStream(String prefix) {
	    this();
		this.prefix = prefix;
		try {
			// The prefix is written here too, so the first line also starts with it; getBytes uses
			// the platform default charset.
			buffer.write(prefix.getBytes());
	    } catch(Exception e) {	
	    }
	}

		
	public void write(int b) {
		buffer.write(b);
	   	// Only the low byte is compared, so 0x10A also counts as a newline.
	   	if ((byte)b == '\n')
	   		this.flush();
  	}
   	
	public void write(byte[] b) {
		write(b, 0, b.length);	  				
  	}
   	
	public void write(byte[] b, int off, int len) {
		if (b == null)
			throw new NullPointerException();
		// The off + len < 0 test catches int overflow in the sum.
		if (off < 0 || off  > b.length ||
			len  < 0 || off + len > b.length || 
			off + len < 0)
				throw new IndexOutOfBoundsException();
		if (len == 0)
			return;
			
		// Bytes are sent one at a time through write(int), so a newline in the middle of the array
		// flushes the line up to it and the rest starts a new line.
		for (int count = 0; count < len; count++)
			this.write(b[off + count]);
 	}
   	
	public void flush() {
		// The buffer is reset and refilled with the prefix before the call, so flushing with
		// nothing written sends only the prefix.
		String currentBufferContents = buffer.toString();
		buffer.reset();
		try {
			buffer.write(prefix.getBytes());
	    } catch(Exception e) {	}
		Coroutine cor = new Coroutine(decode(""),decode(""));
		cor.addArgUnicodeString(currentBufferContents);
		cor.invoke();
  	}
 	/**
 	* Calling this method it's equivalent to calling the flush() method
 	*/
 	public void close(){
  		this.flush();
  	}
  	
  	private ByteArrayOutputStream buffer;
	
  	private String prefix = ""; 
  	
	/**
	 * XOR-decodes an encoded string literal.
	 */
	private static String decode(String s) { char[] chars = s.toCharArray(); int length = chars.length;
			for(int j=0;j<length;j++){ int l=chars[j];
				// Same positional XOR as the other classes, but with this class's own five keys.
				switch(j % 5){ case 1: l^= 41;	break;
					case 0: l^= 16;	break;
					case 2: l^= 23;	break;
					case 3: l^= 22;	break;
					default: l^= 114;} chars[j]=(char)l; }
		return new String(chars);
	}
  	 
}
