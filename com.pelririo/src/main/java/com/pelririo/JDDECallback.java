/*
 * Handles each incoming DDE transaction for the DdeServer held as this callback's private data. It
 * locks that server, matches the transaction code against the DdeUtil constants and turns the
 * string and data handles into connection or transaction events for the server's listeners. Each
 * listener outcome becomes an int: 0 to refuse or fail, 1 to accept a connection, DDE_FACK to
 * acknowledge, or a new data handle for a request. A listener's exception is passed to that
 * listener's onException, and anything onException throws is dropped. A small XOR helper builds
 * the text of the console and error messages.
 */
package com.pelririo;

class JDDECallback extends JCallback {
    /**
     * The callback's arguments are used as they arrive: uType picks the branch, hsz1 and hsz2
     * become strings through the server, hData becomes bytes, and hConv names the conversation in
     * the events.
     */
    public int jddeCallback(int uType, int uFmt, int hConv, int hsz1, int hsz2, int hData, int dwData1, int dwData2) {
        // The static flag is read once, so the whole call follows one setting even if the field
        // changes during it.
        boolean flag = DdeException.flag;
        // The private data is cast to DdeServer, so it must be a DdeServer or null.
        DdeServer dde_server = (DdeServer) getPrivateData();
        // With the flag clear, a missing server ends the call with 0 before any listener is
        // reached.
        if(!flag && dde_server == null) {
            return 0;
        }
        // Locking on the server makes the listener calls for one server run one at a time. The
        // unknown-type report below runs after this lock is released.
        synchronized(dde_server) {
            // With the flag set, every branch guarded by !flag is skipped, and only the execute
            // check below can match.
            if(!flag && uType == DdeUtil.XTYP_REGISTER) {
                try {
                    dde_server.getConnectionListener().onRegister(new DdeServerConnectionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0));
                }
                catch(Exception e) {
                    try {
                        // This reuses the failed event's arguments plus the exception. The inner
                        // catch keeps a failing onException from reaching the caller, and the
                        // result stays 0.
                        dde_server.getConnectionListener().onException(new DdeServerConnectionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return 0;
            }
            if(!flag && uType == DdeUtil.XTYP_UNREGISTER) {
                try {
                    dde_server.getConnectionListener().onUnregister(new DdeServerConnectionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0));
                }
                catch(Exception e) {
                    try {
                        dde_server.getConnectionListener().onException(new DdeServerConnectionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return 0;
            }
            // A zero string handle is passed as null rather than converted. Returning 1 accepts
            // the connection and 0 refuses it.
            if(!flag && uType == DdeUtil.XTYP_CONNECT) {
                try {
                    dde_server.getConnectionListener().onConnect(new DdeServerConnectionEvent(dde_server, hsz2 != 0 ? dde_server.stringFromHandle(hsz2) : null, hsz1 != 0 ? dde_server.stringFromHandle(hsz1) : null, 0));
                }
                catch(DdeServerConnectionRejectedException rejected) {
                    // Throwing DdeServerConnectionRejectedException from onConnect is how a
                    // listener refuses a connection without a call to onException.
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getConnectionListener().onException(new DdeServerConnectionEvent(dde_server, hsz2 != 0 ? dde_server.stringFromHandle(hsz2) : null, hsz1 != 0 ? dde_server.stringFromHandle(hsz1) : null, 0, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return 1;
            }
            // XTYP_WILDCONNECT is not supported
            if(!flag && uType == DdeUtil.XTYP_WILDCONNECT) {
                return 0;
            }
            if(!flag && uType == DdeUtil.XTYP_CONNECT_CONFIRM) {
                try {
                    // Unlike onConnect, this event carries hConv, because the conversation handle
                    // exists by the time it is confirmed.
                    dde_server.getConnectionListener().onConnectConfirm(new DdeServerConnectionEvent(dde_server, hsz2 != 0 ? dde_server.stringFromHandle(hsz2) : null, hsz1 != 0 ? dde_server.stringFromHandle(hsz1) : null, hConv));
                }
                catch(Exception e) {
                    try {
                        dde_server.getConnectionListener().onException(new DdeServerConnectionEvent(dde_server, hsz2 != 0 ? dde_server.stringFromHandle(hsz2) : null, hsz1 != 0 ? dde_server.stringFromHandle(hsz1) : null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return 1;
            }
            // The disconnect event has no strings, only hConv, and its result is 0 whether or not
            // the listener succeeds.
            if(!flag && uType == DdeUtil.XTYP_DISCONNECT) {
                try {
                    dde_server.getConnectionListener().onDisconnect(new DdeServerConnectionEvent(dde_server, null, null, hConv));
                }
                catch(Exception e) {
                    try {
                        dde_server.getConnectionListener().onException(new DdeServerConnectionEvent(dde_server, null, null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return 0;
            }
            if(!flag && uType == DdeUtil.XTYP_REQUEST) {
                try {
                    // The data slot starts as null. The listener answers by setting requested data
                    // on the event, which is read back after onRequest returns.
                    DdeServerTransactionEvent event = new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv);
                    dde_server.getTransactionListener().onRequest(event);
                    byte requestedData[] = event.getRequestedData();
                    // If the listener sets no data, the result is 0 and no data handle is created.
                    if(requestedData == null) {
                        return 0;
                    }
                    // The bytes are wrapped in a data handle for the item handle hsz2 and the
                    // requested format. That handle, not DDE_FACK, is the reply.
                    return dde_server.createDataHandle(requestedData, hsz2, uFmt);
                }
                catch(DdeServerTransactionRejectedException rejected) {
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
            }
            if(!flag && uType == DdeUtil.XTYP_ADVSTART) {
                try {
                    dde_server.getTransactionListener().onAdvStart(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv));
                }
                catch(DdeServerTransactionRejectedException rejected) {
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                // The advise loop starts only on DDE_FACK. Throwing
                // DdeServerTransactionRejectedException refuses it with 0.
                return DdeUtil.DDE_FACK;
            }
            if(!flag && uType == DdeUtil.XTYP_ADVSTOP) {
                try {
                    dde_server.getTransactionListener().onAdvStop(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv));
                }
                catch(DdeServerTransactionRejectedException rejected) {
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return DdeUtil.DDE_FACK;
            }
            // This follows the XTYP_REQUEST branch: the listener fills the event's requested data,
            // and null gives 0.
            if(!flag && uType == DdeUtil.XTYP_ADVREQ) {
                try {
                    DdeServerTransactionEvent event = new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv);
                    dde_server.getTransactionListener().onAdvReq(event);
                    byte requestedData[] = event.getRequestedData();
                    if(requestedData == null) {
                        return 0;
                    }
                    return dde_server.createDataHandle(requestedData, hsz2, uFmt);
                }
                catch(DdeServerTransactionRejectedException rejected) {
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, null, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
            }
            if(!flag && uType == DdeUtil.XTYP_POKE) {
                // The poked bytes are read before the try, so the onException event carries the
                // same array that onPoke saw.
                byte pokedData[] = dde_server.dataFromHandle(hData);
                try {
                    dde_server.getTransactionListener().onPoke(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, pokedData, hConv));
                }
                catch(DdeServerTransactionRejectedException rejected) {
                    return 0;
                }
                catch(Exception e) {
                    try {
                        dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), dde_server.stringFromHandle(hsz2), uFmt, pokedData, hConv, e));
                    }
                    catch(Exception ignored) { }
                    return 0;
                }
                return DdeUtil.DDE_FACK;
            }
            // XTYP_EXECUTE; with the flag set, the code compared against is still the first one checked
            if(uType == (flag ? DdeUtil.XTYP_REGISTER : DdeUtil.XTYP_EXECUTE)) {
                // The command is read from hData, and the null check comes after the print, so a
                // null command is still printed.
                byte command[] = dde_server.dataFromHandle(hData);
                System.out.println(unscramble("") + command);
                if(!flag) {
                    if(command == null)
                        return 0;
                    try {
                        // The execute event has no item string and format 0, and the command bytes
                        // go in the data slot.
                        dde_server.getTransactionListener().onExecute(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0, command, hConv));
                    }
                    catch(DdeServerTransactionRejectedException rejected) {
                        return 0;
                    }
                    catch(Exception e) {
                        try {
                            dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, dde_server.stringFromHandle(hsz1), null, 0, command, hConv, e));
                        }
                        catch(Exception ignored) { }
                        return 0;
                    }
                }
                // DDE_FACK is reached only if onExecute finished without throwing, or if the
                // listener step was skipped because the flag is set.
                return DdeUtil.DDE_FACK;
            }
        }
        // Unknown transaction type
        try {
            // Any uType that no branch matched gets here. The listener is told through an
            // Exception whose message is the unscrambled prefix followed by the numeric type, and
            // the result is 0.
            dde_server.getTransactionListener().onException(new DdeServerTransactionEvent(dde_server, null, null, 0, null, hConv, new Exception(unscramble("") + uType)));
        }
        catch(Exception ignored) { }
        return 0;
    }

    /**
     * Each character is XORed with the key for its position, and the same call with the same keys
     * restores the input. An empty input gives an empty string because the loop body never runs.
     */
    private static String unscramble(String s) {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // Each character is XORed with a key that repeats every five positions
        if(length > 0) do {
            int key;
            // The key depends only on the index modulo 5. For example, index 7 gives 7 % 5 = 2 and
            // key 123, and index 9 falls to the default case with key 4.
            switch(i % 5) {
            case 0:
                key = 106;
                break;

            case 1:
                key = 34;
                break;

            case 2:
                key = 123;
                break;

            case 3:
                key = 71;
                break;

            default:
                key = 4;
                break;
            }
            // The XOR works on the UTF-16 code unit and the result is cast back to char, so
            // characters above 127 keep their high byte.
            chars[i] = (char)(chars[i] ^ key);
            i++;
        } while(i < length);

        return new String(chars);
    }

    /**
     * The constructor does no setup, so the server has to be set as private data before any
     * transaction arrives.
     */
    public JDDECallback() {
    }
}
