/*
 * Event object carrying a source; toVariant returns null here.
 */
package com.pelririo;

import java.util.EventObject;

public class COMEventObject extends EventObject {
  public COMEventObject(Object source) {
    super(source);
  }

  public COMVariant toVariant() {
    return null;
  }

}
