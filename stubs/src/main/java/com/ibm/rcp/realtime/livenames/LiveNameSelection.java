/*
 * Stand-in for the chat client's LiveNameSelection (not here): a selection item that carries a
 * LiveName.
 */
package com.ibm.rcp.realtime.livenames;

public interface LiveNameSelection
{
	LiveName getLiveName();
}
