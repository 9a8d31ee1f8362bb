package CounterPath.YourAssistantPlugin.Integration;

import com.ibm.collaboration.realtime.people.Person;

import java.util.Vector;

/**
 * Plain data holder. The string fields default to "" so that length checks need no null test,
 * while person may stay null.
 */
public class Contact implements Comparable
{
	public Person person;	// Sametime contact
	public String id = "";		// unique Contact identifier (i.e. e-mail address, or Notes uri)
	public String fullName = "";
	public String name = "";
	public String lastName = "";
	public String companyName = "";
	public Vector telephones = new Vector();	// class Phone
	public Vector emails = new Vector();		// class Email

	public Contact()
	{
	}

	/**
	 * The name is split at the first space into first and last name, e.g. "Ann Lee Ray" gives
	 * "Ann" and "Lee Ray". The number is filed under the "Business" label.
	 */
	public Contact(String name, String number)
	{
		int i = name.indexOf(' ');
		fullName = name;
		if (i < 0)
		{
			this.name = name;
		}
		else
		{
			this.name = name.substring(0, i);
			lastName = name.substring(i+1);
		}

		telephones.add(new Phone(Contacts.infoDescriptions[Contacts.OfficePhoneIndex], number));
	}

	public boolean containsPhoneNumber(String phoneNumber)
	{
		for (int i=0; i<telephones.size(); i++)
		{
			Phone phone = (Phone)telephones.get(i);
			if (phone.number.equals(phoneNumber))
				return true;
		}
		return false;
	}
	
	public boolean isNotesContact()
	{
		// Since id is not null, there is a Notes address, skype name, email address, MSN account etc
		// keep in mind that id may be empty, "", indicating client did not provide this value
		return (id.toLowerCase().startsWith("notes://"))
				? true
				: false;
	}
	
	public boolean isSametimeContact()
	{
		// Since id is not null, there is a Notes address, skype name, email address, MSN account etc
		// keep in mind that id may be empty, "", indicating client did not provide this value
		return (id.length() > 0 && !isNotesContact() && id.indexOf('/') >= 0)
				? true
				: false;
	}

	/**
	 * Picks the first non-empty label in this order: pretty full name, name with last name, last
	 * name, company, first phone. Sorting in compareTo depends on this order.
	 */
	public String toString()
	{
		if (fullName != null && fullName.length() > 0)
			return getPrettyFullName();

		if (name != null && name.length() > 0)
			return lastName != null && lastName.length() > 0 ? (name + " " + lastName) : name;

		if (lastName != null && lastName.length() > 0)
			return lastName;

		if (companyName != null && companyName.length() > 0)
			return companyName;

		for (int i=0; i<telephones.size(); i++)
		{
			Phone p = (Phone)telephones.get(i);
			if (p.number.length() > 0 && p.toString().length() > 0)
				return p.toString();
		}

		return "";
	}

	public String toFullString()
	{
		String str = toString();
		if (telephones.size() > 0)
		{
			for (int i=0; i<telephones.size(); i++)
			{
				Phone p = (Phone)telephones.get(i);
				str += "\r\n" + p.toString();
			}
			return str;
		}
		else
		{
			return str;
		}
	}

	/**
	 * Turns "Jo <CN=Ann/O=Acme@dom>" into "Ann". The brackets are stripped, then the "@..." suffix
	 * after a slash, then the "CN=..../O=" prefix, and the text from the first slash on is
	 * dropped.
	 */
	public String getPrettyFullName()
	{
		String name = fullName;
		int i = name.indexOf("<");
		int j = name.indexOf(">");
		if (i >= 0 && j >= 0 && i < j)
			name = name.substring(i+1, j);

		i = name.indexOf("/");
		j = name.indexOf("@");
		if (i >= 0 && j >= 0 && i < j)
			name = name.substring(0, j);

		i = name.indexOf("CN=");
		j = name.indexOf("/O=");
		if (i == 0 && j >= 0)
			name = name.substring(3, j+1) + name.substring(j+3);

		i = name.indexOf("/");
		if (i > 0)
			name = name.substring(0, i);

		return name;
	}

	/**
	 * Matches on the case-insensitive description label and returns null when none matches.
	 */
	public Phone getPhone(int infoIndex)
	{
		for (int i=0; i<telephones.size(); i++)
		{
			Phone p = (Phone)telephones.get(i);
			int index = Contacts.indexOfInfoDescription(p.name);
			if (index == infoIndex)
				return p;
		}
		
		return null;
	}

	public Email getEmail(int infoIndex)
	{
		for (int i=0; i<emails.size(); i++)
		{
			Email email = (Email)emails.get(i);
			int index = Contacts.indexOfInfoDescription(email.name);
			if (index == infoIndex)
				return email;
		}        
		
		return null;
	}

    //
    // Comparable Interface
    //
    public int compareTo(Object contact)
    {
        return toString().compareTo(((Contact)contact).toString());
    }
}
