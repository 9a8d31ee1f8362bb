/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: gives the actions of a
 * comment's callout.
 */
package ro.sync.ecss.extensions.api.callouts;

import java.util.List;

import javax.swing.AbstractAction;

import ro.sync.ecss.extensions.api.AuthorAccess;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;

public interface CalloutActionsProvider
{
	List<AbstractAction> getActions(AuthorAccess authorAccess, AuthorPersistentHighlight highlight, List<AbstractAction> existingActions);
}
