/*
 * Stand-in for the mail client's Java platform entry (not here): it hands out a session on the
 * address book stand-in (lotus.domino.AddressBook, over the file that "addressbook.file" names),
 * to a thread that stands initialized (lotus.domino.NotesThread).
 */
package com.ibm.notes.java.api.util;

import lotus.domino.AddressBook;
import lotus.domino.NotesException;
import lotus.domino.NotesThread;
import lotus.domino.Session;

public class NotesPlatform
{
	private static final NotesPlatform instance = new NotesPlatform();

	public static NotesPlatform getInstance()
	{
		return instance;
	}

	public Session getSession() throws NotesException
	{
		if (!NotesThread.isInitialized()) throw new NotesException("not a Notes thread");
		return new AddressBook(System.getProperty("addressbook.file"));
	}
}
