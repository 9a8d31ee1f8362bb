/*
 * Collects COMVariant arguments and integer names in two vectors, and asCoroutineParameter turns
 * them into native memory: a packed argument array, an optional name array and a 16-byte header
 * pointing at both, plus the two counts. The three ExternalObjects stay in fields so that getArg
 * can read the argument array after a call and free can release them. finalize calls free.
 */
package com.pelririo;

import java.util.Vector;

/**
* Builds a DISPPARAMS structure from variant arguments and named argument DISPIDs.
*/
public class COMDispParams {
  Vector args,names;
  ExternalObject rgvarg = null, rgdispidNamedArgs = null, exto = null;

  public COMDispParams() {
    exto = null;
    args = new Vector();
    names = new Vector();
  }
  public COMDispParams addArg(COMVariant var_) {
    args.addElement(var_);
    return this;
  }
  public COMDispParams addArg(COMVariant var_,int atL) {
    args.addElement(var_);
    names.addElement(new Integer(atL));
    return this;
  }
  public COMDispParams addName(int atL) {
    names.addElement(new Integer(atL));
    return this;
  }
  public int asCoroutineParameter() {
    // no arguments: an empty DISPPARAMS
    if (args.size()==0) {
      byte emptybuf[] = new byte[16];
      exto = new ExternalObject(emptybuf,emptybuf.length);
      return exto.getValue();
    }
    // Each variant body takes 16 bytes; with three arguments, the first added lands at offset 32
    // and the last at 0.
    byte varbuf[] = new byte[args.size()*16];
    // arguments are stored in reverse order
    for (int count = 0;count<args.size();++count)
      System.arraycopy(((COMVariant)args.elementAt(count)).body(),0,
        varbuf,(args.size()-count-1)*16,16);
    rgvarg = new ExternalObject(varbuf,varbuf.length);

    // With no names leng is (16-12)>>2 = 1, giving a four-byte buffer; otherwise there is one
    // DWORD per name.
    int leng = (names.size()==0) ? (16-12)>>2 : names.size();
    byte nambuf[] = new byte[leng*4];
    // Name i goes at offset i*4, so names keep their insertion order while arguments are reversed.
    for (int count = names.size()-1;count>=0;--count)
      Coroutine.setDWORDAtOffset(nambuf,
        ((Integer)names.elementAt(count)).intValue(),count*4);

    rgdispidNamedArgs = (names.size()==0) ? null :
      new ExternalObject(nambuf,nambuf.length);

    // Header layout: argument pointer at 0, name pointer or 0 at 4, argument count at 8, name
    // count at 12.
    varbuf = new byte[16];
    Coroutine.setDWORDAtOffset(varbuf,rgvarg.getValue(),0);
    Coroutine.setDWORDAtOffset(varbuf,(rgdispidNamedArgs==null) ? 0 : rgdispidNamedArgs.getValue(),4);
    Coroutine.setDWORDAtOffset(varbuf,args.size(),8);
    Coroutine.setDWORDAtOffset(varbuf,names.size(),12);
    exto = new ExternalObject(varbuf,varbuf.length);
    return exto.getValue();
  }
  /**
   * The fields are nulled afterward, so repeated calls, including the one from finalize, skip
   * objects already released.
   */
  public void free() {
    if (exto != null) exto.free();
    if (rgvarg != null) rgvarg.free();
    if (rgdispidNamedArgs != null) rgdispidNamedArgs.free();
    rgvarg = null;
    rgdispidNamedArgs = exto = null;
  }
  protected void finalize() {
    free();
  }
  /**
   * rgvarg must already be set by asCoroutineParameter. Returns null for an index at or past
   * args.size(); otherwise it copies the 16 bytes at rgvarg+atIdx*16. Because arguments are
   * reversed, index 0 is the last one added.
   */
  public byte[] getArg(int atIdx) {
    return (args.size()<(atIdx+1)) ? null :
      Coroutine.byteArrayFromPtr(rgvarg.getValue()+atIdx*16,16);
  }
} // COMDispParams
