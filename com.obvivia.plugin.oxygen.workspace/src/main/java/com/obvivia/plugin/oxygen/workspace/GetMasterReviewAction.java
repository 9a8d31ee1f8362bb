/*
 * Sends the open document's review changes to the vui object, fetches the master review and opens
 * the matching merge file in the workspace. The current editor is saved first, so the file
 * submitted by path matches what is on screen. Its URL is decoded twice: once with the scheme
 * stripped, to hand to SubmitReviewChanges, and once in full, to derive the merge file's URL. The
 * glass pane shows a wait cursor only around the two COM calls. The connection state is read
 * before the calls and again at the end, so menu items are refreshed only when a login happened
 * during this action.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class GetMasterReviewAction implements Runnable {

	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public GetMasterReviewAction(OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia) {
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
	}
	
	@Override
	public void run() {
		/*
		 * Submits the review changes of the current document, retrieves the master review
		 * and opens <root_directory>/merge/<original_filename>_merge_review.xml.
		 */
		if(obvivia != null){
			try {				
				WSEditor currentEditor = extension.getCurrentEditor();
				
				if (currentEditor != null) {
					// Marking the editor modified makes save() write even an unchanged document,
					// so the disk copy is current before it is submitted.
					currentEditor.setModified(true);
					currentEditor.save();
					
					int iReviewID = extension.getReviewID(currentEditor);
					int iReviewerID = extension.getReviewerID(currentEditor);
						
					Component glassPane = extension.getRootGlassPane();
					
					COMVariant dout_inputxml = new COMVariant("");
					COMVariant dout_reviewxml = new COMVariant("");
					String sTempPath = "";
					int iWasSuccessful = 0;
					
					boolean firstCheck = obvivia.CheckDBConnection();
					
					try {
						if (glassPane != null) {
							glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							glassPane.setVisible(true);
						}
						
							// Plus signs are escaped as %2B before decoding, because URLDecoder
							// turns a bare "+" into a space. The substring(6) drops the
							// six-character "file:/" prefix, so "file:/C:/p/rev/a_r_1.xml" becomes
							// "C:/p/rev/a_r_1.xml".
							String urlCurrentDocument = URLDecoder.decode(currentEditor.getEditorLocation().toExternalForm().replace("+", "%2B"), "UTF-8");
							urlCurrentDocument = urlCurrentDocument.substring(6);
							COMVariant cvEditor = new COMVariant(urlCurrentDocument);
							iWasSuccessful = obvivia.SubmitReviewChanges(iReviewerID, cvEditor, dout_inputxml);
							// Both calls share dout_inputxml. Only this second return value
							// decides below whether the merge file is opened.
							iWasSuccessful = obvivia.GetMasterReview(iReviewID, dout_reviewxml, dout_inputxml);
						
					} catch (UnsupportedEncodingException ex1) {
						ex1.printStackTrace();
					} finally {
						if (glassPane != null) {
							glassPane.setCursor(Cursor.getDefaultCursor());
							glassPane.setVisible(false);
						}
					}
					
					if (iWasSuccessful == 1 )
					{
						try {	
							
							String urlCurrentDocument = URLDecoder.decode(currentEditor.getEditorLocation().toExternalForm().replace("+", "%2B"), "UTF-8");
														
							// Worked example: "file:/C:/p/rev/a_r_1.xml" gives sDirectory
							// "file:/C:/p/rev", root "file:/C:/p", and a name cut between the last
							// slash and the last underscore, "a_r". The name needs two underscores
							// after the last slash, or a substring call throws.
							int iWhereUnderscore = urlCurrentDocument.lastIndexOf("_");
							int iWhereSlash = urlCurrentDocument.lastIndexOf("/");
							String sDirectory = urlCurrentDocument.substring(0, iWhereSlash); 		//get the directory
							String sRootDirectory = sDirectory.substring(0, sDirectory.lastIndexOf("/")); //get the directory root
							String sFilename = urlCurrentDocument.substring(iWhereSlash + 1, iWhereUnderscore); //get the filename
							
							// chop the final _review
							int iTempStripReview = sFilename.lastIndexOf("_");
							// Cutting at the remaining underscore turns "a_r" into "a", so the
							// final path is "file:/C:/p/merge/a_merge_review.xml".
							sFilename = sFilename.substring(0, iTempStripReview);
							sFilename = sFilename + "_merge_review.xml"; 
							
							String sCompletePath =  sRootDirectory + "/merge/" + sFilename;
							URL textFileURL = new URL(sCompletePath);
							// open the merged review
							plugin.open(textFileURL);
						} catch (UnsupportedEncodingException ex1) {
							ex1.printStackTrace();
						}
						
					}
								
					// Refreshes the menus only if the connection went from down to up during this
					// action.
					if (!firstCheck && obvivia.CheckDBConnection()) {
						// must have authenticated, so update the menu items
						extension.updateVUIMenuItemsOnly();
					}	
				}
			} catch (COMException e) {
				e.printStackTrace();
				// COMException comes from the vui calls. A MalformedURLException from the merge
				// path is only printed and shows no message.
				plugin.showErrorMessage("Could not get the master review: " + e.getMessage());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

}
