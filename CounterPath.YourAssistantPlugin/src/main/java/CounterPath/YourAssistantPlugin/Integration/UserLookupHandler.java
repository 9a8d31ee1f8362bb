/*
 * Turns one directory lookup event into a Contact for the preset person, then wakes one thread
 * waiting on the shared mutex. The person field must be set before the event arrives, since it is
 * passed to Contacts.ProcessDirectoryInfo. Contact stays null when the event type is not 0 or
 * carries no directory information.
 */
package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.people.Person;

class UserLookupHandler implements UserLookupListener
	{
	// Members
	public Object mutex = new Object();
	public Person person;
	public Contact contact;
	public DirectoryInfo dirInfo;
	
	// Methods
	public void handleUserInfoLookupEvent (UserInfoLookupEvent event)
		{
		// Check value
		if (event.getType() == 0)
			{
			// Get directory information
			ContactInfo contact = event.getUserInfo();
			dirInfo = contact.getDirectoryInfo();
			
			// Check
			if (dirInfo != null)
				{
				// Process information lookup
				this.contact = Contacts.ProcessDirectoryInfo (person, dirInfo);
				}
			}
		
		// Wake anyone who cares
		try
			{
			synchronized (mutex)
				{
				// Runs for every event, so a waiter is released even when no contact was built;
				// notify must hold mutex's monitor or it throws IllegalMonitorStateException.
				mutex.notify();
				}
			}
		
		// Handle failure quietly
		catch (Exception ex)
			{
			LogFacility.LogException (ex);
			}
		}
	}
