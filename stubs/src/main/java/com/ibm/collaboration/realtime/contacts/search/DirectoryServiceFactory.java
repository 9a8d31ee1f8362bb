/*
 * Stand-in for the chat client's DirectoryServiceFactory (not here): hands out the directory of
 * a session.
 */
package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;

public interface DirectoryServiceFactory
{
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory";

	DirectoryService getDirectoryService(RtcSession session);
}
