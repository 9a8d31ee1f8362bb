/*
 * Holds one client request and its results, with a lock flag that starts set and is cleared by
 * complete().
 */
package com.pelririo;

class DdeClientMessage
{
  protected boolean lock;
  protected int eventHandle;
  protected int id;
  protected int convHandle;
  protected String item;
  protected String command;
  protected int format;
  protected byte[] data;
  protected int duration;
  protected int intResult;
  protected Object objectResult[];

  DdeClientMessage()
  {
    lock = true;
  }

  protected void complete()
  {
    lock = false;
    // Wakes one thread waiting on this object; the caller must hold this object's monitor, or
    // notify throws IllegalMonitorStateException.
    notify();
  }
}
