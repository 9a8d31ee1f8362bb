package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

import javax.swing.SwingUtilities;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Runnable that lets the user pick an href in Obvivia and writes it to the element at the caret.
 */
public class PickDITAHrefAction implements Runnable 
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public PickDITAHrefAction(OxygenWorkspaceAccessPluginExtension extension,  StandalonePluginWorkspace plugin, vui value) 
	{
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = value;
	}

	public void run() 
	{
		// All three collaborators are required. If any one is null the action does nothing without
		// a message.
		if(extension != null && plugin != null && obvivia != null)
		{
			try
			{
				WSEditor editor = extension.getCurrentEditor();
				if(editor != null)
				{
					AuthorNode startingNode = extension.getCurrentNode(editor);
					AuthorNode authorNode = extension.getFirstElementalNode(startingNode);

					if(authorNode != null)
					{
						try
						{
							AuthorDocumentController controller = extension.getDocumentController(editor);

							if(controller != null)
							{
								String attrValue = "";
								// Calls getCurrentEditor again rather than reusing editor, so the
								// ID is taken from whatever editor is current at this moment.
								String rootEntityID = Integer.toString(extension.getRootEntityID(extension.getCurrentEditor()));

								/* Checks for a connected database */
								boolean databaseizedState = obvivia.CheckDBConnection();

								/* Let the user pick the href value in Obvivia */
								attrValue = obvivia.PickHrefIntoEditor(rootEntityID);

								/* If there previously was no DB connection but now there is, refresh the Obvivia menu items */
								if(databaseizedState == false && obvivia.CheckDBConnection() == true)
								{
									extension.updateVUIMenuItemsOnly();
								}

								/* Apply the picked value if one was returned */
								if(attrValue != null && attrValue.length() > 0)
								{
									AuthorElement authorElement = (AuthorElement)authorNode;
									AttrValue attrValue2 = new AttrValue(attrValue);

									/* Update the href attribute on the element */
									UpdateAttributeOnAWTThread updateAttr = new UpdateAttributeOnAWTThread(controller, "href", attrValue2, authorElement);

									/* send the runnable object to the dispatch thread */
									SwingUtilities.invokeAndWait(updateAttr);

									plugin.showConfirmDialog("Successfully Created an Href", "Successfully created an href with a value of " + attrValue + ".", new String[] { "OK" }, new int[] { 0 });
								} 
								else
								{
									plugin.showConfirmDialog("Failed to Create an Href", "Unable to create the href", new String[] { "OK" }, new int[] { 0 });
								}
							}
						}
						catch(COMException e)
						{
							plugin.showConfirmDialog("Failed to Create an Href", "Unable to create the href (" + e.getMessage() + ")", new String[] { "OK" }, new int[] { 0 });
						}
					}
				}
			}
			catch(Exception e)
			{
				// This outer catch also receives InterruptedException and
				// InvocationTargetException from invokeAndWait.
				plugin.showConfirmDialog("Failed to Create an Href", "Unable to create the href (" + e.getMessage() + ")", new String[] { "OK" }, new int[] { 0 });
			}
		}
	}
}
