/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: the host's common actions
 * of an Author page, by id ("Edit/Add_Comment", "Edit/Remove_comments", "Edit/Edit_Comment"),
 * and the listeners that run before and after one is invoked. The page puts in what Add Comment and
 * Remove Comment do; Edit Comment does nothing.
 */
package ro.sync.ecss.extensions.api;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

import ro.sync.exml.workspace.api.editor.page.author.actions.ActionPerformedListener;

public class AuthorActionsProvider
{
	private final Map<String, Object> actions = new LinkedHashMap<String, Object>();
	private final Map<Object, List<ActionPerformedListener>> listeners = new IdentityHashMap<Object, List<ActionPerformedListener>>();

	public AuthorActionsProvider()
	{
		for (String id : new String[] {"Edit/Add_Comment", "Edit/Remove_comments", "Edit/Edit_Comment"}) {
			actions.put(id, new AbstractAction(id) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) { }
			});
		}
	}

	public Map<String, Object> getAuthorCommonActions()
	{
		return actions;
	}

	public void addActionPerformedListener(Object action, ActionPerformedListener listener)
	{
		List<ActionPerformedListener> l = listeners.get(action);
		if (l == null) listeners.put(action, l = new ArrayList<ActionPerformedListener>());
		l.add(listener);
	}

	/** Runs the action unless a listener refuses it before. */
	public void invokeAction(Object action)
	{
		List<ActionPerformedListener> l = listeners.containsKey(action) ? listeners.get(action) : new ArrayList<ActionPerformedListener>();
		for (ActionPerformedListener listener : l)
			if (!listener.beforeActionPerformed(action)) return;
		((Action) action).actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, null));
		for (ActionPerformedListener listener : l) listener.afterActionPerformed(action);
	}
}
