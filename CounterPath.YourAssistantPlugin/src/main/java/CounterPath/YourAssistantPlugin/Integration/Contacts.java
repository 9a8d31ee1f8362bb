package CounterPath.YourAssistantPlugin.Integration;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;

/**
 * Index constants point into infoKeys and infoDescriptions, so both arrays must keep the same
 * length and order.
 */
public class Contacts
{
	//
	// constants for indexing into arrays and vectors
	//
	public static final int NameIndex = 0;
	public static final int LastNameIndex = 1;
	public static final int FirstNameIndex = 2;
	public static final int FullNameIndex = 3;
	public static final int CompanyNameIndex = 4;

	public static final int PhonesStartIndex = 5;
	public static final int PrimaryPhoneIndex = PhonesStartIndex + 0;
	public static final int OfficePhoneIndex = PhonesStartIndex + 2;
	public static final int HomePhoneIndex = PhonesStartIndex + 3;
	public static final int MobilePhoneIndex = PhonesStartIndex + 4;
	
	/**
	 * Entries 5 to 30 are phones and entries from 31 on are emails; adding a phone key moves the
	 * email range.
	 */
	public static final int EmailsStartIndex = 31;
	

	//
	// NOTE: infoKeys and infoDescriptions arrays must be kept in sync and contain matching data
	//
	
	//
	// key values to use when querying Sametime attributes
	// The key does not need to be globally unique, only unique within the infoKeys array
	//
	public static String[]	infoKeys =
			{
				"Name",
				"LastName",
				"FirstName",
				"FullName",
				"CompanyName",

				"primaryPhoneNumber",
				"Telephone",
				"OfficePhoneNumber",
				"PhoneNumber",
				"CellPhoneNumber",
				"OfficeFAXPhoneNumber",
				"PhoneNumber_6",
				"PhoneNumber_8",
				"HomeFAXPhoneNumber",
				"PersPager",
				"PhoneNumber_9",
				"PhoneNumber_10",
				"dspDefaultPhone1",
				"dspDefaultPhone2",
				"dspDefaultPhone3",
				"dspDefaultPhone4",
				"dspDefaultPhone5",
				"dspDefaultPhone6",
				"dspDefaultPhone7",
				"dspDefaultPhone8",
				"dspDefaultPhone9",
				"dspDefaultPhone10",
				"dspOfficePhone",
				"miscPhone1",
				"miscPhone2",
				"miscPhone3",

				"email_1",
				"email_5"
			};

	/**
	 * Compares case-insensitively and returns -1 when the key is not found.
	 */
	public static int indexOfInfoKey(String key)
	{
		key = key.toLowerCase();
		for (int i=0; i<infoKeys.length; i++)
			if (infoKeys[i].toLowerCase().equals(key))
				return i;
		return -1;
	}

	//
	// pretty description
	//	
	public static String[] infoDescriptions = 
			{
				"Name",
				"Last Name",
				"First Name",
				"Full Name",
				"Company",

				"Primary",
				"Telephone",
				"Business",
				"Home",
				"Mobile",
				"Fax",
				"Pager",
				"Assistant",
				"Fax 2",
				"Mobile 2",
				"Business 2",
				"Home 2",
				"dspDefaultPhone1",
				"dspDefaultPhone2",
				"dspDefaultPhone3",
				"dspDefaultPhone4",
				"dspDefaultPhone5",
				"dspDefaultPhone6",
				"dspDefaultPhone7",
				"dspDefaultPhone8",
				"dspDefaultPhone9",
				"dspDefaultPhone10",
				"dspOfficePhone",
				"Phone 1",
				"Phone 2",
				"Phone 3",

				"Email",
				"Email 2"
			}; 

	public static int indexOfInfoDescription(String description)
	{
		description = description.toLowerCase();
		for (int i=0; i<infoDescriptions.length; i++)
			if (infoDescriptions[i].toLowerCase().equals(description))
				return i;
		return -1;
	}

	public static Contact ProcessDirectoryInfo(Person person, DirectoryInfo dirInfo)
	{
		Contact contact = null;
		if (dirInfo != null && dirInfo.hasAttributes())
		{
			contact = new Contact();
			contact.id = (String)dirInfo.get("id");
			if (contact.id == null)
				if (person != null)
					contact.id = ((LiveName)person).getContactId();
			
			contact.person = person;
			
			String primaryPhone = "";
			// Keys are read in array order. The primary phone is at index 5, so a later key with
			// the same number replaces it in slot 0 under its own label.
			for (int i=0; i<infoKeys.length; i++)
			{
				String data = (String)dirInfo.get(infoKeys[i]);
				if (data != null && data.length() > 0)
				{
					//
					// handle case where phone number field might duplicate another field (added as primary field)
					// keep the later field, the first may not be valid.
					//
					if (i == FirstNameIndex || (i == NameIndex && contact.name.length() == 0))
						contact.name = data;
					else if (i == LastNameIndex)
						contact.lastName = data;
					else if (i == FullNameIndex)
						contact.fullName = data;
					else if (i == CompanyNameIndex)
						contact.companyName = data;
					else if (i >= PhonesStartIndex && i < EmailsStartIndex)
					{
						// The primary phone has been added first, so slot 0 exists when set() is
						// called.
						if (primaryPhone.length() > 0 && data.equals(primaryPhone))
						{
							contact.telephones.set(0, new Phone(infoDescriptions[i], data));
							// After a primary phone is replaced, later duplicates are added as
							// separate entries.
							primaryPhone = "";
						}
						else
						{
							contact.telephones.add(new Phone(infoDescriptions[i], data));
							if (i == Contacts.PrimaryPhoneIndex)
								primaryPhone = data;
						}
					}
					else if (i >= EmailsStartIndex)
						contact.emails.add(new Email(infoDescriptions[i], data));
				}	
			}
		}
		return contact;
	}
}
