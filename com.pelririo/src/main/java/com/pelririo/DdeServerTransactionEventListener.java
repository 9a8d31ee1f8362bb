/*
 * Callbacks for client transactions; every transaction callback may refuse by throwing
 * DdeServerTransactionRejectedException.
 */
package com.pelririo;

import java.util.EventListener;

public interface DdeServerTransactionEventListener extends EventListener {
    public void onRequest(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    public void onAdvStart(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    public void onAdvStop(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    public void onAdvReq(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    public void onPoke(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    public void onExecute(DdeServerTransactionEvent ddeEvent) throws DdeServerTransactionRejectedException;
    /**
     * It declares no checked exception, so it cannot refuse anything.
     */
    public void onException(DdeServerTransactionEvent ddeEvent);
}
