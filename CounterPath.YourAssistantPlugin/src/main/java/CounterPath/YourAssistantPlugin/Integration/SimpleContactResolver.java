package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;
import CounterPath.YourAssistantPlugin.Util.StringTools;
import CounterPath.YourAssistantPlugin.Windows.ContactInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Resolves contacts by asking each registered provider in list order; the first provider that
 * handles a display, popup or create request wins.
 */
public class SimpleContactResolver extends ContactResolver
	{
	// Types
	private interface ContactSelector
		{
		int rankMatch (Contact potential);
		}

	// Static methods
	private static int MaxMatches = 10;

	/**
	 * Lowercases, then splits on runs of commas, dots and whitespace, so "Smith, John" gives
	 * ["smith", "john"]. An empty name gives a single empty segment, which rankNameMatch treats as
	 * no name.
	 */
	private static String[] SplitName (String name)
		{
		return name.toLowerCase().split ("[,\\.\\s]+");
		}

	public static String CompactAddress (String addr)
		{
		// Remove prefixes like "sip:"
		if (addr.toLowerCase().indexOf ("sip:") == 0)
			addr = addr.substring (4);

		// Remove everything except alphanumeric characters, '@' and '_'
		return addr.replaceAll ("[^a-zA-Z0-9@_]", "");
		}

	/**
	 * Always returns two entries: [0] is the part before the first '@' and [1] is the part after
	 * it, or "" when there is no '@'. Both are lowercased after compacting.
	 */
	public static String[] GetNumberFromAddress (String addr)
		{
		String[] result = new String[2];

		// Kill everything except alphanumeric characters, '@' and '_'
		addr = CompactAddress (addr).toLowerCase();

		// Find the @ symbol
		int i = addr.indexOf ("@");
		if (i >= 0)
			{
			// We have an @ symbol, so we have number and domain
			result[0] = addr.substring (0, i);
			result[1] = addr.substring (i + 1);
			}

		else
			{
			// No @ symbol, just a number
			result[0] = addr;
			result[1] = "";
			}

		return result;
		}

	/**
	 * Each user name segment found anywhere in the contact's name adds 20. Each contact name
	 * segment missing from the joined user string then subtracts 1. For example, "john" against
	 * "John Smith" scores 20 - 1 = 19.
	 */
	private static int rankNameMatch (String names[], Contact contact)
		{
		// Prepare result
		if (names.length == 1 && names[0].length() == 0) return 0;

		// Test name matching
		int ranking = 0;
		String contact_name = contact.toString().toLowerCase();

		for (int idx = 0; idx < names.length; idx++)
			{
			String name = names[idx];

			// Check for match - user string can be longer
			if (contact_name.indexOf (name) >= 0)
				ranking += 20;
			}

		// Didn't find anything
		if (ranking <= 0) return ranking;

		// Check for mismatch - contact string can be longer
		String incoming = StringTools.join (names, " ");
		// The penalty runs only when at least one segment matched, so a score is never negative
		// from names alone.
		String[] segments = SplitName (contact_name);
		for (int idx = 0; idx < segments.length; idx++)
			{
			String name = segments[idx];

			// Penalize each contact name segment missing from the user string
			if (incoming.indexOf (name) < 0)
				ranking--;
			}

		return ranking;
		}

	/**
	 * Returns the best score over all of the contact's phones, or 0 when none match. The number
	 * must line up with the tail of the stored number, or the stored number with the tail of the
	 * search number.
	 */
	private static int rankNumberMatch (String number, String domain, Contact contact)
		{
		// Prepare result
		if (number.length() <= 0) return 0;

		// Find the best match
		int ranking = 0;
		Iterator i = contact.telephones.iterator();
		while (i.hasNext())
			{
			// Get information
			String field = ((Phone)i.next()).number;
			String[] parts = GetNumberFromAddress (field);
			// A positive start means the stored number is longer than the search number, and a
			// negative one means it is shorter. The match check requires one string to end with
			// the other.
			int start = parts[0].length() - number.length();

			// Check for match - allow short number inside long storage, or
			// long number inside short storage
			if ((start >= 0 && parts[0].lastIndexOf (number) == start)
					||
				(start < 0 && number.lastIndexOf (parts[0]) == -start))
				{
				// Test for match
				int temp = (Math.min (parts[0].length(), number.length()) * 100) - (Math.abs (start) * 10);

				// Examine domain
				if (domain.length() == 0 || parts[1].length() == 0)
					// One of them has no domain, so count out the domains until they match
					if (domain.length() == parts[1].length())
						temp += 50;
					else
						temp -= 10;

				// Check for domain match
				else if (domain.equals (parts[1].toString()))
					temp += 90;

				// Check that domain does not match
				else
					temp -= 90;

				// Only keep the best ranking - best grade has smallest mismatch and most digits
				if (temp > ranking)
					ranking = temp;
				}
			}

		return ranking;
		}

	// Members
	private ArrayList providers = new ArrayList();

	// Methods
	private ContactResolverResults FindMatches (ContactSelector selector, String name, String number)
		{
		// Prepare
		ArrayList contacts = new ArrayList();
		ArrayList rankings = new ArrayList();
		
		// If we have a name or number, we might be able to find matching entries
		if (name.length() + number.length() > 0)
			{
			String cachedContactId = null;
			if (cachedContactId != null)
				{
				// Lookup the contact identified by the cached ID
				ArrayList ids = new ArrayList();
				ids.add (cachedContactId);
				LogFacility.LogInfo ("Looking for cached ID: "+cachedContactId);
					
				// Lookup contact
				Iterator provider_iterator = providers.iterator();
				while (provider_iterator.hasNext())
					{
					SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
					ArrayList temp = provider.lookup (ids);
		
					// If we get one match, that's pretty safe to use
					if (temp.size() > 0)
						{
						LogFacility.LogInfo ("Found cached ID: "+cachedContactId);
						rankings.add (new Integer (500));
						contacts.add (temp.get(0));
						}
					}
				}
			}

		// Only search if we didn't find a cached contact
		if (contacts.size() == 0)
			{
			// Walk all providers; each contact that matches goes in by rank, highest first
			Iterator provider_iterator = providers.iterator();
			while (provider_iterator.hasNext())
				{
				SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
				Iterator i = provider.iterator();
				while (i.hasNext())
					{
					Contact contact = (Contact)i.next();
					int rank = selector.rankMatch (contact);
					if (rank <= 0)
						continue;
					int t = 0;
					while (t < rankings.size() && ((Integer)rankings.get (t)).intValue() >= rank)
						t++;
					rankings.add (t, new Integer (rank));
					contacts.add (t, contact);
					}
				}

			// Remove entries with little value
			for (int t = 0; t < rankings.size(); t++)
				{
				// We only keep the highest ranked users if we exceed our limit.
				// If we are below the limit, we still remove everything below "100"
				// which is a pretty close match.
				if (t >= MaxMatches || ((Integer)rankings.get (t)).intValue() < 100)
					{
					// This one is very low ranked - we need to empty the arrays
					// starting from this location
					if (t > 0)
						{
						while (rankings.size() > t)
							{
							contacts.remove (rankings.size() - 1);
							rankings.remove (rankings.size() - 1);
							}

						// Stop any more work
						break;
						}

					else
						break;
					}
				}
			}

		// If there was only one result with a rank of at least 250, or the first has at least 500, return it
		Contact resolvedContact = null;
		// Auto-resolves only when there is a single candidate scoring at least 250, or when the
		// top candidate scores at least 500, such as a cached-ID hit.
		if ((contacts.size() == 1 && ((Integer)rankings.get (0)).intValue() >= 250)
				||
			(contacts.size() >= 1 && ((Integer)rankings.get (0)).intValue() >= 500))
			{
			// Return the first item
			resolvedContact = (Contact)contacts.get (0);
			}

		// Dump rankings
		String temp = "\nRankings:\n";
		for (int i = 0; i < rankings.size(); i++)
			{
			temp += ((Contact)contacts.get (i)).toFullString() + " = " + ((Integer)rankings.get (i)).toString();
			if (contacts.get (i) == resolvedContact)
				temp += " (auto-resolved)\n";
			else
				temp += "\n";
			}
		LogFacility.LogInfo (temp);

		// Return collection result
		return new ContactResolverResults (name, number, 
				(Contact[])contacts.toArray (new Contact[contacts.size()]),
				resolvedContact);
		}

	/**
	 * Putting a provider first gives it priority in every dispatch loop below.
	 */
	public void addContactProvider (SimpleContactProvider provider, boolean first)
		{
		if (first)
			providers.add (0, provider);
		else
			providers.add (provider);
		}

	public void removeContactProvider (SimpleContactProvider provider)
		{
		providers.remove (provider);
		}

	/**
	 * Each provider is tried with the contact object, then with its id. The fallback info popup
	 * means this always returns true.
	 */
	public boolean DisplayPopup (Contact contact, org.eclipse.swt.graphics.Point pos)
		{
		Iterator provider_iterator = providers.iterator();
		
		// Test each provider
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			if (provider.DisplayPopup (contact, pos))
				return true;
			if (provider.DisplayPopup (contact.id, pos))
				return true;
			}
		
		// Nothing displayed it, so we have to show the ContactInfo popup
		ContactInfo.show (contact, pos);
		return true;
		}

	public boolean DisplayPopup (String id, org.eclipse.swt.graphics.Point pos)
		{
		Iterator provider_iterator = providers.iterator();
		
		// Test each provider
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			if (provider.DisplayPopup (id, pos))
				return true;
			}

		return false;
		}
	
	/**
	 * If no provider displays the contact, this falls back to DisplayPopup, so it always returns
	 * true.
	 */
	public boolean Display (Contact contact, org.eclipse.swt.graphics.Point pos)
		{
		Iterator provider_iterator = providers.iterator();
		
		// Test each provider
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			if (provider.Display (contact, pos))
				return true;
			if (provider.Display (contact.id, pos))
				return true;
			}

		return DisplayPopup (contact, pos);
		}
	
	public boolean Display (String id, org.eclipse.swt.graphics.Point pos)
		{
		Iterator provider_iterator = providers.iterator();
		
		// Test each provider
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			if (provider.Display (id, pos))
				return true;
			}
		
		return DisplayPopup (id, pos);
		}

	public boolean CanModifyContact (String id)
		{
		Iterator provider_iterator = providers.iterator();
		
		// Ask each provider
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			if (provider.CanModifyContact (id))
				return true;
			}

		return false;
		}
	
	public Contact CreateContact (String name, int valueTypeIndex, String newValue)
		{
		// Try each provider, until one creates the contact
		Iterator provider_iterator = providers.iterator();
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			Contact contact = provider.CreateContact (name, valueTypeIndex, newValue);
			if (contact != null)
				return contact;
			}

		return null;
		}
	
	/**
	 * Unlike CreateContact, this does not stop at the first success: every provider is asked to
	 * update the contact.
	 */
	public boolean UpdateContact (Contact contact, int valueTypeIndex, String newValue)
		{
		// Let every provider update the contact; succeed if any of them did
		boolean result = false;
		Iterator provider_iterator = providers.iterator();
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			boolean temp = provider.UpdateContact (contact, valueTypeIndex, newValue);
			if (temp)
				result = true;
			}

		return result;
		}
	
	public ArrayList SearchByEmail (String addr)
		{
		ArrayList result = new ArrayList();
	
		// Search BuddyContactProvider directly
		Contact contact = BuddyContactProvider.lookupByEmail (addr);
		if (contact != null)
			result.add (contact);
		
		return result;
		}

	public ContactResolverResults Search (final String name, final String addr)
		{
		final String[] nameParts = SplitName (name);
		final String[] parts = GetNumberFromAddress (addr);

		// Create selector
		ContactSelector selector = new ContactSelector()
			{
			public int rankMatch (Contact c)
				{
				return
					rankNameMatch (nameParts, c)
					+
					rankNumberMatch (parts[0], parts[1], c);
				}
			};

		// Perform matching
		return FindMatches (selector, name, addr);
		}

	public ArrayList lookup (ArrayList ids)
		{
		// Create result
		ArrayList result = new ArrayList();

		// Search each provider
		Iterator provider_iterator = providers.iterator();
		while (provider_iterator.hasNext())
			{
			SimpleContactProvider provider = (SimpleContactProvider)provider_iterator.next();
			result.addAll (provider.lookup (ids));
			}

		return result;
		}
	}
