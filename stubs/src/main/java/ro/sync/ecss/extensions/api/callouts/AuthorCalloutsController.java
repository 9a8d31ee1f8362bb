/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the callouts beside the
 * comments of an Author page, with the actions that providers add to them.
 */
package ro.sync.ecss.extensions.api.callouts;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import ro.sync.ecss.extensions.api.AuthorAccess;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;

public class AuthorCalloutsController
{
	private final List<CalloutActionsProvider> providers = new ArrayList<CalloutActionsProvider>();

	public void addCalloutActionsProvider(CalloutActionsProvider provider)
	{
		providers.add(provider);
	}

	/** The actions of the comment's callout: the host has none of its own, the providers add theirs. */
	public List<AbstractAction> getActions(AuthorAccess authorAccess, AuthorPersistentHighlight highlight)
	{
		List<AbstractAction> actions = new ArrayList<AbstractAction>();
		for (CalloutActionsProvider p : providers) actions = p.getActions(authorAccess, highlight, actions);
		return actions;
	}
}
