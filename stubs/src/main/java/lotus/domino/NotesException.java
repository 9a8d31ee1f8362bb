/*
 * Stand-in for the mail client's lotus.domino API (not here): the checked exception its calls throw.
 */
package lotus.domino;

public class NotesException extends Exception
{
	public NotesException(String text)
	{
		super(text);
	}
}
