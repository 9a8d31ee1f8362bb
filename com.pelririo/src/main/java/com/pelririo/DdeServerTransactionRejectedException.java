/*
 * Extends Exception directly, unlike the connection rejection, which extends DdeException.
 */
package com.pelririo;

public class DdeServerTransactionRejectedException extends java.lang.Exception {


}
