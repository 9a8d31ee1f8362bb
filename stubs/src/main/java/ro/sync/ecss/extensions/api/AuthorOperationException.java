/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: an Author operation that
 * failed.
 */
package ro.sync.ecss.extensions.api;

public class AuthorOperationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AuthorOperationException(String message)
	{
		super(message);
	}
}
