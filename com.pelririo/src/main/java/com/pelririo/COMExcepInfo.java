/*
 * Holds a 32-byte native exception-information block plus Java description and source strings.
 * wCode is a WORD at offset 0, the source and description BSTR pointers sit at offsets 4 and 8,
 * and sCode is a DWORD at 28. attachInfo reads a native block, turning its string pointers into
 * Java strings and freeing them. setExcepInfoViaPtr goes the other way: it zeroes a native block
 * and writes the codes and newly allocated BSTRs into it.
 */
package com.pelririo;

public class COMExcepInfo {
  byte body[];
  String description, source;

  public COMExcepInfo() {
    body = new byte[32];
    for (int count = 0; count < body.length; ++count)
      body[count] = 0;
    description = source = null;
  }

  public COMExcepInfo(String description0, String source0, int wCode, int sCode) {
    this();
    setDescription(description0);
    setSource(source0);
    setWCode(wCode);
    setSCode(sCode);
  }

  /**
   * Adopts the array as is without reading its strings; fromBytes calls attachInfo afterward.
   */
  public COMExcepInfo(byte bytes[]) {
    body = bytes;
  }

  public byte[] body() {
    return body;
  }

  /**
   * attachInfo on the target takes this same array, so both objects then share it, and its string
   * pointers are cleared and freed.
   */
  public void copyTo(COMExcepInfo to) {
    to.attachInfo(body);
  }

  public static COMExcepInfo fromBytes(byte buffer[]) {
    // Any length other than 32 yields null.
    if (buffer.length != 32) return null;
    COMExcepInfo info = new COMExcepInfo(buffer);
    info.attachInfo(buffer);
    return info;
  }

  public static COMExcepInfo fromPtr(int excepInfoPtr) {
    return fromBytes(
      Coroutine.byteArrayFromPtr(excepInfoPtr, 32));
  }

  public void attachInfo(int excepinfoptr) {
    attachInfo(Coroutine.byteArrayFromPtr(excepinfoptr, 32));
  }

  public void attachInfo(byte buffer[]) {
    // Other lengths are ignored, leaving the object unchanged.
    if (buffer.length != 32) return;
    body = buffer;
    int ptr1 = Coroutine.getDWORDAtOffset(body, 4);
    Coroutine.setDWORDAtOffset(body, 0, 4); // get & detach
    // Each pointer is cleared in the block before it is freed, so attaching the same array again
    // finds zero and skips it.
    if (ptr1 != 0) {
      COMBSTR csrc = COMBSTR.fromPtr(ptr1);
      setSource(csrc.asString());
      csrc.free();

    }
    ptr1 = Coroutine.getDWORDAtOffset(body, 8);
    Coroutine.setDWORDAtOffset(body, 0, 8); // get & detach
    // A zero description pointer leaves description as it was.
    if (ptr1 == 0) return;
    COMBSTR descr = COMBSTR.fromPtr(ptr1);
    setDescription(descr.asString());
    descr.free();
  }

  public int wCode() {
    return Coroutine.getWORDAtOffset(body, 0);
  }

  public int sCode() {
    return Coroutine.getDWORDAtOffset(body, 28);
  }

  public byte[] asCoroutineParameter() {
    return body;
  }

  public String getDescription() {
    return description;
  }

  public String getSource() {
    return source;
  }

  public void setDescription(String desc) {
    description = desc;
  }

  public void setSource(String src) {
    source = src;
  }

  public String toString() {
    return
      unscramble("") + wCode() +
      unscramble("") + sCode() +
      unscramble("") + description +
      unscramble("") + source;
  }

  public void setWCode(int wCode0) {
    // The cast to short drops the high bits, so 0x10001 stores 1.
    Coroutine.setWORDAtOffset(body, (short) wCode0, 0);
  }

  public void setSCode(int sCode0) {
    Coroutine.setDWORDAtOffset(body, sCode0, 28);
  }

  /**
   * Clears eight DWORDs (32 bytes) at addr, then writes wCode, sCode and new BSTRs for whichever
   * strings are non-null. detach hands each BSTR pointer over to the native block, so this object
   * never frees them.
   */
  public void setExcepInfoViaPtr(int addr) {
    int count;
    for (count = 0; count < 8; ++count)
      (new Coroutine()).intAtPut(addr + 4 * count, 0);
    (new Coroutine()).shortAtPut(addr+0, wCode());
    (new Coroutine()).intAtPut(addr+28, sCode());
    if (description!=null) {
      COMBSTR btb = new COMBSTR(description);
      (new Coroutine()).intAtPut(addr+8, btb.detach());
    }
    if (source!=null) {
      COMBSTR btb = new COMBSTR(source);
      (new Coroutine()).intAtPut(addr+4, btb.detach());
    }
    (new Coroutine()).logout(unscramble("") + toString(), 144);
  }

  /**
   * Same five-position XOR scheme as in COMBSTR, but with its own key values.
   */
  private static String unscramble(String s) {
    int count;
    char[] sch = s.toCharArray();
    int length = sch.length;

    for (count = 0; count<(length); ++count)
      sch[count] = (char)(sch[count] ^ (
        ((count%5==0)? 0x64:
        ((count%5==1)? 0x4B:
        ((count%5==2)? 0x30:
        ((count%5==3)? 0x30: 0x70))))));
    return new String(sch);
  }
} // COMExcepInfo
