/*
 * Stand-in for the mail client's lotus.domino API (not here): a database, with the members the
 * plug-in calls. AddressBook is the one that the stand-in hands out.
 */
package lotus.domino;

public interface Database
{
	DocumentCollection search(String formula) throws NotesException;

	Document createDocument() throws NotesException;

	boolean isOpen() throws NotesException;

	Document getDocumentByURL(String url, boolean reload) throws NotesException;
}
