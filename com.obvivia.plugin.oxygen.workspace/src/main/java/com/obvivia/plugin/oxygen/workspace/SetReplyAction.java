package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * SwingWorker that sends one reply to a comment to Obvivia, wrapped in a user_review_comments
 * document.
 */
public class SetReplyAction extends SwingWorker<Void, Void> {
	private final SetReplyActionRunnable setReplyActionRunnable = new SetReplyActionRunnable();
	private
		OxygenWorkspaceAccessPluginExtension extension = null;
	/**
	 * Static field shared by every instance. Each constructor overwrites it with its own
	 * workspace.
	 */
	private static StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;
	
	
	// comment text sent from oxyReply dialog
	private String sCommentReply = null;
	private String sCommentId = null;
	
	boolean rewriteFlag = false;
	/**
	 * Static flag shared by every instance. It is reset to true at the start of each run.
	 */
	private static boolean buildSuccessful = true;
	
	public SetReplyAction(final OxygenWorkspaceAccessPluginExtension extension, 
								  final StandalonePluginWorkspace plugin,
								  final vui obvivia,
								  final String sCommentId,
								  final String sCommentReply){
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
		this.sCommentId = sCommentId;
		this.sCommentReply = sCommentReply;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		setReplyActionRunnable.run();
		return null;
	}

	// escapes a value for use inside a double quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A runnable that submits a comment reply to Obvivia
	 */
	private class SetReplyActionRunnable implements Runnable{
		
		@Override
		public void run() {

			buildSuccessful = true;
			// disable comment dialog buttons
			extension.disableButtons();
			boolean shareSuccessful = true;
			
			if (obvivia!=null) { // if there is a Obvivia connection
				int i = 0;
				String originalXml = new String();
				String replacement = new String();

				WSEditor currentEditor = extension.getCurrentEditor();
				try {
					if (currentEditor != null) {
						// save the current document
						currentEditor.save();
						// if there is no document controller no reply is sent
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

							// submit the reply if a buildSuccess exception has not occurred thus far
							if (buildSuccessful && shareSuccessful){
								try {
									Component glassPane = null;
									// get the glass pane which is the part of the screen that
									// will be covered while the Wait cursor is being displayed
									glassPane = extension.getRootGlassPane();
									String xml = new String();
									
									// build the string to be returned to Obvivia
									xml = "<user_review_comments reviewer_id=\"" + revIDStr +"\" review_id=\"" +reviewIDStr+"\"><review_replies><reply comment_id=\""+escapeXmlAttribute(sCommentId)+"\" text=\""+escapeXmlAttribute(sCommentReply)+"\"/> </review_replies></user_review_comments>";
									COMVariant trishaS = new COMVariant("");
									// must set the cursor while user is waiting for the operation to finish
									glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									glassPane.setVisible(true);
									if(buildSuccessful == true){
										try {
											if (glassPane != null) {
												glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
												glassPane.setVisible(true);
												if(buildSuccessful){
													// Obvivia returns 1 on success
													if (obvivia.SetReviewComments(xml,trishaS) != 1) {
														buildSuccessful = false;
														plugin.showErrorMessage("Unable to submit your reply to Obvivia!");
													}
												}
											}
										} catch (Exception e) {
											extension.enableButtons();
											buildSuccessful = false;
											plugin.showErrorMessage("Unable to submit your reply to Obvivia: " + e.toString());

										} finally {
											
											// hide the wait cursor
											if (glassPane != null) {
												// Runs in finally so the cursor is reset even when
												// SetReviewComments throws.
												glassPane.setCursor(Cursor.getDefaultCursor());
												glassPane.setVisible(false);
												
											}
										}
									
									}
								} catch (Exception e) {
									buildSuccessful = false;
									extension.enableButtons();
								}
							} 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					plugin.showErrorMessage("Unable to submit your reply to Obvivia: " + e.toString());
					buildSuccessful = false;
					extension.enableButtons();
				}

			} 
			// The comment dialog buttons are re-enabled once the run reaches its end.
			extension.enableButtons();
			
		}
		
	}
}
