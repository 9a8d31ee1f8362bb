/*
 * Stand-in for the chat client's RtcSession (not here): a session with a community (not here);
 * only its type is used.
 */
package com.ibm.collaboration.realtime;

public interface RtcSession
{
}
