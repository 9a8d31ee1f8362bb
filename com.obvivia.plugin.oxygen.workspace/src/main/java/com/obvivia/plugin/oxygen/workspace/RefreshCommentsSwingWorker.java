package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Runs a comment refresh as a SwingWorker. Nothing happens unless a Obvivia connection was passed
 * in.
 */
public class RefreshCommentsSwingWorker extends SwingWorker<Void, Void> {
	private final RefreshCommentsRunnable refreshCommentsRunnable = new RefreshCommentsRunnable();
	private
		OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	boolean doShare = false;
	private vui obvivia = null;
	boolean rewriteFlag = false;
	
	public RefreshCommentsSwingWorker(final OxygenWorkspaceAccessPluginExtension extension, 
									  final StandalonePluginWorkspace plugin,
									  final vui obvivia,
									  final boolean doShare){
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
		this.doShare = doShare;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		// Runs on the worker thread, not the event dispatch thread, so the invokeAndWait calls in
		// the insert loop can block here.
		refreshCommentsRunnable.run();
		return null;
	}
	/**
	 * A runnable that will update the document with the XML
	 */
	private class RefreshCommentsRunnable implements Runnable{
		
		/**
		 * Writes the comments into the document in memory using the DocumentController
		 */
		@Override
		public void run() {
			
			if (obvivia!=null) { // if there is a Obvivia connection
				boolean succeeded = true;
				boolean proceed = true;
				int i;
				String originalXml = new String();
				String replacement = new String();

				WSEditor currentEditor = extension.getCurrentEditor();
				WSAuthorEditorPage authorPage = null;
				AuthorDocumentController docController = null;
				try {
					if (currentEditor != null) {
						// save the current document
						currentEditor.save();
						authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
						docController = extension.getDocumentController(currentEditor);
						
						// get the reviewer id
						int revID = extension.getReviewerID(currentEditor);
						// -1 is the value the extension gives when the reviewer id is absent from
						// the document.
						if (revID == -1) { // if reviewer id not found stop process here
							JOptionPane.showMessageDialog(null, "Unable to Refresh Your Comments to Obvivia -- The Obvivia Reviewer ID (reviewer) could not be located in the Obvivia Review Processing Instruction (ObviviaReviewInfo)!"); 
							return;
						}
						// get the review id
						int reviewID = extension.getReviewID(currentEditor);
						if (reviewID == -1) { // if review id not found stop process here
							JOptionPane.showMessageDialog(null, "Unable to Refresh Your Comments to Obvivia -- The Obvivia Review ID (reviewer) could not be located in the Obvivia Review Processing Instruction (ObviviaReviewInfo)!"); 
							return;
						}
						
						// try logging in to Obvivia
			        	obvivia.LogInToObvivia(reviewID);
			        	// get the review authors first and last name
			        	String authorName = extension.getReviewAuthor(currentEditor);
			        	// get the review mode (final or draft)
			        	String revMode = extension.getReviewMode(currentEditor);
			        	// share comments first
			        	if (doShare){
			        		// Starts at 0, so if no frame is visible the first frame owns the wait
			        		// dialog.
			        		int frameIndex = 0;
			        		Frame[] frames = JFrame.getFrames();
			        		// use the last visible frame as the owner of the wait dialog
			        		for (int i2 = 0; i2 < frames.length; i2++){
			        			if (frames[i2].isVisible()){
			        				frameIndex = i2;
			        			}
			        		}
			        		Frame frame = frames[frameIndex];
			        		ShareCommentsSwingWorker shareSwingWorker = new ShareCommentsSwingWorker(extension, plugin, obvivia);
			        		// create a wait dialog before executing the worker thread
			        		final WaitDialog waitDialog = new WaitDialog(frames[frameIndex], "Sharing Comments");
			        		// The listener is added before execute() so the switch to DONE is
			        		// always seen and the dialog gets hidden.
			        		shareSwingWorker.addPropertyChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(PropertyChangeEvent evt) {
									// hide the wait dialog once sharing is done
									if (evt.getPropertyName().equals("state")) {
										
										if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
											
											waitDialog.setVisible(false);
										}
									}
								}
			        		});
			        		// The dialog is shown on the event dispatch thread ahead of the DONE
			        		// event, and the listener hides it when the share worker reaches DONE.
			        		SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									waitDialog.setVisible(true);
								}
			        		});
			        		// run Share 
			        		shareSwingWorker.execute();
			        		// wait for sharing to finish before refreshing
			        		try {
			        			shareSwingWorker.get();
			        		} catch (ExecutionException ee) {
			        			// a failed share does not stop the refresh
			        		}
			        	}
			        	Component glassPane = extension.getRootGlassPane();
						// must set the cursor while user is waiting for the operation to finish
						if (proceed && succeeded) {
							try {
								glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								glassPane.setVisible(true);
								COMVariant trishaS = new COMVariant("");
								boolean trishaTest = false;
								try {
									// get comments, remove comments, import each comment
									if (glassPane != null) {
										glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										glassPane.setVisible(true);
										// get the document xml
										String currentAuthorName = extension.getReviewAuthor(currentEditor);
										CommentHandler cHandler = new CommentHandler(extension);
										// keep the cleared document for restoring on failure
										originalXml = cHandler.domParser(currentAuthorName, 2);
										// send the xml structure and receive the comments sorted in a list datatype
										String reviewComments = new String();
										// make the call to obvivia to get the review comments
										List<String> parsedComments = new ArrayList<>();
										reviewComments = obvivia.GetReviewComments(reviewID);
										// Only comments matching this reviewer id, passed as a
										// decimal string, are kept.
										parsedComments = cHandler.collectReviewerComments(reviewComments, Integer.toString(revID));
										// now replace the document with a version that only has the owner prompts in place
										replacement = cHandler.domParser(currentAuthorName, 1);
										// Reloading replaces the editor content, so the editor is
										// fetched again before it is used.
										currentEditor.reloadContent(new StringReader(replacement));
 
								        currentEditor = extension.getCurrentEditor();
								        // Spins on this worker thread with no delay or timeout
								        // until the extension reports an editor again.
								        while(currentEditor == null){ // wait until the reloaded editor is available
								        	currentEditor = extension.getCurrentEditor();
								        }
								        
								    	currentEditor.save();
								    	
								        authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
								        authorPage.setEditable(true);
								        Object authorAccess = null;
								        	 
								        int offset = 0;
								        int increment = 0;
		
								        // remember whether tracking was on so it can be switched back on
								        boolean wasTracking = authorPage.getReviewController().isTrackingChanges();
								        // sort the comments based on where they were found in the document
								        Collections.sort(parsedComments);
								        // loop through collected comments
								        for (i = 0; i < parsedComments.size(); i++){
								        	String inserter = parsedComments.get(i);

								        	// increment grows by one each pass, just like i, so
								        	// the base offset moves by 2 per comment already
								        	// inserted. For example, with i = 2 and increment = 2,
								        	// a base offset of 40 becomes 44.
								        	offset = cHandler.getReviewCommentOffset(inserter)+i+increment;

							        		// turn off track changes if they are turned on
							        		if (authorPage.getReviewController().isTrackingChanges()){
							        			    // The toggle runs only when tracking is on, so the
							        			    // inserted comments are not recorded as tracked
							        			    // changes.
							        			    authorPage.getReviewController().toggleTrackChanges();
							        		}
							        		
							        		// Import comment into the xml
				        					InsertXMLFragmentOnAWTThread runner = new
				        							InsertXMLFragmentOnAWTThread(docController, authorPage, offset, inserter, plugin);
				        					increment += 1;
			        						// invokeAndWait runs the insert on the AWT thread and
			        						// waits for it, so each insert finishes before the
			        						// next offset is used.
			        						SwingUtilities.invokeAndWait(runner);
								        }
								        // turn track changes back on if they were on before
								        if (wasTracking && !authorPage.getReviewController().isTrackingChanges()){
								        	authorPage.getReviewController().toggleTrackChanges();
								        }
								        currentEditor.save();
								        // as a last step, set the review info processing instruction
										replacement = cHandler.insertStarts(cHandler.convertNodesToPi(), authorName, revMode, reviewID, revID);
										
										currentEditor.reloadContent(new StringReader(replacement));
								        currentEditor = extension.getCurrentEditor();
								        while(currentEditor == null){ // wait until the reloaded editor is available
								        	currentEditor = extension.getCurrentEditor();
								        }
								        currentEditor.save();
								        }
								} catch (Exception e) {
									e.printStackTrace();
									// once the document was replaced, restore it from originalXML below
									if (replacement.length() > 0 && originalXml.length() > 0) {
										succeeded = false;
									}
								}
								if (trishaTest){
									authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
						    	    authorPage.setEditable(false);
									// display the XML returned by Obvivia
									plugin.showConfirmDialog("XML Returned",
										                     "Obvivia returned the following XML:  " + trishaS.asString(),
										                     new String[]{"Yes"},
										                     new int[]{javax.swing.JOptionPane.OK_OPTION});
								}
							} catch (Exception te) {
							} 
							// hide the wait cursor
							if (glassPane != null) {
								glassPane.setCursor(Cursor.getDefaultCursor());
								glassPane.setVisible(false);
							}
						}
						
						authorPage.setCaretPosition(0); // go to the beginning of the document
					}
				}catch (Exception e) {
						e.printStackTrace();
				}
				if (succeeded == false){
	 			   // restore the old document
	 			   plugin.showErrorMessage("Comment Refresh Failed - Restoring document");
				   currentEditor.reloadContent(new StringReader(originalXml));
				   currentEditor = extension.getCurrentEditor();
					while (currentEditor == null){ // wait until the reloaded editor is available
			        	currentEditor = extension.getCurrentEditor();
					}
					currentEditor.save();
				}
				// Whatever the outcome, the current page, if any, ends up read-only.
				if (extension.getCurrentEditor() != null) {
					authorPage = (WSAuthorEditorPage) extension.getCurrentEditor().getCurrentPage();
					authorPage.setEditable(false);
				}
			}
		}

	}
}
