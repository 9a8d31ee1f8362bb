package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * The UpdateObviviaDBSwingWorker is used to run the Obvivia Update call from within the confines of a SwingWorker thread.
 *
 */
public class UpdateObviviaDBSwingWorker extends SwingWorker<Void,Void> {

	/** The class that this SwingWorker wraps around */	
	private final UpdateObviviaDBRunnable updateObviviaDBRunnable = new UpdateObviviaDBRunnable();
	/** The OxygenWorkspaceAccessPluginExtension reference. */
	private OxygenWorkspaceAccessPluginExtension extension = null;
	/** The Oxygen StandalonePluginWorkspace reference used for confirmation dialogs and deleting the file. */
	private static StandalonePluginWorkspace plugin = null;
	/** The vui reference used to perform the UpdateObvivia call. */
	private vui obvivia = null;
	boolean rewriteFlag = false;
	/**
	 * Constructors used to construct an UpdateObviviaDBSwingWorker instance.
	 * 
	 * @param extension Reference to the OxygenWorkspaceAccessPluginExtension instance.
	 * @param plugin    Reference to an StandalonePluginWorkspace instance.
	 * @param obvivia     Reference to a vui instance.
	 */
	public UpdateObviviaDBSwingWorker(OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia) {
		this.extension = extension;
		UpdateObviviaDBSwingWorker.plugin = plugin;
		this.obvivia = obvivia;
	}
	/*
	 * Nothing to output, so output Void.
	 */
	@Override
	protected Void doInBackground() throws Exception {
		// The whole flow, including dialogs and editor calls, runs on the event thread while the
		// worker thread waits for it.
		SwingUtilities.invokeAndWait(updateObviviaDBRunnable);
		return null;
	}
	/**
	 * This Runnable wraps the update Obvivia database code so that it can be executed from within a SwingWorker instance.
	 *
	 */
	private class UpdateObviviaDBRunnable implements Runnable {
		/**
		 * 
		 * This is the code that runs the update Obvivia database action.
		 * This will update the Obvivia Database with the content of an opened document found from the open WSEditor.
		 * Prior to performing the Obvivia Update the root glass pane component will have its cursor set to wait and its visibility 
		 * set to true.  Upon completion of this process, the cursor is set back to default and the visibility to false. 
		 * If the delete after update option is set, 
		 * the open file is closed and deleted, otherwise it is left open in the Oxygen editor. 
		 * 
		 */
		public void run() {
			if( obvivia!=null ) {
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
					double rootEntityID = extension.getRootEntityID(oPEAuthorEditor);
					double extractID = extension.getExtractID(oPEAuthorEditor);
					
					// -1 marks an ID that was not found. Either one missing aborts the action
					// before any save or copy.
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
						// Only option 0 ("Yes") goes on to save. Any other return value, such as
						// closing the dialog, aborts.
						int saveReturn = plugin.showConfirmDialog("Update Obvivia Database", "All changes must be saved prior to updating the Obvivia database.  Do you want to save the document now?", 
								new String[]{"Yes", "No"}, new int[]{0, 1});
						if ( saveReturn != 0 ) {
							return;
						}
						oPEAuthorEditor.save();
						// If the editor is still modified after saving, the action ends without
						// updating.
						if( !oPEAuthorEditor.isModified() ) {
							saved = true;
						}
					}
					if ( saved ) {
						String temp = authorDocumentController.getAuthorDocumentNode().getSystemID();
						String outStr = "";
						String path = "";
						String newFile = "";
						// Drops a six-character "file:/" prefix and URL-decodes the rest into a
						// local path.
						temp = URLDecoder.decode(temp.substring(6).replace("+", "%2B"), "UTF-8");
						
						int lastIndex = temp.lastIndexOf("/");
						if ( lastIndex > -1 ) {
							path = temp.substring(0, lastIndex);
						}
						// When no "/" is found, path stays "" and the backup goes to "/" plus the
						// name.
						newFile = temp.substring(lastIndex+1);
						Date date = new Date();
						// The epoch milliseconds are cast to int and overflow, so the suffix can
						// be negative. The name must be at least four characters long, because
						// ".xml" is cut off.
						String backupFile = path + "/" + newFile.substring(0, newFile.length()-4) + "_backup_" + Integer.toString((int)date.getTime()) + ".xml";
						// creates a copy of the file being updated
						extension.copyFile(temp, backupFile);

						COMVariant sourcePath = new COMVariant(temp);
						COMVariant updatePath = new COMVariant("");

						Component cGlass = null;
						int returnValue = -1;
						// The finally block resets the cursor and glass pane even when the update
						// call throws.
						try{
							cGlass = extension.getRootGlassPane();
							if ( cGlass != null ) {
								cGlass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								cGlass.setVisible(true);
							}
							// call Obvivia DLL with updated xml file to update data appropriately
							returnValue = obvivia.UpdateObvivia(rootEntityID, sourcePath, updatePath);
						}
						finally {
							if ( cGlass != null ) {
								cGlass.setCursor(Cursor.getDefaultCursor());
								cGlass.setVisible(false);
						    }
						}
						
						// -1 signals a failed update. The document is left open and the user is
						// not prompted.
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
				}
			}		
		}
	}
}
