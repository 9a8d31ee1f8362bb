/*
 * Stand-in for the chat client's PeopleService (not here): the people that the client knows.
 */
package com.ibm.collaboration.realtime.people;

public interface PeopleService
{
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.people.PeopleService";

	Person getPerson(String id, String communityId);

	Person[] getPersons();
}
