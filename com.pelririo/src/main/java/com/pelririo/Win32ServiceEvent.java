/*
 * Carries a service control code, such as stop, shutdown or a user code in the 128–255 range, from
 * a source to Win32ServiceEventListener handlers; the code can be changed after creation.
 */
package com.pelririo;

import java.util.EventObject;

public class Win32ServiceEvent extends EventObject
{

  public static final int SERVICE_CONTROL_STOP = 1;

  public static final int SERVICE_CONTROL_SHUTDOWN = 5;

  public static final int SERVICE_CONTROL_USER = 128;

  public static final int SERVICE_CONTROL_USER_MAX = 255;

  int m_serviceEvent;

  public Win32ServiceEvent(java.lang.Object source, int serviceEvent)
  {
    super(source);
    m_serviceEvent = serviceEvent;
  }

  public int getServiceEvent()
  {
    return  m_serviceEvent;
  }

  public void setServiceEvent(int serviceEvent)
  {
    m_serviceEvent = serviceEvent;
  }

}
