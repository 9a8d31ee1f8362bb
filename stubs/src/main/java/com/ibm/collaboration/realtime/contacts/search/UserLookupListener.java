/*
 * Stand-in for the chat client's UserLookupListener (not here): told of each directory answer.
 */
package com.ibm.collaboration.realtime.contacts.search;

public interface UserLookupListener
{
	void handleUserInfoLookupEvent(UserInfoLookupEvent event);
}
