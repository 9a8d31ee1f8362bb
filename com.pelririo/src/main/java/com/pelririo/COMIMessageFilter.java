package com.pelririo;

public class COMIMessageFilter extends JCallback {

  // Constants of the IMessageFilter interface
  static public int PENDINGMSG_CANCELCALL = 0;
  static public int PENDINGMSG_WAITNOPROCESS = 1;
  static public int PENDINGMSG_WAITDEFPROCESS = 2;

  static public int CALLTYPE_TOPLEVEL = 1;
  static public int CALLTYPE_NESTED = 2;
  static public int CALLTYPE_ASYNC = 3;
  static public int CALLTYPE_TOPLEVEL_CALLPENDING = 4;
  static public int CALLTYPE_ASYNC_CALLPENDING = 5;

  static public int PENDINGTYPE_TOPLEVEL = 1;
  static public int PENDINGTYPE_NESTED = 2;

  static public int SERVERCALL_ISHANDLED = 0;
  static public int SERVERCALL_REJECTED = 1;
  static public int SERVERCALL_RETRYLATER = 2;

  public static GUID IID() {
    return new GUID(decode(""));
  } // IID

  // Methods of COMIMessageFilter 

  public int HandleInComingCall_Impl(
      int dwCallType,
      int htaskCaller,
      int dwTickCount,
      int lpInterfaceInfo,
      int dwLastCallError) {
    return SERVERCALL_ISHANDLED;
  } // HandleInComingCall_Impl

  public int RetryRejectedCall_Impl(
      int htaskCallee,
      int dwTickCount,
      int dwRejectType,
      int dwLastCallError) {
    return 101;
  } // RetryRejectedCall_Impl

  public int MessagePending_Impl(
      int htaskCallee,
      int dwTickCount,
      int dwPendingType,
      int dwLastCallError) {
    return PENDINGMSG_WAITNOPROCESS;
  } // MessagePending_Impl

  /**
   * Return the vtable for our methods.
   *
   * @return the vtable for our methods.
   */
  public static COMVTable VTable() {
    try {
      COMIMessageFilter obj = new COMIMessageFilter();
      COMVTable vt = new COMVTable();
      vt.addMethod(obj, decode(""),
          5);
      vt.addMethod(obj, decode(""),
          4);
      vt.addMethod(obj, decode(""),
          4);
      return vt;
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    return null;
  } // VTable

  /**
   * Register an IMessageFilter implementation against the current Thread.
   *
   * @return The COMHResult of the operation.
   * @param messageFilter The IMessageFilter implementation
   */
  public static COMHResult RegisterMessageFilter(int messageFilter) {
    Coroutine cr;
    cr = new Coroutine(decode(""), decode(""));
    cr.addArg(messageFilter);
    cr.addArg(new byte[4]);
    if (0 != cr.invoke()) {
      return COMHResult.CoroutineError();
    }
    return new COMHResult(cr.answerAsInteger());
  } // RegisterMessageFilter

  // XORs every character with a key chosen by its position.
  private static String decode(String enc) {
    int i = 0;
    char[] chars = enc.toCharArray();
    if (chars.length > 0) do {
      char b = chars[i];
      switch (i % 5) {
        case 0 -> b ^= 31;
        case 1 -> b ^= 66;
        case 2 -> b ^= 13;
        case 3 -> b ^= 86;
        default -> b ^= 96;
      }
      chars[i] = b;
      ++i;
    } while (i < chars.length);
    return new String(chars);
  }

} // COMIMessageFilter
