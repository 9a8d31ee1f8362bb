package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.io.StringReader;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * SwingWorker that strips the current reviewer's comments from the document, builds the share XML
 * from them and sends it to Obvivia.
 */
public class ShareCommentsSwingWorker extends SwingWorker<Void, Void> {
	private final ShareCommentsRunnable shareCommentsRunnable = new ShareCommentsRunnable();
	private
		OxygenWorkspaceAccessPluginExtension extension = null;
	/**
	 * Static field shared by every instance. Each constructor overwrites it with its own
	 * workspace.
	 */
	private static StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;
	boolean rewriteFlag = false;
	
	/**
	 * Static flag shared by every instance. It is reset at the start of each run and holds the
	 * outcome of the last share.
	 */
	private static boolean buildSuccessful = true;
	
	public ShareCommentsSwingWorker(final OxygenWorkspaceAccessPluginExtension extension, 
								  final StandalonePluginWorkspace plugin,
								  final vui obvivia){
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		shareCommentsRunnable.run();
		return null;
	}
	/**
	 * Shares the comments of the current document with Obvivia
	 */
	private class ShareCommentsRunnable implements Runnable{
		
		
		@Override
		public void run() {

			buildSuccessful = true;
			// disable comment dialog buttons
			extension.disableButtons();
			boolean shareSuccessful = true;
			
			if (obvivia!=null) { // if there is a Obvivia connection
				int shareCommentsSuccessful = 0;
				String originalXml = new String();
				String replacement = new String();

				WSEditor currentEditor = extension.getCurrentEditor();
				try {
					if (currentEditor != null) {
						// save the current document
						currentEditor.save();
						// if there is no document controller no sharing will occur
						if (extension.getDocumentController(currentEditor)!=null){
							
							int revID = extension.getReviewerID(currentEditor);
							// get the review id
							int reviewID = extension.getReviewID(currentEditor);
							// convert to string for passing to xml 
							String revIDStr = Integer.toString(revID);
							// convert to string for passing to xml 
							String reviewIDStr = Integer.toString(reviewID);
							if (revID == -1) { // if reviewer id not found stop process here
								JOptionPane.showMessageDialog(null, "Unable to Submit Your Review Changes to Obvivia -- The Obvivia Reviewer ID (reviewer) could not be located in the Obvivia Review Processing Instruction (ObviviaReviewInfo)!"); 
								extension.enableButtons();
								return;
							}
							
							// get the review authors first and last name
		        		String authorName = extension.getReviewAuthor(currentEditor);
						
		        		CommentHandler cHandler = new CommentHandler(extension);
		        		// get the document with the comments cleared
		        		String cleared = cHandler.domParser(authorName, 2);
			        		
			        		//reloads the document with the cleared comments
			        		if (cleared == null || cleared.isEmpty()){
								plugin.showErrorMessage("SHARE failed: Please try again!");
								shareSuccessful = false;
							}
			        		if (shareSuccessful){
				        		// Reloading replaces the editor content, so the editor is fetched
				        		// again and saved before the next step.
				        		currentEditor.reloadContent(new StringReader(cleared));
					        	
					        	currentEditor = extension.getCurrentEditor();
						        while(currentEditor == null){ // wait until the reloaded editor is available
						        	currentEditor = extension.getCurrentEditor();
						        }
						        currentEditor.save();
						        
					        	// save the list of comments and get the doc without them
				        		try {
					        		String domParserReturnVal = "";
					        		// Mode 0 gives the document without the comments. The handler
					        		// keeps the collected comments for newBuildShareComments.
					        		domParserReturnVal = cHandler.domParser(authorName, 0);
					        		if (domParserReturnVal.isEmpty() || domParserReturnVal == null){
										plugin.showErrorMessage("SHARE failed: Please try again!");
										shareSuccessful = false;
									}
					        		if (shareSuccessful){
						        		currentEditor.reloadContent(new StringReader(domParserReturnVal));
							        	
							        	currentEditor = extension.getCurrentEditor();
								        while(currentEditor == null){ // wait until the reloaded editor is available
								        	currentEditor = extension.getCurrentEditor();
								        }
								        currentEditor.save();
								        cHandler.newBuildShareComments(currentEditor, revIDStr, reviewIDStr);
						    		}
			        	        } catch (Exception e) {
			        	        	plugin.showErrorMessage("Error occurred while building comments to Share: "+e.toString());
			        	        	buildSuccessful = false;
			        	        } finally {
		
				        			// set the document back to the cleared version
				        			StringReader sr = new StringReader(cleared);
			            			if (cleared.isEmpty() || cleared == null){
			            			}
						        	currentEditor.reloadContent(sr);
						        	
						        	currentEditor = extension.getCurrentEditor();
							        while(currentEditor == null){ // wait until the reloaded editor is available
							        	currentEditor = extension.getCurrentEditor();
							        }
							        currentEditor.save();
		            			}
					        } 

							// submit comments if a buildSuccess exception has not occurred thus far
							if (buildSuccessful && shareSuccessful){
								try {
									Component glassPane = null;
									// get the glass pane which is the part of the screen that
									// will be covered while the Wait cursor is being displayed
									glassPane = extension.getRootGlassPane();
									
									// build the string to be returned to Obvivia
									String xml = cHandler.getShareCommentXML();
									COMVariant trishaS = new COMVariant("");
									// The XML must be non-empty and contain the text "comment", or
									// nothing is sent to Obvivia.
									if (xml == null || xml.isEmpty() || !xml.contains("comment")){
										// bail out because we dont want to send the comments to Obvivia
										plugin.showErrorMessage("Problem with sharing comments - bailing out");
										buildSuccessful = false;
									}
									
									// must set the cursor while user is waiting for the operation to finish
									glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									glassPane.setVisible(true);
									if(buildSuccessful == true){
										try {
											if (glassPane != null) {
												glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
												glassPane.setVisible(true);
												if(buildSuccessful){
													// This call's return value decides success below.
													shareCommentsSuccessful = obvivia.SetReviewComments(xml,trishaS);
												} else {
													// Forced to 0 when nothing is sent, which the check
													// below counts as failure.
													shareCommentsSuccessful = 0;
												}
											}
										} catch (Exception e) {
											plugin.showErrorMessage("Error occurred while sharing comments: "+e.toString());
											buildSuccessful = false;
										} finally {
											
											// hide the wait cursor
											if (glassPane != null) {
												glassPane.setCursor(Cursor.getDefaultCursor());
												glassPane.setVisible(false);
												
											}
										}

										// Obvivia returns 1 on success
										if (shareCommentsSuccessful!=1){
											if (buildSuccessful){
												plugin.showErrorMessage("SHARE failed: Please try again!");
											}
											buildSuccessful = false;
										} else if (shareCommentsSuccessful == 1){
											buildSuccessful = true;
										}
									} 
									
								} catch (Exception e) {
									buildSuccessful = false;
								}
							} 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					plugin.showErrorMessage("SHARE failed: "+e.toString());
					buildSuccessful = false;
				}

			} 
			// The comment dialog buttons are re-enabled once the run reaches its end.
			extension.enableButtons();
			
		}
		
	}
}
