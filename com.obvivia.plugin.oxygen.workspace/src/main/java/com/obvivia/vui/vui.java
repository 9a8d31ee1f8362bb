/*
 * Drives the Obvivia content server through IDispatch. Every public method hands its method name
 * and arguments to call, which packs each Java argument into a COMDispParams, invokes the method
 * by name, and turns a failing HRESULT into a COMException through __J2C_Exception_Handler. Plain
 * values go by value. Holder arguments go through native buffers whose bytes are copied back into
 * the holders only after a successful call. The caller reads the COMVariant result with asBoolean,
 * asInteger or asBSTR.
 */
package com.obvivia.vui;

import com.pelririo.COMDispParams;
import com.pelririo.COMExcepInfo;
import com.pelririo.COMException;
import com.pelririo.COMHResult;
import com.pelririo.COMIDispatch;
import com.pelririo.COMVariant;
import com.pelririo.Coroutine;
import com.pelririo.ExternalObject;

/**
 * The COM wrapper of the Obvivia content server (coclass vui of the vui type library). No type
 * library is here, so each method is bound by its name (IDispatch::GetIDsOfNames) when it is
 * called. A COMVariant, COMVariant[] or int[] argument is an out holder: it goes by reference
 * (VT_BYREF|VT_VARIANT, VT_BYREF|VT_I4) and what the server leaves there comes back into it.
 */
public class vui extends COMIDispatch {

  /**
   * A ProgID-form name, not a braced GUID.
   */
  public static final String _CLSID = "vui.vui";

  /**
   * VARTYPE codes and the by-reference flag, which combine: VT_BYREF | VT_VARIANT is 0x400C and
   * VT_BYREF | VT_I4 is 0x4003.
   */
  private static final int VT_I4 = 3, VT_R8 = 5, VT_VARIANT = 12, VT_BYREF = 0x4000;

  /**
   * Returns quietly on success. Any other failure carries the HRESULT as hex text in its message,
   * for example 80020003, with no exception info.
   */
  void __J2C_Exception_Handler ( COMHResult hr, COMExcepInfo ei) throws COMException {
    if (hr.success()) return;
    // DISP_E_EXCEPTION (0x80020009): the server's own error, described in the exception info
    if (hr.getValue() == 2147614729L) throw new COMException(ei.getDescription(), hr, ei);
    throw new COMException(Long.toString(hr.getValue(), 16), hr, null);
  }

  public vui() {
    super();
    setIfPtr(0L);
  }

  /** Calls the named method with the arguments, in their order; answers its result. */
  private COMVariant call(String name, Object... args) throws COMException {
    // Arguments are added in the order given. o[idx] stays null for every by-value argument, which
    // is how the copy-back loop tells them apart.
    COMDispParams __nameArgs = new COMDispParams();
    ExternalObject[] o = new ExternalObject[args.length];
    for (int idx = 0; idx < args.length; idx++) {
      Object a = args[idx];
      // Only element 0 of a COMVariant[] is sent, but args keeps the array so the copy-back writes
      // into element 0. An empty array throws ArrayIndexOutOfBoundsException here.
      if (a instanceof COMVariant[]) a = ((COMVariant[]) a)[0];
      if (a instanceof COMVariant) {
        // Each by-reference argument gets its own native buffer, kept in o[idx]: 16 bytes for a
        // VARIANT body, 4 for an int. The pointer to that buffer is what the server receives.
        o[idx] = new ExternalObject(((COMVariant) a).body(), 16);
        __nameArgs.addArg(new COMVariant(VT_BYREF | VT_VARIANT, o[idx].getValue()));
      } else if (a instanceof int[]) {
        byte[] i4 = new byte[4];
        Coroutine.setDWORDAtOffset(i4, ((int[]) a)[0], 0);
        o[idx] = new ExternalObject(i4, 4);
        __nameArgs.addArg(new COMVariant(VT_BYREF | VT_I4, o[idx].getValue()));
      } else if (a instanceof String) {
        __nameArgs.addArg(new COMVariant((String) a));
      } else if (a instanceof Boolean) {
        __nameArgs.addArg(new COMVariant(((Boolean) a).booleanValue()));
      } else if (a instanceof Double) {
        // A double goes as a hand-built 16-byte VARIANT, with VT_R8 in the first word and the IEEE
        // bits at offset 8, where a VARIANT keeps its value.
        byte[] r8 = new byte[16];
        Coroutine.setWORDAtOffset(r8, VT_R8, 0);
        Coroutine.setINT64AtOffset(r8, Double.doubleToLongBits((Double) a), 8);
        __nameArgs.addArg(new COMVariant(r8));
      } else {
        // Anything else must be an Integer. Another type throws ClassCastException, and a null
        // argument throws NullPointerException here, before any call is made.
        __nameArgs.addArg(new COMVariant(((Integer) a).intValue()));
      }
    }
    COMVariant v = new COMVariant(0);
    COMExcepInfo ei = new COMExcepInfo();
    COMHResult hr = Invoke(name, defaultLocale, DISPATCH_METHOD, __nameArgs, v, ei);
    // A failing HRESULT throws here, so out holders keep their old contents.
    __J2C_Exception_Handler(hr, ei);
    for (int idx = 0; idx < args.length; idx++) {
      // Each buffer is read back with the size it was made with: 4 bytes for an int[], 16 for a
      // variant.
      byte[] out = o[idx] == null ? null : o[idx].valueAsByteArray(args[idx] instanceof int[] ? 4 : 16);
      if (out == null) continue;
      if (args[idx] instanceof int[]) ((int[]) args[idx])[0] = Coroutine.getDWORDAtOffset(out, 0);
      else if (args[idx] instanceof COMVariant[]) ((COMVariant[]) args[idx])[0].setBody(out);
      else ((COMVariant) args[idx]).setBody(out);
    }
    return v;
  }

  public void Init(String appName) throws COMException { call("Init", appName); }

  public boolean CheckDBConnection() throws COMException { return call("CheckDBConnection").asBoolean(); }

  public boolean ConnectToDB() throws COMException { return call("ConnectToDB").asBoolean(); }

  /**
   * Whatever flag value the server stores comes back in pRefreshFlag[0].
   */
  public void DisconnectFromDB(int[] pRefreshFlag) throws COMException { call("DisconnectFromDB", pRefreshFlag); }

  public void About() throws COMException { call("About"); }

  public void OpenNavigator() throws COMException { call("OpenNavigator"); }

  public void OpenWorkflow() throws COMException { call("OpenWorkflow"); }

  public void OpenImagePickList() throws COMException { call("OpenImagePickList"); }

  public int CreateNewComponentFromTemplate(COMVariant[] pDirectoryName) throws COMException {
    // The (Object) cast makes the array a single argument. Without it, varargs would spread its
    // elements as separate arguments.
    return call("CreateNewComponentFromTemplate", (Object) pDirectoryName).asInteger();
  }

  public int PickListIntoEditor(int entityID, int extractID, String ancestry, String element, COMVariant[] pPicked) throws COMException {
    return call("PickListIntoEditor", entityID, extractID, ancestry, element, pPicked).asInteger();
  }

  public String PickConrefIntoEditor(int entityID, double extractID, String ancestry, String element, String path) throws COMException {
    // entityID travels as VT_I4 and extractID as VT_R8, because call picks the packing from the
    // boxed type.
    return call("PickConrefIntoEditor", entityID, extractID, ancestry, element, path).asBSTR();
  }

  public String PickHrefIntoEditor(String rootEntityID) throws COMException { return call("PickHrefIntoEditor", rootEntityID).asBSTR(); }

  public String PickKeyrefIntoEditor(String rootEntityID) throws COMException { return call("PickKeyrefIntoEditor", rootEntityID).asBSTR(); }

  public int UpdateObviviaNoExtract(double rootEntityID, COMVariant sourcePath, COMVariant updatePath) throws COMException {
    // rootEntityID goes as VT_R8. The two paths go by reference, so the server's values replace
    // their bodies.
    return call("UpdateObviviaNoExtract", rootEntityID, sourcePath, updatePath).asInteger();
  }

  public int UpdateObvivia(double rootEntityID, COMVariant sourcePath, COMVariant updatePath) throws COMException {
    return call("UpdateObvivia", rootEntityID, sourcePath, updatePath).asInteger();
  }

  public void ExtractIntoEditor(double rootEntityID, double extractID) throws COMException { call("ExtractIntoEditor", rootEntityID, extractID); }

  public String GetHelpDir() throws COMException { return call("GetHelpDir").asBSTR(); }

  public void LogInToObvivia(int reviewID) throws COMException { call("LogInToObvivia", reviewID); }

  public String GetReviewComments(int reviewID) throws COMException { return call("GetReviewComments", reviewID).asBSTR(); }

  public boolean HasReplies(int commentID) throws COMException { return call("HasReplies", commentID).asBoolean(); }

  public String GetReplies(int commentID) throws COMException { return call("GetReplies", commentID).asBSTR(); }

  public int SetReviewComments(String xml, COMVariant pMessage) throws COMException {
    return call("SetReviewComments", xml, pMessage).asInteger();
  }

  public int SetAcceptRejectComments(String xml, COMVariant pMessage) throws COMException {
    return call("SetAcceptRejectComments", xml, pMessage).asInteger();
  }

  public int EndReview(int reviewID, COMVariant xmlPath, boolean endOfReview, COMVariant pMessage) throws COMException {
    // endOfReview goes through the Boolean branch of call. pMessage comes back with the server's
    // text body.
    return call("EndReview", reviewID, xmlPath, endOfReview, pMessage).asInteger();
  }

  public int CompleteReview(int reviewID, COMVariant pMessage) throws COMException {
    return call("CompleteReview", reviewID, pMessage).asInteger();
  }

  public int SubmitReviewChanges(int reviewerID, COMVariant documentPath, COMVariant pInputXml) throws COMException {
    return call("SubmitReviewChanges", reviewerID, documentPath, pInputXml).asInteger();
  }

  public int GetMasterReview(int reviewID, COMVariant pReviewXml, COMVariant pInputXml) throws COMException {
    return call("GetMasterReview", reviewID, pReviewXml, pInputXml).asInteger();
  }
}
