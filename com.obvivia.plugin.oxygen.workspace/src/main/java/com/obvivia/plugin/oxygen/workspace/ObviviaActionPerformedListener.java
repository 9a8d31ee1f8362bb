/*
 * Hooks into the Author page's action notifications but passes both calls straight to the base
 * listener, so actions run and are reported exactly as they would be without it.
 */
package com.obvivia.plugin.oxygen.workspace;

import ro.sync.exml.workspace.api.editor.page.author.actions.ActionPerformedListener;

public class ObviviaActionPerformedListener extends ActionPerformedListener
{

	@Override
	public void afterActionPerformed(Object action)
	{
		super.afterActionPerformed(action);
	}

	@Override
	public boolean beforeActionPerformed(Object action)
	{
		return super.beforeActionPerformed(action);
	}

}
