/*
 * Stand-in for the chat client's CommunityService (not here): the communities the client is
 * logged in to.
 */
package com.ibm.collaboration.realtime.im.community;

public interface CommunityService
{
	String SERVICE_TYPE = "com.ibm.collaboration.realtime.im.community.CommunityService";

	Community getDefaultCommunity();
}
