/*
 * Ends the review of the document in the current editor. It needs a document controller and a
 * reviewer ID other than -1. It saves the document, blocks the workspace through the glass pane,
 * runs a ShareCommentsSwingWorker behind a wait dialog, then calls CompleteReview. When the result
 * is 1 it reports success, makes the editor read-only and deletes the document's local file.
 * Exceptions are caught at the outer level and only printed.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class CompleteReviewAction implements Runnable
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public CompleteReviewAction(OxygenWorkspaceAccessPluginExtension ext, StandalonePluginWorkspace sta, vui vi) 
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

				if( ed != null )
				{
					AuthorDocumentController documentController = extension.getDocumentController(ed);
	
					if(documentController == null)
					{
						return;
					}
	
					URL url = ed.getEditorLocation();
					String location = url.toExternalForm();
	
					// A value of -1 means the reviewer ID was not found and selects the error
					// message in the else branch.
					int revID = extension.getReviewerID(ed);
	
					if( revID != -1)
					{
						// Ensure that the document is saved before Complete Review
						ed.setModified(true);
						ed.save();
	
						int rc = 0;
	
						COMVariant ptmp = new COMVariant("");
	
		                Component glassPane = extension.getRootGlassPane(); // To block Oxygen UI

						try
						{
		                    // ************** To include blocking the UI ***********************
		                    if(null != glassPane)
		                    {
		                        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		                        glassPane.setVisible(true);
		                    }
		                    // Uses the visible frame with the highest index in getFrames as the
		                    // wait dialog's owner; if no frame is visible the index stays 0. With
		                    // frames [hidden, visible, visible], index 2 is chosen.
		                    int activeFrameIdx = 0;
		                    Frame[] frames = JFrame.getFrames();
	
		                    for (int i = 0; i < frames.length; i++)
		                    {
		                    	Frame frame = frames[i];
		                    	boolean isVisible = frame.isVisible();
		                    	if (isVisible)
		                    		activeFrameIdx = i;
		                    }
	
		                    ShareCommentsSwingWorker worker = new ShareCommentsSwingWorker(extension, plugin, obvivia);
		                    final WaitDialog waitDialog = new WaitDialog(frames[activeFrameIdx], "Sharing Comments");
		                    worker.addPropertyChangeListener(
		                        new PropertyChangeListener()
		                        {
		                            public void propertyChange(PropertyChangeEvent evt)
		                            {
		                                // Hides the wait dialog once the worker reaches DONE,
		                                // whether it finished normally or with an exception.
		                                if("state".equals(evt.getPropertyName()) && (SwingWorker.StateValue.DONE == evt.getNewValue()))
		                                    waitDialog.setVisible(false);
		                            }
		                        }
		                    );
		                    worker.execute();
		                    waitDialog.setVisible(true);

		                    rc = obvivia.CompleteReview(revID, ptmp);

		                }
		                finally
		                {
		                    // ************** To include blocking the UI ***********************
		                    if(null != glassPane)
		                    {
		                        // Runs in the finally block, so the cursor and glass pane are
		                        // restored even when sharing or CompleteReview throws.
		                        glassPane.setCursor(Cursor.getDefaultCursor());
		                        glassPane.setVisible(false);
		                    }
	
		                }
	
						// Only a return code of 1 counts as success. Any other value skips the
						// message, the read-only switch and the file deletion, and shows nothing
						// to the user.
						if ((rc == 1) && (rc == 1))
						{
							plugin.showInformationMessage("Your review has been successfully ended!");
							
							WSEditor endedEditor = extension.getCurrentEditor();
							
							// the ended document's location, read while its editor is open
							String edUrl = endedEditor.getEditorLocation().toExternalForm();
							
							//set the editing state of the ended document to read-only; this closes its editor
							extension.setReadOnly(endedEditor);
							
							// delete the local copy of the ended document
							String file;
							try {
								// Plus signs are escaped first because URLDecoder turns + into a
								// space, and then the first six characters, "file:/", are cut. For
								// example, "file:/C:/docs/a+b%20c.xml" becomes
								// "file:/C:/docs/a%2Bb%20c.xml", decodes to "file:/C:/docs/a+b
								// c.xml" and yields "C:/docs/a+b c.xml".
								file = URLDecoder.decode(edUrl.replace("+", "%2B"), "UTF-8");
								file = file.substring(6);
								try{
									File lFile = new File(file);
									// delete returns false instead of throwing when the file
									// cannot be removed, and that result is ignored, so a failed
									// deletion goes unreported.
									lFile.delete();
								}catch(Exception e){}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
						}
					}
					else
					{
						String msg = "Obvivia was Unable to End Your Review -- The Obvivia Reviewer ID (reviewer) could not be located in the Obvivia Review Processing Instruction (ObviviaReviewInfo)!";
						JOptionPane.showMessageDialog(null, msg);
					}
				}
			 } catch (Exception e)
			 {
				e.printStackTrace();
			 }
		 }
	}
}
