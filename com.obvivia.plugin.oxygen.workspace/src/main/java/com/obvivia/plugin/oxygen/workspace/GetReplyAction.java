/*
 * Fetches the reply text for one comment as a SwingWorker. doInBackground runs the inner runnable
 * on the worker thread. That runnable disables the extension's buttons, saves the current editor
 * and, if the editor has a document controller, asks the vui object for the replies of the numeric
 * comment id. It stores the result in sReplyText for callers to read after completion. A failure
 * in the reply call is kept in replyError and rethrown from doInBackground, so it surfaces through
 * SwingWorker.get(). Failures elsewhere only clear buildSuccessful.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingWorker;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class GetReplyAction extends SwingWorker<Void, Void> {

	/*
	 * Member Variables
	 */
	private final GetReplyActionRunnable getReplyActionRunnable = new GetReplyActionRunnable();
	private OxygenWorkspaceAccessPluginExtension extension = null;
	/**
	 * Static, so each new instance replaces the workspace reference seen by all instances.
	 */
	private static StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;
	private String sCommentID = null;
	boolean rewriteFlag = false;
	/**
	 * Static and shared across instances, and reset to true at the start of every run.
	 */
	private static boolean buildSuccessful = true;
	
	/*
	 * The error raised while retrieving the replies, if any.
	 */
	private Exception replyError = null;
	
	/*
	 * The reply text retrieved from the COM Object.
	 */
	private String sReplyText = null;
	/**
	 * @return the sReplyText
	 */
	public String getsReplyText() {
		// Null until a GetReplies call has succeeded.
		return sReplyText;
	}

	/**
	 * @param sReplyText the sReplyText to set
	 */
	public void setsReplyText(String sReplyText) {
		this.sReplyText = sReplyText;
	}

	/*
	 * ######################################
	 * Constructors.
	 * ######################################
	 */
	public GetReplyAction(OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia, String sCommentID) {
		this.extension = extension;
		GetReplyAction.plugin = plugin;
		this.obvivia = obvivia;
		this.sCommentID = sCommentID;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		getReplyActionRunnable.run();
		if (replyError != null) {
			// Rethrowing here makes the worker finish exceptionally, so get() reports the stored
			// reply failure.
			throw replyError;
		}
		return null;
	}
	
	private class GetReplyActionRunnable implements Runnable {
		@Override
		public void run() {
		
			buildSuccessful = true;
			extension.disableButtons();
			WSEditor currentEditor = extension.getCurrentEditor();
			boolean bCleared = true;
			try {
		
				if (currentEditor != null) {
					// The document is saved before the replies are requested.
					currentEditor.save();
					
					//check the document controller
					if (extension.getDocumentController(currentEditor) != null && buildSuccessful && bCleared) {
						try {

							Component glassPane = extension.getRootGlassPane();
							
							String xmlURL = new String();

							COMVariant dout_inputxml = new COMVariant("");
							
							if (glassPane != null) {
								glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								glassPane.setVisible(true);
							}
							
							try {
								if (buildSuccessful) {

									if (glassPane != null) {
										glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										glassPane.setVisible(true);
									}

										if (buildSuccessful) 
										{	
											// Retrieve the replies for the comment
											int iCommentID = Integer.parseInt(sCommentID);	
											// parseInt throws NumberFormatException for a null or
											// non-numeric id. That is caught below and stored like
											// a COM failure, leaving sReplyText unchanged.
											String pstrReplyXML = obvivia.GetReplies(iCommentID);
											setsReplyText(pstrReplyXML);
										}
								}		
							} catch (Exception e) {
								e.printStackTrace();
								// Only failures inside this block reach replyError. A failing save
								// or controller lookup only clears buildSuccessful, and
								// doInBackground still returns normally.
								replyError = e;
								buildSuccessful = false;
							} finally {
								if (glassPane != null) {
									glassPane.setCursor(Cursor.getDefaultCursor());
									glassPane.setVisible(false);
								}
							}
							
			
						} catch (Exception e1) {
							buildSuccessful = false;
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				buildSuccessful = false;
			}
			// Reached after every caught exception, so the buttons come back even when the lookup
			// fails.
			extension.enableButtons();
		}
	}
}
