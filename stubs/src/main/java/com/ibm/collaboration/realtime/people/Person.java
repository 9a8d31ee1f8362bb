/*
 * Stand-in for the chat client's Person (not here): a person of the community, with what the
 * directory told of it.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

public interface Person
{
	/** The directory attributes fetched so far, or null. */
	DirectoryInfo getDirectoryInfo();
}
