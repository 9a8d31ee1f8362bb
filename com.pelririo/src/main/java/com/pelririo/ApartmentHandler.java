/*
 * Callback interface for initialization, reflective method invocation, timer ticks, numbered
 * messages and closing.
 */
package com.pelririo;

import java.lang.reflect.Method;

public interface ApartmentHandler {
  public boolean onInitialize();
  public boolean onInvoke(Object self, Method meth, Object args[]);
  public boolean onTimer();
  public void onClose();
  public boolean onMessage(int msgID, Object msg);
}
