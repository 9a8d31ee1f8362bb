/*
 * Stand-in for the mail client's lotus.domino API (not here): the documents a search found.
 */
package lotus.domino;

public interface DocumentCollection
{
	Document getFirstDocument() throws NotesException;

	/** The document after the last one handed out, or null at the end. */
	Document getNextDocument() throws NotesException;
}
