/*
 * Stand-in for the mail client's lotus.domino API (not here): a document, a set of named items,
 * with the members the plug-in calls. AddressBook holds the ones that the stand-in hands out.
 */
package lotus.domino;

import java.util.Vector;

public interface Document
{
	String getNotesURL() throws NotesException;

	String getItemValueString(String name) throws NotesException;

	Vector getItemValue(String name) throws NotesException;

	void appendItemValue(String name, Object value) throws NotesException;

	void replaceItemValue(String name, Object value) throws NotesException;

	boolean hasItem(String name) throws NotesException;

	boolean save(boolean force, boolean makeResponse) throws NotesException;
}
