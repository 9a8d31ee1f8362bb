/*
 * Ends the review of the current editor's document on a SwingWorker background thread, following
 * the same save, comment-status, SetAcceptRejectComments and EndReview sequence. doInBackground
 * runs the private EndReviewRunnable, which reads the worker's fields. Busy feedback goes through
 * showBusy, which posts cursor and glass-pane changes to the event dispatch thread. Here
 * isSuccessful turns false only on a bad SetAcceptRejectComments status, and a failed EndReview
 * shows the generic error rather than the returned message. The extension's buttons are disabled
 * at the start of each run and re-enabled in the exception handler.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class EndReviewSwingWorker extends SwingWorker <Void, Void> {

	
    /**
     * Created with the worker; its run executes on the worker thread when doInBackground is
     * called.
     */
    private final EndReviewRunnable endReviewRunnable = new EndReviewRunnable();    
	private OxygenWorkspaceAccessPluginExtension extension = null;
	/**
	 * Static, so each new worker replaces the workspace that every instance uses, including one
	 * still running.
	 */
	private static StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;
    boolean rewriteFlag = false;
    
    /**
     * Static and reset to true at the start of every run, so all workers share one flag.
     */
    private static boolean buildSuccessful = true;
	
	
	public EndReviewSwingWorker (OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia )
	{
		this.extension = extension;
		EndReviewSwingWorker.plugin = plugin;
		this.obvivia = obvivia;
	}
	

	@Override
	protected Void doInBackground() throws Exception {
		// Runs synchronously and returns the null that Void requires; exceptions raised inside
		// run's try block are caught there and do not reach the SwingWorker result.
		endReviewRunnable.run();
		return null;
	}

	/**
	 * Callers run off the event dispatch thread, so the change is queued with invokeLater and
	 * applied later; invokeLater keeps order, so a show queued before a hide is applied first.
	 */
	private static void showBusy(final Component gp, final boolean busy) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// busy true sets the wait cursor and shows the pane; false restores the default
				// cursor and hides it.
				gp.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
				gp.setVisible(busy);
			}
		});
	}
	
    private class EndReviewRunnable implements Runnable {

		@Override
		public void run() {
        	buildSuccessful = true;
        	// Runs before the obvivia, editor and controller checks, so it also happens when those
        	// checks end the work early.
        	extension.disableButtons();
            if (obvivia != null) 
            {
                try {
                    WSEditor currentEditor = extension.getCurrentEditor();
                    if(currentEditor != null ) {
                        if(extension.getDocumentController(currentEditor) != null) {
                        	
                        	// Starts true and is cleared only by a status other than 1 from
                        	// SetAcceptRejectComments.
                        	boolean isSuccessful = true;
                        	
                        	//Get the review file name
                            String urlString = currentEditor.getEditorLocation().toExternalForm();
                            
                            // get review id from the current editor
                            int contentId = extension.getReviewID( currentEditor );
                            // -1 is the missing-id value and leads to the message in the else
                            // branch.
                            if ( contentId != -1 )
                            {
                            	// Save highlighted (workspace) xml
                                currentEditor.setModified(true);
                                // Marked modified and saved so the file passed to EndReview holds
                                // the editor content.
                                currentEditor.save();                            

                            	// Build the accept/reject status xml of the comments
                                CommentHandler theHandler = new CommentHandler(extension);
                                // Built for this review id before the shared XML is read on the
                                // next line.
                                theHandler.buildCommentStatusForObvivia(contentId);
                                String theXml = theHandler.getShareCommentXML();

                                // get xml content path for passing into obvivia
                                // a plus sign in the URL is a plus, not an escaped space
                                String workingDocName = URLDecoder.decode(urlString.replace("+", "%2B"), "UTF-8");
                                // "file:/C:/My%20Docs/a+b.xml" turns into "C:/My Docs/a+b.xml",
                                // because "+" is escaped as "%2B" before decoding and the first
                                // six characters are then cut.
                                workingDocName = workingDocName.substring(6); // skip over "file:/"
                                
                                // Null is allowed, and each showBusy call is guarded.
                                Component gp = extension.getRootGlassPane();
                                // Receives message text from both remote calls.
                                COMVariant sMsg = new COMVariant("");
                                COMVariant xmlPath = new COMVariant(workingDocName);
                            	if(isSuccessful) {
                            		int rtnStatus;
                                    try {

                                        // turn on busy cursor and glass pane
                                        if (gp != null) {
                                            // The hide in the finally block is queued after this
                                            // show even if the call throws.
                                            showBusy(gp, true);
                                        }

                                        // Call Obvivia
                                        rtnStatus = obvivia.SetAcceptRejectComments(theXml, sMsg);

                                    } finally {
                                        if (gp != null) {
                                            showBusy(gp, false);
                                        }
                                    }
                                    // Only status 1 lets EndReview run.
                                    if (rtnStatus != 1) {
                                        plugin.showErrorMessage("This review could not be ended. Please contact your system administrator.");
                                        isSuccessful = false;
                                    }
                            	}                            

                            	if(isSuccessful) {
                            		// Now call the end review function
                                    boolean endOfReview = true;
                                    int rtnStatus;
                                    try {

                                        // turn on busy cursor and glass pane
                                        if (gp != null) {
                                            showBusy(gp, true);
                                        }
                                        
                                        // Runs on the worker thread with endOfReview true and the
                                        // path wrapped in a COMVariant.
                                        rtnStatus = obvivia.EndReview(contentId, xmlPath, endOfReview, sMsg);
                                    } finally {
                                        if (gp != null) {
                                            showBusy(gp, false);
                                        }
                                    }
                                	if(rtnStatus != 1) 
                                	{
                                		// Returning skips cleanup; the finally block has already
                                		// queued the hide.
                                		plugin.showErrorMessage("This review could not be ended. Please contact your system administrator.");
                                		return;
                                	}
                                	if(rtnStatus == 1) {
                                        // pop-up a modal informational dialog
                                        plugin.showInformationMessage("This editorial review has been successfully ended!");
                                        
                                        // The current editor is fetched again, and cleanup is
                                        // skipped if none is open.
                                        WSEditor documentEditor = extension.getCurrentEditor();
                                        if(documentEditor != null){
                                        	try {
                                                // save, close and delete the flattened version of the xml
                                        		documentEditor.save();
                                        		// The location below comes from the same editor
                                        		// object after closing, so it names the file just
                                        		// saved.
                                        		documentEditor.close(true);
                                            
                                        		// get file name of the workspace xml (flattened copy)
                                            String workspaceDocUrl = documentEditor.getEditorLocation().toExternalForm();
                                            try {
                                                workspaceDocUrl = URLDecoder.decode(workspaceDocUrl.replace("+", "%2B"), "UTF-8");
                                                String fname = workspaceDocUrl.substring(6); // skip over "file:/"
                                                File tmpFile = new File(fname);
                                                // now remove the temporary highlighted file
                                                try {
                                                    // Any exception from delete is discarded, while
                                                    // decoding errors are only printed.
                                                    tmpFile.delete();
                                                } catch (Exception e) {
                                                    // discard exception -- the file was already closed
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                  }
                                	}
                            	}
                            }
                            // Review_Id could not be obtained!
                            else
                            {
                                // Shown with a null parent through JOptionPane rather than the
                                // workspace message methods.
                                JOptionPane.showMessageDialog(null, "Unable to End Review -- The Review ID (review_id) could not be located in the Obvivia Review Processing Instruction (ObviviaReviewInfo)!");
                            }
                        }
                    }
                } catch (Exception e) {
                	// Any exception in the try block prints its trace, shows the generic error and
                	// re-enables the extension's buttons.
                	e.printStackTrace();
                	plugin.showErrorMessage("This review could not be ended. Please contact your system administrator.");
                	extension.enableButtons();
                }	// end catch
            }  //end if obvivia    		
		}
    }

}
