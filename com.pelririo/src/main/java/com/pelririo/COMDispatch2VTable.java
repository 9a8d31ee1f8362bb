/*
 * Lets COMStdDispatch map a DISPID to a vtable offset (-1 when unknown) and receive private data.
 */
package com.pelririo;

public interface COMDispatch2VTable {
  COMStdDispatch GetStdDispatch2(Object obj) throws Exception;
  int DISPID2VTABLE(long methodID);
  GUID _TypeGUID2();
  void setPrivateData(Object obj);
}
