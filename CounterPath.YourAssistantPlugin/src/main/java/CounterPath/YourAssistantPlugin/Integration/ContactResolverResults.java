/*
 * Holds the outcome of a name and number search, made up of a resolved contact and the matched
 * contacts, and derives the label, number, action and tooltip text shown for it. Null name and
 * number become empty strings so the display helpers can test their length.
 */
package CounterPath.YourAssistantPlugin.Integration;

import java.util.Hashtable;

public class ContactResolverResults
{
	public final String name;			// name to display
	public final String number;			// number to display
	public final Contact[] matchedContacts;
	public Contact resolvedContact;

	public ContactResolverResults(String name, String number, Contact resolvedContact)
	{
		this.name = name == null ? "" : name;
		this.number = number == null ? "" : number;
		// An empty array rather than null keeps the length checks in getName and getTooltip valid.
		this.matchedContacts = new Contact[0];
		this.resolvedContact = resolvedContact;
	}

	public ContactResolverResults(String name, String number, Contact[] matchedContacts, Contact resolvedContact)
	{
		this.name = name == null ? "" : name;
		this.number = number == null ? "" : number;
		this.matchedContacts = matchedContacts;
		this.resolvedContact = resolvedContact;
	}

	//
	// some helpers used in display
	//
	public String getName()
	{
		// Prefers the resolved contact, then the searched name, then a match count: three matches
		// give "3 matches".
		if (resolvedContact != null)
			return resolvedContact.toString();

		if (name.length() > 0)
			return name;

		if (matchedContacts.length == 0)
			return "no matches";

		if (matchedContacts.length == 1)
			return "1 match";

		return String.valueOf(matchedContacts.length) + " matches";
	}

	public String getNumber()
	{
		return (number.length() > 0) ? "(" + number + ")" : "";
	}

	public String getActionsLabel()
	{
		if (resolvedContact != null)
			return "Update";

		if (matchedContacts.length > 0)
			return "Select";
			
		// With no contact resolved or matched, Add is offered only if the active resolver allows
		// changes for a null identifier.
		if (ContactResolver.getActive().CanModifyContact(null))
			return "Add";

		return "";
	}

	public String getTooltip()
	{
		if (resolvedContact != null)
			return resolvedContact.toFullString();
		
		Contact contact;
		String text;
		
		// lookup to determine which contact labels are duplicate
		Hashtable names = new Hashtable();
		for (int i=0; i<matchedContacts.length; i++)
		{
			contact = (Contact)matchedContacts[i];
			text = contact.toString();
			Integer value = (Integer)names.get(text);
			if (value != null)
				names.put(text, new Integer(value.intValue() + 1));
			else
				names.put(text, new Integer(1));
		}

		String tooltip = "";
		for (int i=0; i<matchedContacts.length; i++)
		{
			contact = (Contact)matchedContacts[i];
			text = contact.toString();
			if (((Integer)names.get(text)).intValue() > 1)
			{
				if (contact.isNotesContact())
					text += " (Notes)";
				else if (contact.isSametimeContact())
					text += " (Sametime)";
				else
					text += " (Other)";
			}

			if (tooltip.length() > 0)
				tooltip += "\r\n";
			tooltip += text;
		}

		if (tooltip.length() == 0)
			tooltip = "no matches";
		
		return tooltip;
	}
}
