/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the callouts beside the
 * comments of an Author page, with the actions that providers add to them.
 */
package ro.sync.ecss.extensions.api.callouts;

public class AuthorCalloutsController
{
	/** The stand-in shows no callouts: nothing asks the provider. */
	public void addCalloutActionsProvider(CalloutActionsProvider provider) { }
}
