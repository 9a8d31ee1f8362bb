package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

import javax.swing.JOptionPane;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * The action to update the Obvivia Database with the currently opened document, without extracting.
 *
 */
public class UpdateObviviaDBAction implements Runnable {
	/**
	 * The Obvivia Oxygen plugin's main extension class.
	 */
	private OxygenWorkspaceAccessPluginExtension extension = null;
	/**
	 * The Oxygen StandalonePluginWorkspace object used for confirmation dialogs and deleting the file.
	 */
	private StandalonePluginWorkspace plugin = null;
	/**
	 * The vui instance used to perform certain Obvivia interations
	 */
	private vui obvivia = null;
	/**
	 * Creates an UpdateObviviaDBAction instance and instantiates its properties from the values passed into this constructor.
	 *
	 * @param extension The Obvivia Oxygen plugin's main extension class.
	 * @param plugin    The Oxygen StandalonePluginWorkspace object.
	 * @param obvivia     The vui instance used to perform certain Obvivia interactions.
	 */
	public UpdateObviviaDBAction (OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia) {
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
	}
	/**
	 * 
	 * Runs the update Obvivia database action.
	 * This will update the Obvivia Database with the content of an opened document found from the open WSEditor.
	 * Prior to performing the Obvivia Update the root glass pane component will have its cursor set to wait and its visibility 
	 * set to true.  Upon completion of this process, the cursor is set back to default and the visibility to false.
	 * If the delete after update option is set, 
	 * the open file is closed and deleted, otherwise it is left open in the Oxygen editor. 
	 */
	public void run() {
		if ( obvivia != null ) {
			try {
				WSEditor oPEAuthorEditor = extension.getCurrentEditor();
				if( oPEAuthorEditor==null ) {
					return;
				}
				AuthorDocumentController authorDocumentController = extension.getDocumentController(oPEAuthorEditor);
				if( authorDocumentController==null ) {
					return;
				}
				boolean saved = false;
				// -1 is used as the "not found" value for both IDs. Either one missing aborts the
				// action before anything is saved or copied.
				double rootEntityID = extension.getRootEntityID(oPEAuthorEditor);
				double extractID = extension.getExtractID(oPEAuthorEditor);
				
				if ( rootEntityID == -1 ) {
					JOptionPane.showMessageDialog(null, "Unable to Update the Obvivia Database for this document -- " + 
							"The Obvivia Entity ID (entity_id) could not be located in the Obvivia Extract Processing Instruction (ObviviaExtractInfo)!");
					return;					
				}
				if ( extractID == -1 ) {
					JOptionPane.showMessageDialog(null, "Unable to Update the Obvivia Database for this document -- " + 
							"The Obvivia Version ID (version_id) could not be located in the Obvivia Extract Processing Instruction (ObviviaExtractInfo)!");
					return;					
				}
				
				if( !oPEAuthorEditor.isModified() ) {
					saved = true;
				}
				else {
					// Only option 0 ("Yes") goes on to save. "No" or closing the dialog
					// aborts.
					int saveReturn = plugin.showConfirmDialog("Update Obvivia Database", "All changes must be saved prior to updating the Obvivia database.  Do you want to save the document now?", 
							new String[]{"Yes", "No"}, new int[]{0, 1});
					if ( saveReturn != 0 ) {
						return;
					}
					oPEAuthorEditor.save();
					// If saving leaves the editor modified, saved stays false and the action ends
					// without updating.
					if( !oPEAuthorEditor.isModified() ) {
						saved = true;
					}
				}
				if ( saved ) {
					String temp = authorDocumentController.getAuthorDocumentNode().getSystemID();
					String outStr = "";
					String path = "";
					String newFile = "";
					// substring(6) assumes a "file:/" prefix of six characters. The rest is
					// URL-decoded into a local path.
					temp = URLDecoder.decode(temp.substring(6).replace("+", "%2B"), "UTF-8");
					
					int lastIndex = temp.lastIndexOf("/");
					if ( lastIndex > -1 ) {
						path = temp.substring(0, lastIndex);
					}
					// With no "/" present, lastIndex is -1, so the whole string becomes the file
					// name and path stays "".
					newFile = temp.substring(lastIndex+1);
					Date date = new Date();
					// The last four characters are dropped on the assumption of a ".xml"
					// extension. For example, "a.xml" at 3:05:09 on 7 March becomes
					// "a_backup_3-7_3-5-9.xml". A name shorter than 4 characters throws an
					// exception.
					String backupFile = path + "/" + newFile.substring(0, newFile.length()-4) + "_backup_" + Integer.toString(date.getMonth()+1) +
							"-" + Integer.toString(date.getDate()) + 
							"_" + Integer.toString(date.getHours()) +
							"-" + Integer.toString(date.getMinutes()) +
							"-"+ Integer.toString(date.getSeconds()) +
							".xml"; 
					// creates a copy of the file being updated
					extension.copyFile(temp, backupFile);

					COMVariant sourcePath = new COMVariant(temp);
					COMVariant updatePath = new COMVariant("");

					Component cGlass = null;
					int returnValue = -1;
					// The finally block restores the cursor and hides the glass pane even when the
					// update call throws.
					try{
						cGlass = extension.getRootGlassPane();
						if ( cGlass != null ) {
							cGlass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							cGlass.setVisible(true);
						}
						// call Obvivia DLL with updated xml file to update data appropriately
						returnValue = obvivia.UpdateObviviaNoExtract(rootEntityID, sourcePath, updatePath);
					}
					finally {
						if ( cGlass != null ) {
							cGlass.setCursor(Cursor.getDefaultCursor());
							cGlass.setVisible(false);
					    }
					}
					
					// -1 from the update means failure. The editor is left open and no prompt is
					// shown.
					if ( returnValue == -1 ) {
						//Update failed
						return;
					}
					//display confirmation dialog
					int updatedRetCode = plugin.showConfirmDialog("Obvivia - Update", "The Obvivia database has been updated.  Do you wish to " +
							"re-extract the updated document into the editor?", new String[]{"Yes", "No"}, new int[]{0, 1});
					
					if( updatedRetCode == 0 ) {
						//close current modified document 
						oPEAuthorEditor.close(false);
						//extract from Obvivia
						obvivia.ExtractIntoEditor(rootEntityID, extractID);
					}
					else {
						if ( extension.isDeleteAfterUpdate() ) {
							// get the system id of the file to delete
							String fileToDelete = authorDocumentController.getAuthorDocumentNode().getSystemID();
							oPEAuthorEditor.close(false);
							plugin.delete(new URL(fileToDelete));
						}
						return;
					}
				}
				else {
					return;
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Unable to Update the Obvivia Database for this document -- " + e.getMessage());
			}
		}
	}

}
