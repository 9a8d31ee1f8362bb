package com.pelririo;

public interface COMSinkImplementor {
  /**
   *  This is called before the sink is finally released.
   */
  public void OnSinkFinalRelease();
}
