/*
 * Gathers the context Obvivia needs for the pick: the nearest element at the caret, its name and
 * ancestry, the editor's extract ID and the document's folder. It then calls PickConrefIntoEditor
 * and writes any non-empty result on the Swing event thread. Errors from the COM call or from
 * anything else are shown in a confirmation dialog. When no element is found, the action ends
 * without a message.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

import java.net.URLDecoder;

import javax.swing.SwingUtilities;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Runnable that lets the user pick a conref target in Obvivia and writes it to the conref attribute
 * of the element at the caret.
 */
public class CreateConrefAction implements Runnable
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public CreateConrefAction(OxygenWorkspaceAccessPluginExtension ext, StandalonePluginWorkspace sta, vui vi) 
	{
		extension = ext;
		plugin = sta;
		obvivia = vi;
	}
	
	public void run()
	{
		 if(this.obvivia != null) 
		 {
			 try 
			 {
				WSEditor ed = extension.getCurrentEditor();
				if( ed != null)
				{
					AuthorDocumentController docCont = extension.getDocumentController(ed);
	
					AuthorNode curNode = extension.getCurrentNode( ed );
	
					AuthorNode firstElNode = this.extension.getFirstElementalNode(curNode);
					if (firstElNode != null)
					{
						double extractID = extension.getExtractID(ed);
						String eleName = firstElNode.getDisplayName();
						String ancestry = extension.getAncestryString(firstElNode);
	
						String curPath = docCont.getAuthorDocumentNode().getSystemID();
	
						try 
						{
	
							// Strips the first six characters ("file:/") of the system ID and decodes
							// percent escapes to get a local path.
							curPath = URLDecoder.decode(curPath.substring(6).replace("+", "%2B"), "UTF-8");
							// here i am stripping off the file name segment of the url -- we need just the base path
							int pos = curPath.lastIndexOf("/");
							String androidPath = "";
	
							// For example, "C:/work/topic.dita" has its last slash at index 7,
							// which gives "C:/work" plus one backslash, or C:/work\. A path with
							// no slash leaves androidPath empty.
							if (pos > -1) 
							{
								androidPath = curPath.substring(0, pos);
								androidPath = androidPath + "\\";
							}
	
							// Connection state is read before the pick, so the menus are refreshed
							// afterward if the pick opened a connection that did not exist before.
							boolean bConnector = obvivia.CheckDBConnection();
							String conref2 = obvivia.PickConrefIntoEditor(0, extractID, ancestry, eleName, androidPath);
							
							if (bConnector == false && obvivia.CheckDBConnection())
								extension.updateVUIMenuItemsOnly();
	
							// A null or empty result from the pick is reported as a failure, and
							// the attribute is left unchanged.
							if (conref2 != null && conref2.length() > 0) 
							{
								String attName = "conref";
								AttrValue attVal = new AttrValue(conref2);
								// invokeAndWait runs the attribute change on the event thread and
								// blocks until it finishes. Its InterruptedException or
								// InvocationTargetException falls through to the outer catch.
								SwingUtilities.invokeAndWait(new UpdateAttributeOnAWTThread(docCont, attName, attVal,
										(AuthorElement)firstElNode));
							} 
							else 
							{
								plugin.showConfirmDialog("Failed to Create a Conref", "Unable to create the conref",
										new String[] { "OK" }, new int[] { 0 });
							}
						} 
						catch (COMException e) 
						{
							plugin.showConfirmDialog("Failed to Create a Conref", "Unable to create the conref (" + e.getMessage() + ")", new String[] { "OK" },
									new int[] { 0 });
						} 
					}
				}
			 }
		     catch (Exception e) 
		     {
		    	 plugin.showConfirmDialog("Failed to Create a Conref", "Unable to create the conref (" + e.getMessage() + ")", new String[] { "OK" },
		    			 new int[] { 0 });
		     }
		 }
	}
}
