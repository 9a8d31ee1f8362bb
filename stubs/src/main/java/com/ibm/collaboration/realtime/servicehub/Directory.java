/*
 * Stand-in for the chat client's community, its people and its directory server (not here): a small
 * working replacement over a plain text file that the system property "directory.file" names, of
 * the same kind as the address book's (lotus.domino.AddressBook): one person per block of
 * "key=value" lines, "id" the person's contact id and the other keys the attributes the plug-in asks
 * for (FirstName, FullName, OfficePhoneNumber, email_1, ...). A query is answered on a thread of its
 * own, as a server's answer comes, to every lookup listener; a person keeps the attributes fetched.
 */
package com.ibm.collaboration.realtime.servicehub;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import lotus.domino.AddressBook;

class Directory implements CommunityService, Community, RtcSession, PeopleService, DirectoryServiceFactory, DirectoryService
{
	private static Directory current;

	private final String path;
	private final Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Member> people = new LinkedHashMap<String, Member>();
	private final Set<UserLookupListener> listeners = new CopyOnWriteArraySet<UserLookupListener>();

	/** The directory over the file that "directory.file" names now. */
	static synchronized Directory open()
	{
		String path = System.getProperty("directory.file");
		if (current == null || !Objects.equals(current.path, path)) current = new Directory(path);
		return current;
	}

	private Directory(String path)
	{
		this.path = path;
		try {
			List<Map<String, String>> blocks = AddressBook.read(path == null ? null : new File(path));
			for (Map<String, String> block : blocks)
				if (block.containsKey("id")) entries.put(block.get("id"), block);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Community getDefaultCommunity()
	{
		return this;
	}

	public String getId()
	{
		return "default";
	}

	public RtcSession getRtcSession()
	{
		return this;
	}

	public Object getService(String serviceType)
	{
		return DirectoryServiceFactory.SERVICE_TYPE.equals(serviceType) ? this : null;
	}

	public DirectoryService getDirectoryService(RtcSession session)
	{
		return this;
	}

	/** Any id names a person; whether the directory knows it shows when it is queried. */
	public synchronized Person getPerson(String id, String communityId)
	{
		Member member = people.get(id);
		if (member == null) people.put(id, member = new Member(id));
		return member;
	}

	public Person[] getPersons()
	{
		Person[] persons = new Person[entries.size()];
		int i = 0;
		for (String id : entries.keySet()) persons[i++] = getPerson(id, getId());
		return persons;
	}

	public void addUserInfoLookupListener(UserLookupListener listener)
	{
		listeners.add(listener);
	}

	public void removeUserInfoLookupListener(UserLookupListener listener)
	{
		listeners.remove(listener);
	}

	public void queryUserAttributes(final String id, String[] keys)
	{
		final Member member = (Member) getPerson(id, getId());
		new Thread("directory query " + id) {
			public void run()
			{
				Map<String, String> entry = entries.get(id);
				if (entry != null) member.info = new Info(entry);
				UserInfoLookupEvent event = new UserInfoLookupEvent(entry != null ? 0 : 1, entry != null ? member : null);
				for (UserLookupListener listener : listeners) listener.handleUserInfoLookupEvent(event);
			}
		}.start();
	}

	/** A person of the community, as the chat client shows it by name. */
	private class Member implements Person, LiveName, ContactInfo
	{
		private final String id;
		private volatile DirectoryInfo info;

		Member(String id)
		{
			this.id = id;
		}

		public DirectoryInfo getDirectoryInfo()
		{
			return info;
		}

		public String getContactId()
		{
			return id;
		}

		public String getDisplayName()
		{
			Map<String, String> entry = entries.get(id);
			return entry != null && entry.containsKey("FullName") ? entry.get("FullName") : id;
		}
	}

	private static class Info implements DirectoryInfo
	{
		private final Map<String, String> attributes;

		Info(Map<String, String> attributes)
		{
			this.attributes = attributes;
		}

		public boolean hasAttributes()
		{
			return !attributes.isEmpty();
		}

		public Object get(String key)
		{
			return attributes.get(key);
		}
	}
}
