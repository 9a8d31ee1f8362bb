/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the callouts beside the
 * comments of an Author page, with the actions that providers add to them.
 */
package ro.sync.ecss.extensions.api.callouts;

import java.util.ArrayList;
import java.util.List;

public class AuthorCalloutsController
{
	private final List<CalloutActionsProvider> providers = new ArrayList<CalloutActionsProvider>();

	public void addCalloutActionsProvider(CalloutActionsProvider provider)
	{
		providers.add(provider);
	}
}
