/*
 * Wraps an integer native pointer to a BSTR and manages its lifetime through Coroutine calls: the
 * constructors and realloc create strings from Java text, asString reads them back, and free
 * releases them and zeroes the pointer. A zero pointer means no string is held, and free, asString
 * and realloc each check for it. finalize frees only after freeOnGC has set the deletable flag;
 * giveUp and detach give up ownership by zeroing the pointer without freeing.
 */
package com.pelririo;

import java.io.UnsupportedEncodingException;

public class COMBSTR {

  /**
   * Zero when no string is held.
   */
  private int    ptr;
  private boolean deletable = false;

  public COMBSTR freeOnGC() {
    deletable = true;
    return this;
  }

  public void finalize() {
    if (deletable) free();
  }

  /**
   * Adopts an existing pointer as is; fromPtr uses it.
   */
  private COMBSTR(int aPtr) {
    ptr = aPtr;
  }

  public COMBSTR(String content) {
    Coroutine crtn = new Coroutine(
      unscramble(""),
      unscramble(""));
    crtn.addArgUnicodeString(content);
    crtn.invoke();
    ptr = crtn.answerAsInteger();
  }

  public COMBSTR(String content, boolean withLength) {
    if (withLength) {
      Coroutine crtn = new Coroutine(
        unscramble(""),
        unscramble(""));
      crtn.addArgUnicodeString(content);
      // Passes the character count as an explicit length.
      crtn.addArg(content.length());
      crtn.invoke();
      ptr = crtn.answerAsInteger();
      return;
    }
    Coroutine crtn = new Coroutine(
      unscramble(""),
      unscramble(""));
    crtn.addArgUnicodeString(content);
    crtn.invoke();
    ptr = crtn.answerAsInteger();
  }

  public void free() {
    if (ptr == 0) return;
    Coroutine crtn = new Coroutine(
      unscramble(""),
      unscramble(""));
    crtn.addArg(ptr);
    if (0 != crtn.invoke()) {
    }
    // Zeroed so a second free or a later finalize returns early.
    ptr = 0;
  }

  public void realloc(String content) {
    // With no string held, realloc acts like the one-argument constructor.
    if (ptr == 0) {
      Coroutine crtn = new Coroutine(
        unscramble(""),
        unscramble(""));
      crtn.addArgUnicodeString(content);
      crtn.invoke();
      ptr = crtn.answerAsInteger();
      return;
    }
    Coroutine crtn = new Coroutine(
      unscramble(""),
      unscramble(""));
    // The current pointer goes in a 4-byte buffer so the call can write the new pointer back into
    // it, read via intFromParameterAt(0).
    byte ptrbuf[] = new byte[4];
    Coroutine.setDWORDAtOffset(ptrbuf,ptr,0);
    crtn.addArg(ptrbuf);
    crtn.addArgUnicodeString(content);
    crtn.invoke();
    ptr = crtn.intFromParameterAt(0);
  }

  public String asString() {
    if (ptr == 0) return null;
    // byte length prefix precedes the BSTR data
    int leng = Coroutine.intFromPtr(ptr-4);
    byte buffer[] = Coroutine.byteArrayFromPtr(ptr,leng);
    String result = null;
    try {
      // If the named charset is unsupported, decoding falls back to the platform default.
      result = new String(buffer, unscramble(""));
    } catch (UnsupportedEncodingException uee) {
      result = new String(buffer);
    }
    return result;
  }


  public int asPtr() {
    return ptr;
  }

  public int asCoroutineParameter() {
    return ptr;
  }

  /**
   * The new object owns retPtr; call free, freeOnGC, giveUp or detach later.
   */
  static public COMBSTR fromPtr(int retPtr) {
    return new COMBSTR(retPtr);
  }

  /**
   * Forgets the pointer without freeing it, so a later free or finalize does nothing.
   */
  public void giveUp() { ptr = 0;  }
 
  /**
   * Like giveUp but returns the pointer, as COMExcepInfo does when writing a BSTR into a native
   * block.
   */
  public int detach() {
    int res = ptr;
    ptr = 0;
    return res;
  }

  /**
   * XORs each character with one of five key values picked by index mod 5, so indexes 0 and 5
   * share 0x24.
   */
  private static String unscramble(String s) {
    int count;
    char[] sch = s.toCharArray();
    int length = sch.length;

    for (count = 0; count<(length); ++count)
      sch[count] = (char)(sch[count] ^ (
        ((count%5==0)? 0x24:
        ((count%5==1)? 0x2D:
        ((count%5==2)? 0x5A:
        ((count%5==3)? 0x45: 0x71))))));
    return new String(sch);
  }

}
