/*
 * Callback that receives each Win32ServiceEvent along with its service control code.
 */
package com.pelririo;

import java.util.EventListener;

public interface Win32ServiceEventListener extends EventListener
{

  public abstract void OnServiceControlEvent(Win32ServiceEvent event);

}
