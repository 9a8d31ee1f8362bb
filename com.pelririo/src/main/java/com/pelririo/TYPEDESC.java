/*
 * Describes a type by an integer kind plus optional links: a target descriptor for pointer and
 * array types, array info for arrays, and ref info for references. A value of -1 marks each
 * optional int as unset.
 */
package com.pelririo;

public class TYPEDESC {

  private int  type;
  /** Pointer and Array types **/
  private TYPEDESC target = null;
  /** For Array **/
  private int arrayInfo = -1;
  /** For Reference **/
  private int refInfo = -1;

  public TYPEDESC(int type) {
    this.type=type;
  }

  public TYPEDESC(int type, TYPEDESC target) {
    this.target=target;
    this.type=type;
  }

  public TYPEDESC(int type, TYPEDESC target, int arrayInfo) {
    this.target=target;
    this.arrayInfo=arrayInfo;
    this.type=type;
  }

  public TYPEDESC(int type, int refInfo) {
    this.refInfo=refInfo;
    this.type=type;
  }

  public boolean isArray() {
    return (COMHResult.b != 0) ? ((arrayInfo&1) != 0) : (arrayInfo!=-1);
  }

  public boolean isPointer() {
    if (COMHResult.b != 0)
      return (target.arrayInfo&1) != 0;
    // A pointer has a target but no array info, so an array that has a target does not count as a
    // pointer.
    return target!=null && arrayInfo==-1;
  }

  public boolean isRefType() {
    return (COMHResult.b != 0) ? ((refInfo&1) != 0) : (refInfo!=-1);
  }
}
