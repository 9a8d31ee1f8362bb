/*
 * Stand-in for the chat client's LiveName (not here): a person shown by name, with presence.
 */
package com.ibm.rcp.realtime.livenames;

public interface LiveName
{
	String getContactId();

	String getDisplayName();
}
