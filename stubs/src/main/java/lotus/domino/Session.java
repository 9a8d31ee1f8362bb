/*
 * Stand-in for the mail client's lotus.domino API (not here): a session, as far as the plug-in uses
 * it. AddressBook is the one that the stand-in hands out.
 */
package lotus.domino;

public interface Session
{
	/** The database or the document that a notes:// URL names. */
	Object resolve(String url) throws NotesException;
}
