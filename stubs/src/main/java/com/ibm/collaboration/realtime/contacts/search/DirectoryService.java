/*
 * Stand-in for the chat client's DirectoryService (not here): asks the directory for a person's
 * attributes; the answer comes later, to the listeners.
 */
package com.ibm.collaboration.realtime.contacts.search;

public interface DirectoryService
{
	void addUserInfoLookupListener(UserLookupListener listener);

	void removeUserInfoLookupListener(UserLookupListener listener);

	void queryUserAttributes(String id, String[] keys);
}
