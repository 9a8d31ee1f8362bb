/*
 * Wraps a VARIANT as a 16-byte array and converts between it and Java values. Constructors write
 * the VT code and value into the array through Coroutine's WORD and DWORD setters, and the as*
 * accessors read them back, picking a conversion by the VT code. free releases a held BSTR or
 * interface and resets the array, and freeOnGC defers that to finalization. The static date
 * methods convert between variant time and Date with one Calendar per thread.
 */
package com.pelririo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
* A VARIANT in its 16-byte native form: the VT code is a WORD at offset 0,
* the value from offset 8 on.
*/
public class COMVariant {

  public static final int VT_EMPTY = 0;
  public static final int VT_I2 = 2;
  public static final int VT_I4 = 3;
  public static final int VT_R4 = 4;
  public static final int VT_R8 = 5;
  public static final int VT_CY = 6;
  public static final int VT_DATE = 7;
  public static final int VT_BSTR = 8;
  public static final int VT_DISPATCH = 9;
  public static final int VT_BOOL = 11;
  public static final int VT_UNKNOWN = 13;
  public static final int VT_RECORD = 36;

  /**
   * All zero, so a variant made by the no-argument constructor or by empty() is VT_EMPTY.
   */
  private byte body[] = new byte[16];
  private boolean deletable = false;

  // one calendar per thread for the date conversions
  private static final ThreadLocal calendars = new ThreadLocal() {
    // No calendar is made here; calendar() creates one on first use in each thread.
    protected synchronized Object initialValue()
    {
      return null;
    }
  };

  private static final long MS_PER_DAY = 86400000L;

  public COMVariant() {
  }

  public COMVariant(int value) {
    this(VT_I4, value);
  }

  public COMVariant(boolean value) {
    Coroutine.setWORDAtOffset(body,VT_BOOL,0);
    // True is stored as the WORD -1 (all bits set) and false as 0; asBoolean treats any nonzero
    // value as true.
    Coroutine.setWORDAtOffset(body,value ? -1 : 0,8);
  }

  public COMVariant(String value) {
    // The BSTR pointer from detach() is stored as the value, and free() releases it because the
    // code is VT_BSTR.
    this(VT_BSTR, new COMBSTR(value).detach());
  }

  public COMVariant(int vt, int value) {
    Coroutine.setWORDAtOffset(body,vt,0);
    Coroutine.setDWORDAtOffset(body,value,8);
  }

  /** The four DWORDs of a VARIANT passed by value. */
  public COMVariant(int dw0, int dw1, int dw2, int dw3) {
    Coroutine.setDWORDAtOffset(body,dw0,0);
    Coroutine.setDWORDAtOffset(body,dw1,4);
    Coroutine.setDWORDAtOffset(body,dw2,8);
    Coroutine.setDWORDAtOffset(body,dw3,12);
  }

  public COMVariant(COMIRecordInfo recordInfo, int pvRecord) {
    this(VT_RECORD, pvRecord);
    // A record variant holds the record data pointer at offset 8 and the record info interface
    // pointer at offset 12, which asObject reads back.
    Coroutine.setDWORDAtOffset(body,(int)recordInfo.ifPtr(),12);
  }

  public COMVariant(byte[] body16) {
    setBody(body16);
  }

  static public COMVariant newFromPtr(int ptr) {
    return new COMVariant(Coroutine.byteArrayFromPtr(ptr,16));
  }

  static public COMVariant empty() {
    return new COMVariant();
  }

  public byte[] body() {
    // Returns the array itself, so writing to it changes this variant, until free() replaces the
    // array.
    return body;
  }

  public void setBody(byte[] newBody) {
    // Copies the first 16 bytes; a shorter array makes arraycopy throw IndexOutOfBoundsException.
    System.arraycopy(newBody,0,body,0,16);
  }

  private int vt() {
    return Coroutine.getWORDAtOffset(body,0) & 0xFFFF;
  }

  private int value() {
    return Coroutine.getDWORDAtOffset(body,8);
  }

  /** Frees what the variant holds (its BSTR or interface) and leaves it VT_EMPTY. */
  public void free() {
    int ptr = value();
    if (vt() == VT_BSTR)
      COMBSTR.fromPtr(ptr).free();
    else if ((vt() == VT_DISPATCH || vt() == VT_UNKNOWN) && ptr != 0)
      new COMIUnknown(ptr).Release();
    // A fresh zeroed array sets the VT code back to VT_EMPTY.
    body = new byte[16];
  }

  public COMVariant freeOnGC() {
    deletable = true;
    return this;
  }

  public void finalize() {
    // Only variants marked by freeOnGC free their contents when collected.
    if (deletable) free();
  }

  public boolean asBoolean() {
    return asInteger() != 0;
  }

  public int asInteger() {
    switch (vt()) {
      case VT_I2:
      case VT_BOOL:
        return Coroutine.getWORDAtOffset(body,8);
      case VT_R4:
        // Floating values are cut toward zero by the cast: 2.9 gives 2 and -2.9 gives -2.
        return (int)Float.intBitsToFloat(value());
      case VT_R8:
      case VT_DATE:
        return (int)Double.longBitsToDouble(Coroutine.getINT64AtOffset(body,8));
      default:
        // For VT_I4 and every code not listed, pointers such as a BSTR or interface included, the
        // raw DWORD at offset 8 is returned.
        return value();
    }
  }

  public String asBSTR() {
    return (vt() == VT_BSTR) ? COMBSTR.fromPtr(value()).asString() : null;
  }

  public String asString() {
    Object o = asScalar();
    return (o == null) ? null : o.toString();
  }

  public COMIDispatch asCOMIDispatch() {
    return new COMIDispatch(value());
  }

  public COMIUnknown asCOMIUnknown() {
    return new COMIUnknown(value());
  }

  /** The value as a Java object; a record becomes an instance of the class that the record's name names. */
  public Object asObject() throws Exception {
    if (vt() != VT_RECORD)
      return asScalar();
    COMIRecordInfo info = new COMIRecordInfo(Coroutine.getDWORDAtOffset(body,12));
    // The class named by the record's name needs a public no-argument constructor. Each of its
    // public fields is then filled from the record field of the same name, converted recursively,
    // so nested records become nested objects.
    Object o = Class.forName(info.GetName()).newInstance();
    Field fields[] = o.getClass().getFields();
    for (int count = 0; count<fields.length; ++count)
      fields[count].set(o, info.GetField(value(), fields[count].getName()).asObject());
    return o;
  }

  private Object asScalar() {
    switch (vt()) {
      case VT_EMPTY:
        return null;
      case VT_I2:
        return new Short(Coroutine.getWORDAtOffset(body,8));
      case VT_R4:
        return new Float(Float.intBitsToFloat(value()));
      case VT_R8:
        return new Double(Double.longBitsToDouble(Coroutine.getINT64AtOffset(body,8)));
      case VT_CY:
        return new Long(Coroutine.getINT64AtOffset(body,8));
      case VT_DATE:
        return VariantTime2JavaDate(Double.longBitsToDouble(Coroutine.getINT64AtOffset(body,8)));
      case VT_BSTR:
        return asBSTR();
      case VT_DISPATCH:
        return asCOMIDispatch();
      case VT_BOOL:
        return Boolean.valueOf(asBoolean());
      case VT_UNKNOWN:
        return asCOMIUnknown();
      default:
        // Codes not handled above, VT_I4 among them, come back as an Integer of the DWORD at
        // offset 8.
        return new Integer(value());
    }
  }

  private static Calendar calendar() {
    // Calendar is not thread-safe and the date methods change its fields, so each thread keeps its
    // own instance.
    Calendar c = (Calendar)calendars.get();
    if (c == null) {
      c = Calendar.getInstance();
      calendars.set(c);
    }
    return c;
  }

  /**
  * A variant time counts days from 30 Dec 1899, local time; its fraction is the
  * time of day, also for days before that date.
  */
  public static Date VariantTime2JavaDate(double variantTime) {
    // Whole days are taken toward zero so the remainder is the time of day on either side of the
    // base date. For example, 2.25 gives day 2 and 06:00 on 1 Jan 1900, and -1.25 gives day -1 and
    // 06:00 on 29 Dec 1899.
    double days = (variantTime < 0) ? Math.ceil(variantTime) : Math.floor(variantTime);
    Calendar c = calendar();
    c.clear();
    c.set(1899, Calendar.DECEMBER, 30);
    c.add(Calendar.DATE, (int)days);
    // The milliseconds of the day can exceed 999; the default lenient Calendar carries them into
    // hours, minutes and seconds.
    c.set(Calendar.MILLISECOND, (int)Math.round(Math.abs(variantTime - days) * MS_PER_DAY));
    return c.getTime();
  }

  public static double JavaDate2VariantTime(Date date) {
    Calendar c = calendar();
    c.setTime(date);
    // Adding the zone and daylight offsets in force at that date turns UTC milliseconds into local
    // wall-clock milliseconds.
    long local = date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    // 25569 is the day count from 30 Dec 1899 to 1 Jan 1970, the Java epoch. floorDiv and floorMod
    // keep the time of day between 0 and 1 also before the epoch.
    long days = Math.floorDiv(local, MS_PER_DAY) + 25569;
    double fraction = (double)Math.floorMod(local, MS_PER_DAY) / MS_PER_DAY;
    // Before 30 Dec 1899 the fraction is subtracted, so day -2 at 06:00 gives -2.25, which
    // VariantTime2JavaDate maps back to the same day and time.
    return (days < 0) ? days - fraction : days + fraction;
  }
}
