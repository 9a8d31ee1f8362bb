/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: what an Author page
 * hands to the code that works on it.
 */
package ro.sync.ecss.extensions.api;

import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class AuthorAccess
{
	private final AuthorReviewController reviewController;
	private final StandalonePluginWorkspace workspace;

	public AuthorAccess(AuthorReviewController reviewController, StandalonePluginWorkspace workspace)
	{
		this.reviewController = reviewController;
		this.workspace = workspace;
	}

	public AuthorReviewController getReviewController()
	{
		return reviewController;
	}

	public StandalonePluginWorkspace getWorkspaceAccess()
	{
		return workspace;
	}
}
