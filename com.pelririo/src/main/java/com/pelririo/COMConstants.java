/*
 * Shared integer constants for apartment types, server contexts, threading models and dispatch
 * flags. The context and dispatch values are distinct bits that can be ORed, for example
 * DISPATCH_METHOD|DISPATCH_PROPERTYGET gives 3.
 */
package com.pelririo;

public interface COMConstants {
    static final int APTTYPE_NINIT = -1;
    static final int APTTYPE_STA    = 0;
    static final int APTTYPE_MTA    = 1;
    static final int APTTYPE_NA     = 2;
    static final int APTTYPE_MAINSTA= 3;
 
    static final int INPROC_SERVER   = 1;
    static final int INPROC_HANDLER  = 2;
    static final int LOCAL_SERVER    = 4;
    static final int REMOTE_SERVER   = 0x10;
  
    static final int APARTMENTTHREADED  = 0x2;
    static final int MULTITHREADED      = 0x0;
 
    static final int DISPATCH_METHOD         = 1;
    static final int DISPATCH_PROPERTYGET    = 2;
    static final int DISPATCH_PROPERTYPUT    = 4;
    static final int DISPATCH_PROPERTYPUTREF = 8;
}
