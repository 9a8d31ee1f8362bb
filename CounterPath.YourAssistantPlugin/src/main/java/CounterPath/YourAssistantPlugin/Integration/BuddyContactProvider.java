/*
 * Resolves contact identifiers to Contact objects through the Sametime people, community and
 * directory services, and acts as a contact provider for display, batch lookup and iteration. Each
 * identifier is normalized, turned into a Person in the default community, and then filled from
 * that person's directory info. When the person has none yet, the directory is queried and the
 * calling thread blocks up to eight seconds for the asynchronous answer. All lookups share one
 * static handler whose fields carry the person, the returned directory info and the result.
 * Dispose events clear the remembered business card.
 */
package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class BuddyContactProvider extends SimpleContactProvider implements DisposeListener
{
	/**
	 * Single handler shared by every lookup: its person, dirInfo and contact fields carry one
	 * request and its answer, and its mutex is the monitor the lookup waits on.
	 */
	private static UserLookupHandler userLookupHandler = new UserLookupHandler();
	/**
	 * Card closed before another display; reset to null in widgetDisposed when it is the card
	 * being disposed.
	 */
	private static MyBusinessCard currentCard = null;


	/**
	 * Email addresses get the same normalization as any contact id, so bracketed or hierarchical
	 * addresses are handled there too.
	 */
	public static Contact lookupByEmail(String email)
	{
		return lookupByContactId(email);
	}

	private static Contact lookupByContactId(String contactId)
	{
		// Notes URIs are not resolved here and yield null before any service is touched; the check
		// ignores case.
		if (contactId.toLowerCase().startsWith("notes://"))
			return null;

		LogFacility.LogInfo("lookupByContactId("+contactId+")");

		// Keeps only the text inside angle brackets, e.g. "User <CN=User/O=Org>" becomes
		// "CN=User/O=Org".
		int i = contactId.indexOf("<");
		int j = contactId.indexOf(">");
		if (i >= 0 && j >= 0 && i < j)
			contactId = contactId.substring(i+1, j);

		// Drops a mail domain that follows a hierarchical name: "User/Org@domain" becomes
		// "User/Org", while an address with no slash before the @ is kept whole.
		i = contactId.indexOf("/");
		j = contactId.indexOf("@");
		if (i >= 0 && j >= 0 && i < j)
			contactId = contactId.substring(0, j);

		// Expands a short hierarchical name only when it has no CN= or O= yet: "User/Org" becomes
		// "CN=User/O=Org", and everything after the first slash goes to O=, so "A/B/C" becomes
		// "CN=A/O=B/C".
		i = contactId.indexOf("/");
		j = contactId.indexOf("CN=");
		int k = contactId.indexOf("O=");
		if (i >= 0 && j == -1 && k == -1)
			contactId = "CN=" + contactId.substring(0, i) + "/O=" + contactId.substring(i+1);

		// Without a default community or a people service there is nothing to ask, so the lookup
		// returns null.
		Community community = getCommunity();
		if (community == null)
			return null;

		PeopleService peopleService = getPeopleService();
		if (peopleService == null)
			return null;

		Person person = peopleService.getPerson(contactId, community.getId());
		return lookup(person);
	}

	/**
	 * Returns the contact filled in from the person's directory info, queried first when the person
	 * has none yet, or null.
	 */
	private static Contact lookup(Person person)
	{
		if (person == null)
			return null;
		
		// Set only when the directory info already existed or the wait finished without an
		// exception; the result is logged as found only if this is set and a contact was produced.
		boolean initialized = false;

		DirectoryInfo dirInfo = person.getDirectoryInfo(); // Gets the directory information for this Person
		if (dirInfo == null)
		{
			Community community = getCommunity();
			if (community == null)
				return null;
			
			RtcSession rtcSession = community.getRtcSession() ;
			if (rtcSession == null)
				return null;
			
			DirectoryServiceFactory factory = (DirectoryServiceFactory)community.getService(DirectoryServiceFactory.SERVICE_TYPE);
			if (factory == null)
				return null;
	
			DirectoryService directoryService = factory.getDirectoryService(rtcSession);
			if (directoryService == null)
				return null;
	
			try
			{
				// The listener is added on every lookup and removed once the wait ends.
				directoryService.addUserInfoLookupListener(userLookupHandler); // Register the listener to respond to asynchronous look-up results
	
				try
				{
					// wait for the results
					synchronized (userLookupHandler.mutex)
					{
						userLookupHandler.person = person;
						userLookupHandler.dirInfo = null;
						// Queried while holding the mutex, so the answer cannot come before the wait.
						// Queries the directory service to find out whatever it knows about the user with the given id
						directoryService.queryUserAttributes(((LiveName)person).getContactId(), Contacts.infoKeys);
						// Blocks for at most 8000 ms, and a notify on the mutex ends it sooner. A
						// timeout still sets initialized, and the null dirInfo then makes
						// ProcessDirectoryInfo return null.
						userLookupHandler.mutex.wait(8000);
						initialized = true;
					}
				}
				catch (Exception ex)
				{
					LogFacility.LogException(ex);
				}
				finally
				{
					directoryService.removeUserInfoLookupListener(userLookupHandler); // Remove the listener
				}
					
				// The handler's answer for this person, or null when none came in time.
				userLookupHandler.contact = Contacts.ProcessDirectoryInfo(person, userLookupHandler.dirInfo);
			}
			catch (Exception ex)
			{
				LogFacility.LogException(ex);
			}
		}
		else
		{
			userLookupHandler.contact = Contacts.ProcessDirectoryInfo(person, dirInfo);
			initialized = true;
		}

		if (initialized && userLookupHandler.contact != null)
		{
			// Ties the result to the Person asked for, which Display(Contact) checks to take its
			// Person branch.
			userLookupHandler.contact.person = person;
			LogFacility.LogInfo("Lookup found: " + userLookupHandler.contact.toFullString());
		}
		else
		{
			LogFacility.LogInfo("The specified person was not found: " + ((LiveName)person).getContactId());
		}    	

		return userLookupHandler.contact;
	}

	//
	// lookup contacts
	//
	private static Contact[] lookup(Person[] people)
	{
		// Looks each person up in turn, each possibly waiting on the directory, and keeps the
		// non-null results in input order, so the array can be shorter than people.
		ArrayList contacts = new ArrayList();
		for (int i=0; i<people.length; i++)
		{
			Contact contact = lookup(people[i]);
			if (contact != null)
				contacts.add(contact);
		}
		return (Contact[])contacts.toArray(new Contact[contacts.size()]);
	}
	
	
	//
	// Contact provider methods
	//
	public boolean Display(Contact contact, Point point)
	{
		// A contact with a Person closes any open card and reports true; one with only an id goes
		// through Display(String); otherwise the result is false.
		if (contact.person != null)
		{
			if (currentCard != null)
				currentCard.close();

			Display.getCurrent().getActiveShell();
			return true;
		}

		if (contact.id != null)
			return Display(contact.id, point);

        return false;
	}
	
	public boolean Display(String identifier, Point point)
	{
		Contact contact = lookupByContactId(identifier);
		if (contact != null && contact.person != null)
		{
			if (currentCard != null)
				currentCard.close();

			Display.getCurrent().getActiveShell();
			return true;
		}

		return false;
	}

	/**
	 * Each element must be a String; identifiers that resolve to nothing are left out, so the list
	 * can be shorter than the input.
	 */
	public ArrayList lookup(ArrayList identifiers)
	{
		ArrayList contacts = new ArrayList();
		for (int i=0; i<identifiers.size(); i++)
		{
			String id = (String)identifiers.get(i);
	        Contact contact = lookupByContactId(id);
	        if (contact != null)
				contacts.add(contact);
		}

		return contacts;
	}

	public Iterator iterator()
	{
		// Without a people service the iterator is empty; otherwise it covers the contacts found
		// for the persons the service returns.
		PeopleService peopleService = getPeopleService();
		ArrayList contacts = new ArrayList();
		if (peopleService != null)
		{
			Person[] persons = peopleService.getPersons();
			Contact[] results = lookup(persons);
			for (int i=0; i<results.length; i++)
				contacts.add(results[i]);
		}

		return contacts.iterator();		
	}


	//
	// DisposeListener interface methods
	//

	public void widgetDisposed(DisposeEvent e)
	{
		// Forgets the card only if it is the widget being disposed.
		if (((EventObject)e).getSource() == currentCard)
			currentCard = null;
	}

	
	//
	// Sametime related information
	//	
	
	private static PeopleService getPeopleService()
	{
		// Null when the service hub throws; the exception is only logged.
		PeopleService peopleSvc = null;
		try
		{
			peopleSvc = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);
		}
		catch (Exception ex)
		{
			LogFacility.LogException(ex); 
		}

		return peopleSvc;
	}

	private static Community getCommunity()
	{
		// Null when the hub has no community service, there is no default community, or the call
		// throws.
		Community community = null;
		try
		{
			CommunityService communityMgr = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
			if (communityMgr != null)
				community = communityMgr.getDefaultCommunity();
		}
		catch (Exception ex)
		{
			LogFacility.LogException(ex); 
		}

		return community;
	}
}
