/*
 * Callbacks a DdeServer connection listener implements, with events carrying service, topic and
 * conversation handle.
 */
package com.pelririo;

import java.util.EventListener;

public interface DdeServerConnectionEventListener extends EventListener {
    public void onRegister(DdeServerConnectionEvent ddeEvent);
    public void onUnregister(DdeServerConnectionEvent ddeEvent);
    /**
     * The only callback here that can refuse, by throwing the rejection exception.
     */
    public void onConnect(DdeServerConnectionEvent ddeEvent) throws DdeServerConnectionRejectedException;
    public void onConnectConfirm(DdeServerConnectionEvent ddeEvent);
    public void onDisconnect(DdeServerConnectionEvent ddeEvent);
    public void onException(DdeServerConnectionEvent ddeEvent);
}
