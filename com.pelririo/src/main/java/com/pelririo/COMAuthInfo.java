/*
 * Lays out a seven-DWORD native authentication block and keeps it in an ExternalObject whose value
 * is handed to coroutine calls. The block holds the authentication service, two zero fields, the
 * authentication and impersonation levels, an optional identity pointer and a trailing zero. When
 * user, domain and password are all given, each is converted to a Unicode byte buffer in its own
 * ExternalObject, and a second seven-DWORD identity block records their pointers and lengths.
 * markDeletable switches the eclass of every held ExternalObject between INTEGER and BYTEARRAY,
 * and freeOnGC and free both select BYTEARRAY.
 */
package com.pelririo;

public class COMAuthInfo {
  byte body[] = null;
  /**
   * eo wraps the outer block, eox the identity block, and the other three the Unicode strings; the
   * four tied to credentials stay null when no credentials are given.
   */
  ExternalObject eouser,eopsw,eodomain,eo,eox;
  int authenticationLevel, impersonationLevel;

  static public final int RPC_C_AUTHN_NONE            =  0;
  static public final int RPC_C_AUTHN_DCE_PRIVATE     =  1;
  static public final int RPC_C_AUTHN_DCE_PUBLIC      =  2;
  static public final int RPC_C_AUTHN_DEC_PUBLIC      =  4;
  static public final int RPC_C_AUTHN_WINNT           = 10;
  static public final int RPC_C_AUTHN_DEFAULT         = -1;

  static public final int RPC_C_AUTHN_LEVEL_DEFAULT       = 0;
  static public final int RPC_C_AUTHN_LEVEL_NONE          = 1;
  static public final int RPC_C_AUTHN_LEVEL_CONNECT       = 2;
  static public final int RPC_C_AUTHN_LEVEL_CALL          = 3;
  static public final int RPC_C_AUTHN_LEVEL_PKT           = 4;
  static public final int RPC_C_AUTHN_LEVEL_PKT_INTEGRITY = 5;
  static public final int RPC_C_AUTHN_LEVEL_PKT_PRIVACY   = 6;

  static public final int RPC_C_IMP_LEVEL_ANONYMOUS   = 1;
  static public final int RPC_C_IMP_LEVEL_IDENTIFY    = 2;
  static public final int RPC_C_IMP_LEVEL_IMPERSONATE = 3;
  static public final int RPC_C_IMP_LEVEL_DELEGATE    = 4;

  static public final int RPC_C_AUTHZ_NONE = 0;
  static public final int RPC_C_AUTHZ_NAME = 1;
  static public final int RPC_C_AUTHZ_DCE  = 2;

  public COMAuthInfo(
    String user, String domain, String password,
    int authnLevel, int impLevel) {
    eouser = eopsw = eodomain = eo = eox = null;
    authenticationLevel = authnLevel;
    impersonationLevel = impLevel;

    // Offsets are written as (body.length-4*7)+n, which with this 28-byte body reduces to n: 0, 4,
    // 8, 12, 16, 20 and 24.
    body = new byte[4*7];
    Coroutine.setDWORDAtOffset(body,RPC_C_AUTHN_WINNT,(body.length-4*7)+0);
    Coroutine.setDWORDAtOffset(body,0,(body.length-4*7)+4);
    Coroutine.setDWORDAtOffset(body,0,(body.length-4*7)+8);
    Coroutine.setDWORDAtOffset(body,authnLevel,(body.length-4*7)+12);
    Coroutine.setDWORDAtOffset(body,impLevel,(body.length-4*7)+16);
    // If any of the three strings is null, the identity pointer at offset 20 is zero and no string
    // buffers are made, so asWinNTAuthIdentity returns 0.
    if ((user == null) || (domain == null) || (password == null))
      Coroutine.setDWORDAtOffset(body,0,(body.length-4*7)+20);
    else {
      byte body2[] = new byte[28];

      // The strings are wrapped first because their pointers are written into the identity block
      // below.
      eouser=sbstr(user); eopsw = sbstr(password); eodomain = sbstr(domain);

      Coroutine.setDWORDAtOffset(body2,eouser.getValue(),0);
      // Lengths are String.length() character counts, for example 3 for a three-letter user name.
      Coroutine.setDWORDAtOffset(body2,user.length(),4);
      Coroutine.setDWORDAtOffset(body2,eodomain.getValue(),8);
      Coroutine.setDWORDAtOffset(body2,domain.length(),12);
      Coroutine.setDWORDAtOffset(body2,eopsw.getValue(),16);
      Coroutine.setDWORDAtOffset(body2,password.length(),20);

      // unicode identity flag
      Coroutine.setDWORDAtOffset(body2,2,24);
      // The identity block must be wrapped before its pointer can be stored at offset 20 of the
      // outer block.
      eox = new ExternalObject(body2,body2.length);
      Coroutine.setDWORDAtOffset(body,eox.getValue(),(body.length-4*7)+20);

    }
    Coroutine.setDWORDAtOffset(body,0,(body.length-4*7)+24);
    eo = new ExternalObject(body,body.length);
    // New buffers start with eclass INTEGER; callers opt into BYTEARRAY through freeOnGC or free.
    markDeletable(false);
  }

  /**
   * Passing three nulls takes the branch that writes a zero identity pointer.
   */
  public COMAuthInfo(int authnLevel, int impLevel) {
    this(null,null,null,authnLevel,impLevel);
  }

  /**
   * eo is set by every constructor, so this always returns the outer block's value.
   */
  public int asCoroutineParameter() {
    return eo.getValue();
  }

  private ExternalObject sbstr(String content) {
    byte body2[] = Coroutine.UnicodeStringToByteArray(content);
    return new ExternalObject(body2, body2.length);
  }

  /**
   * Zero when no credentials were supplied.
   */
  public int asWinNTAuthIdentity() {
    return (eox==null) ? 0 : eox.getValue();
  }

  public int getAuthenticationLevel() {
    return authenticationLevel;
  }

  public int getImpersonationLevel() {
    return impersonationLevel;
  }

  /**
   * Sets the same eclass on each non-null buffer: BYTEARRAY when deletable, INTEGER otherwise.
   */
  void markDeletable(boolean deletable) {
    int eclass = deletable ? ExternalObject.BYTEARRAY : ExternalObject.INTEGER;
    if (eouser  != null) eouser.eclass = eclass;
    if (eopsw   != null) eopsw.eclass  = eclass;
    if (eodomain!= null) eodomain.eclass = eclass;
    if (eo          != null) eo.eclass         = eclass;
    if (eox    != null) eox.eclass   = eclass;
  }

  /**
   * Returns this so it can be chained after construction.
   */
  public COMAuthInfo freeOnGC() {
    markDeletable(true);
    return this;
  }

  /**
   * Same effect as freeOnGC, without returning this.
   */
  public void free() {
    markDeletable(true);
  }


} // COMAuthInfo
