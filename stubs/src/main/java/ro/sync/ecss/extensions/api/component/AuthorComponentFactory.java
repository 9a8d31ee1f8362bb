/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the factory of Author
 * components; the plug-in only asks for it.
 */
package ro.sync.ecss.extensions.api.component;

public class AuthorComponentFactory
{
	private static final AuthorComponentFactory INSTANCE = new AuthorComponentFactory();

	public static AuthorComponentFactory getInstance()
	{
		return INSTANCE;
	}
}
