/*
 * Pairs a dispatch id and flags with one value. Each constructor fills only its own typed value
 * field and leaves the others at zero, false or null.
 */
package com.pelririo;

public class DispParamHolder {
  public DispParamHolder(int dispId, int flags, int i) {
    this.dispId = dispId;
    this.flags = flags;
    intValue = i;
  }

  public DispParamHolder(int dispId, int flags, long l) {
    this.dispId = dispId;
    this.flags = flags;
    longValue = l;
  }

  public DispParamHolder(int dispId, int flags, short s) {
    this.dispId = dispId;
    this.flags = flags;
    shortValue = s;
  }

  public DispParamHolder(int dispId, int flags, byte b) {
    this.dispId = dispId;
    this.flags = flags;
    byteValue = b;
  }

  public DispParamHolder(int dispId, int flags, boolean b) {
    this.dispId = dispId;
    this.flags = flags;
    boolValue = b;
  }

  public DispParamHolder(int dispId, int flags, float f) {
    this.dispId = dispId;
    this.flags = flags;
    floatValue = f;
  }

  public DispParamHolder(int dispId, int flags, double d) {
    this.dispId = dispId;
    this.flags = flags;
    doubleValue = d;
  }

  public DispParamHolder(int dispId, int flags, Object obj) {
    this.dispId = dispId;
    this.flags = flags;
    objectValue = obj;
    // getClass throws NullPointerException on a null argument. A boxed Integer comes to this
    // overload, while the int literal in new DispParamHolder(1, 0, 5) picks the int overload.
    valueClass = obj.getClass();
  }

  private int dispId;
  private int flags;
  private int intValue;
  private long longValue;
  private short shortValue;
  private byte byteValue;
  private boolean boolValue;
  private float floatValue;
  private double doubleValue;
  private Object objectValue = null;
  private Class valueClass = null;
}
