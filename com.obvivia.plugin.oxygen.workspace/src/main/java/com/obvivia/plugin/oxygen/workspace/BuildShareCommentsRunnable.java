/*
 * Runnable that, when a vui instance and a current editor exist, reads the editor's reviewer and
 * review IDs from the extension. It converts them to decimal strings (42 becomes "42") and passes
 * them to CommentHandler.newBuildShareComments, keeping the boolean result.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.obvivia.vui.vui;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class BuildShareCommentsRunnable implements Runnable
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
    /**
     * Static, so each new instance replaces this value for all instances.
     */
    private static StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;
    private static boolean buildSuccessful = true;
	private boolean bRetVal = true;

	public BuildShareCommentsRunnable(OxygenWorkspaceAccessPluginExtension ext, 
									  StandalonePluginWorkspace sta, vui vi) 
	{
		this.extension = ext;
		plugin = sta;		
		this.obvivia = vi;
	}


	public void run()
	{
		buildSuccessful = true;
		
		if(this.obvivia != null )
		{
			WSEditor ed = extension.getCurrentEditor();
		
			if (ed != null)
			{
				int revID = extension.getReviewerID(ed);
				int reviewID = extension.getReviewID(ed);
				String s_revID = Integer.toString(revID);
				String rev_id = Integer.toString(reviewID);

				CommentHandler commentHandler = new CommentHandler(extension);
				bRetVal = commentHandler.newBuildShareComments(ed, s_revID, rev_id);
			}
		}
	}
}
