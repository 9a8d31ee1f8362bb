/*
 * A DdeException subtype that onConnect throws to refuse a connection.
 */
package com.pelririo;

public class DdeServerConnectionRejectedException extends DdeException {

}
