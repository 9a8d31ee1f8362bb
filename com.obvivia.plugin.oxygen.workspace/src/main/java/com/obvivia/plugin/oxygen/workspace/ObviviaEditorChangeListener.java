/*
 * Hooks the workspace's editor events so that documents opened on the Author page get
 * comment-handling behaviour chosen by the document's review mode, where a null mode means no
 * review. editorOpened does most of the work. It sets menus, toolbars and options, then registers
 * a comment highlight renderer, callout and popup actions, document filters, and before/after
 * listeners on the built-in add, remove and edit comment actions. Each comment is tied to a
 * processing instruction containing "vasontx", found just before or inside the comment's
 * highlight. The accept/reject, thread, status and report routines read or rewrite that
 * instruction through CommentHandler attribute lookups, and some reload the editor from the string
 * CommentHandler returns. State shared between calls lives in fields: numComments and returnVal
 * pass results from a before-listener to later code, and the plugin keeps a count of open review
 * documents that editorOpened raises and editorAboutToBeClosed lowers.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ro.sync.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.sync.ecss.extensions.api.AuthorAccess;
import ro.sync.ecss.extensions.api.AuthorActionsProvider;
import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.AuthorReviewController;
import ro.sync.ecss.extensions.api.AuthorSchemaManager;
import ro.sync.ecss.extensions.api.callouts.CalloutActionsProvider;
import ro.sync.ecss.extensions.api.component.AuthorComponentFactory;
import ro.sync.ecss.extensions.api.content.TextContentIterator;
import ro.sync.ecss.extensions.api.content.TextContext;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.highlights.ColorHighlightPainter;
import ro.sync.ecss.extensions.api.highlights.HighlightPainter;
import ro.sync.ecss.extensions.api.highlights.PersistentHighlightRenderer;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.ecss.extensions.api.structure.AuthorPopupMenuCustomizer;
import ro.sync.exml.view.graphics.Color;
import ro.sync.exml.workspace.api.PluginWorkspaceProvider;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.sync.exml.workspace.api.standalone.ToolbarComponentsCustomizer;
import ro.sync.exml.workspace.api.standalone.ToolbarInfo;

/**
 * One instance serves a single plugin extension. Nearly every handler asks that plugin for the
 * current editor, page and mode when it runs, so the inner action classes below see the editor
 * that is current at click time, not the one that was open when they were built.
 */
public class ObviviaEditorChangeListener extends WSEditorChangeListener {
	/**
	 * Created and registered only when a document opens in "editing" mode. For every other mode,
	 * the value currently held here is passed to removeClipboardFragmentProcessor; before the
	 * first editing-mode open, that value is null.
	 */
	private ObviviaClipboardFragmentProcessor obviviaClipboardFragmentProcessor = null;
	/**
	 * Holds the last decision of the remove-comment before-listener, which writes this field and
	 * then returns it; isReturnVal exposes the same value to other callers.
	 */
	private boolean returnVal = false;
	/**
	 * Source of the current editor, mode, author, properties, messages and attachment button for
	 * all handlers and inner classes.
	 */
	private OxygenWorkspaceAccessPluginExtension plugin = null;
	private StandalonePluginWorkspace pluginWorkspaceAccess;
	/**
	 * Number of comment highlights recorded by the add-comment before-listener. The after-listener
	 * compares the new highlight count with it; an equal count means no comment was added, so no
	 * instruction is inserted.
	 */
	private int numComments;
	/**
	 * Selection bounds taken when the add-comment action starts, before any word selection; they
	 * are equal when only a caret was placed.
	 */
	private int iGlobalStart;
	private int iGlobalEnd;
	/**
	 * Reply text the discussion dialog returned in the background thread started by doSetThread.
	 * An empty value means no reply is posted.
	 */
	private String sNewReply;
	/**
	 * Text of the most recent comment instruction read by the highlight renderer or doSetThread.
	 * Both overwrite it, so it describes only the last comment processed.
	 */
	private String obviviaPI;

	public boolean isReturnVal() {
		return returnVal;
	}

	public void setReturnVal(boolean returnVal) {
		this.returnVal = returnVal;
	}

	public StandalonePluginWorkspace getPluginWorkspaceAccess() {
		return pluginWorkspaceAccess;
	}

	/**
	 * Only the extension is stored here; pages, controllers and customizations are fetched again
	 * for each event.
	 */
	public ObviviaEditorChangeListener(OxygenWorkspaceAccessPluginExtension extension)
	{
		this.plugin = extension;
	}
	
	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int iNumComments) {
		this.numComments = iNumComments;
	}

	/**
	 * Runs when an editor gains focus. When reviews are switched on and the page is Author, it
	 * reapplies the attachment button, menu bar, options and menu filtering for that editor's
	 * mode. It registers no listeners; those are added in editorOpened.
	 */
	@Override
	public void editorActivated(URL arg0)
	{
		final WSEditor currentEditor = this.plugin.getCurrentEditor();	

		// *First check - if we haven't turned on Reviews then we ignore the rest of this
		if(currentEditor != null && "true".equals(this.plugin.getProps().getReviewValue()))
		{
			// The page ID is checked before the cast to WSAuthorEditorPage further down, because
			// only the Author page has an Author editor page.
			if ("Author".equals(currentEditor.getCurrentPageID())) 
			{
				String sMode = null;
				final ObviviaCustomizations cust = new ObviviaCustomizations(this.plugin);

				// *Get the current editor and if it's not-null go a head
				if (currentEditor != null) 
				{
					// *Get the review mode for this editor
					sMode = this.plugin.getReviewMode(currentEditor);
					if (sMode != null && "Author".equals(currentEditor.getCurrentPageID()))
					{
						customizeAttachment(currentEditor, this.plugin);
						cust.setMenuBarReviewing(sMode);
					}
					else if ("Author".equals(currentEditor.getCurrentPageID()))
					{
						// *Set to Editorial Mode if there is no review mode
						final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
						customizeAttachment(currentEditor,this.plugin);
						cust.setMenuBarEditorial();
						// A document without a review mode is editorial, but while any review-mode
						// document is open (count above zero) its page is made read-only.
						// editorOpened and editorAboutToBeClosed keep that count.
						if(this.plugin.getNumReviewOpened() > 0)
							authorPage.setEditable(false);
					}
					// Runs after either menu-bar choice, so options are reset whichever branch was
					// taken.
					cust.setOptions();

	                // *Make sure we turn off unwanted menus
					this.plugin.updateMenuItems(currentEditor,sMode,(WSAuthorEditorPage) currentEditor.getCurrentPage());
				}
			}
		}
		
		// Here the superclass is notified after the customizations; editorOpened notifies it
		// first.
		super.editorActivated(arg0);
		return;
	}

	/**
	 * Sets up a newly opened document when reviews are on and its page is Author. It reads the
	 * mode, stores it as the plugin's active mode ("none" when absent), and configures menus,
	 * toolbars and options. It then registers the renderer, filters, callout actions, popup
	 * customizers and comment-action listeners that the mode calls for. At the end it turns track
	 * changes off, refreshes comments on a background thread if the plugin has none for this
	 * editor yet, turns track changes on in "editing" mode, and saves.
	 */
	@Override
	public void editorOpened(URL arg0)
	{
		super.editorOpened(arg0);

		final WSEditor currentEditor = this.plugin.getCurrentEditor();
		
		// *First check - if we haven't turned on Reviews then we ignore the rest of this
		if(currentEditor != null && "true".equals(this.plugin.getProps().getReviewValue()))
		{
			// *If we are in Author Mode do our thing
	        if ("Author".equals(currentEditor.getCurrentPageID())) 
	        {
				final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
	            final AuthorAccess ac = authorPage.getAuthorAccess();
	            final AuthorReviewController rc = ac.getReviewController();

				// A local named like its class takes precedence over the type name, so the later
				// calls written as CommentHandler.getAttr go through this instance.
				final CommentHandler CommentHandler = new CommentHandler(this.plugin);

				final AuthorDocumentController controller = authorPage.getDocumentController();
	            AuthorComponentFactory.getInstance();

	            // *Create the customization tools
				final ObviviaCustomizations cust = new ObviviaCustomizations(this.plugin);

				// *Get the Mode and set Review true or false
				String sMode = this.plugin.getReviewMode(currentEditor);		
				// The string "none" marks a document without a review mode in the plugin's
				// active-mode state.
				if(sMode != null)
				{
					this.plugin.setActiveReviewMode(sMode);
				}
				else
				{
					this.plugin.setActiveReviewMode("none");
				}

				// *Setup the menus
				if (sMode != null)
				{
					cust.setMenuBarReviewing(sMode);
				}
				else
				{
					cust.setMenuBarEditorial();
				}
				cust.setOptions();
				
				// *Initialize the Toolbars
				cust.initToolbars(this.plugin);

				// *Initialize options (including content accessibility)
				cust.initOptions(this.plugin);

				// Only "reviewing", "readonly" and "completed" count as open review documents.
				// editorAboutToBeClosed decrements for the same three modes, so the count stays
				// balanced across open and close.
				if (sMode != null && (sMode.equals("reviewing") || sMode.equals("readonly") || sMode.equals("completed"))
						)
				{
					this.plugin.incrementNumReviewOpened();
				}

				// *This will turn on the Feature that applies the custom highlighting to comments
				if (sMode != null && (sMode.equals("reviewing") || sMode.equals("readonly") || sMode.equals("completed") || sMode.equals("editing")))
				{
					// In these four modes comment highlights get a custom painter. The renderer
					// returns a painter only for a comment whose instruction contains "vasontx",
					// has a non-empty comment_id, and whose comment text contains "➨"; every other
					// highlight gets null.
					rc.setReviewRenderer(new PersistentHighlightRenderer()
					{
						@Override
						public String getTooltip(AuthorPersistentHighlight highlight)
						{
							// No tooltip is supplied for any highlight.
							return null;
						}
						
						@Override
						public HighlightPainter getHighlightPainter(AuthorPersistentHighlight highlight) {
							// *Check if it's a comment
							if (highlight.getType() == AuthorPersistentHighlight.PersistentHighlightType.COMMENT)
							{
								int iCommentStart = highlight.getStartOffset();
								AuthorNode node;
								try {
									// *Now get the node and see if it's a PI (node type 5)
									node = controller.getNodeAtOffset(iCommentStart - 1);									
									if (node != null)
									{
							            // If the node just before the highlight start is not type
							            // 5, offsets from the start up to and including the end
							            // offset are probed one at a time until a type-5 node
							            // appears. Example: for a highlight at 40–45 with a
							            // non-type-5 node at 39, offsets 40, 41 and so on up to 45
							            // are tried.
							            if (node.getType() != 5) 
							            {
							            	int iWalk = iCommentStart;
											while (node != null && node.getType() != 5 && iWalk <= highlight.getEndOffset()) 
											{
							                    node = controller.getNodeAtOffset(iWalk);
							                    iWalk++;
											}
										}

							            // *If we have just a Processing Instruction
							            if (node.getType() == 5)
							            {
								            if (node.getTextContent().contains("vasontx"))
								            {
								            	String sAuthor;
												String sCommentID;

										        // *Set our PI and Attribute
												obviviaPI = node.getTextContent();											        
											    // getAttr pulls an attribute's value out of the raw
											    // instruction text by its "name=" prefix; author and
											    // comment_id are the only two used here.
											    sAuthor = CommentHandler.getAttr(obviviaPI, "author=");
											    sCommentID = CommentHandler.getAttr(obviviaPI, "comment_id=");

										        // *If we have nothing it's not for use
									        	if (sCommentID.isEmpty() || sCommentID == null) {return null;}
									        	
									        	// *If not a discussion return null
									        	try{
										        	// The colour comes from the reviewer's automatic
										        	// colour for the comment's author. The painter is
										        	// built with that colour at alpha 80, then given a
										        	// background at alpha 40 and an underline, so
										        	// discussion comments look different from plain
										        	// ones.
										        	if(highlight.getClonedProperties().get("comment").contains("➨")) {
									        			Color autoRColor = rc.getReviewerAutoColor(sAuthor);
									        			Color bgColor = new Color(autoRColor.getRed(), autoRColor.getGreen(), autoRColor.getBlue(), 80);
									        			ColorHighlightPainter ret = new ColorHighlightPainter(bgColor, 4, 2);
									        			Color lightColor = new Color(autoRColor.getRed(), autoRColor.getGreen(), autoRColor.getBlue(), 40);
									        			ret.setBgColor(lightColor);
									        			ret.setTextDecoration(ColorHighlightPainter.TextDecoration.UNDERLINE);
									        			return ret;
										        	}
									        	}
									        	catch(NumberFormatException nfe)
									        	{
									        		nfe.printStackTrace();
									        		return null;
									        	}	
								            }
							            }
						            }
								} catch (BadLocationException e) {
									e.printStackTrace();
								}
							}
							return null;
						}

					});
				}
				
				// *Customize attachment button here if you have one
                if (sMode != null) 
				{
					// Shows or hides the attachment button depending on whether an Attachments
					// folder exists beside the file.
					customizeAttachment(currentEditor,this.plugin);
				}

	            // *Set up the document filters for the current mode
                if(sMode != null && sMode.equals("editing"))
                {
					// In "editing" mode a document filter and a clipboard fragment processor are
					// attached to this page's controller, and the processor is kept in the field
					// so it can be removed later.
					final AuthorDocumentController ctrl = authorPage.getDocumentController();
					final ObviviaDocumentFilter aps = new ObviviaDocumentFilter(ctrl,this.plugin.getProps(), this.plugin);
					this.obviviaClipboardFragmentProcessor = new ObviviaClipboardFragmentProcessor(this.plugin);
					authorPage.getDocumentController().setDocumentFilter(aps);
					authorPage.getDocumentController().addClipboardFragmentProcessor(this.obviviaClipboardFragmentProcessor);		                
                }
                else
                {
					// A document with no mode gets the other filter only when the properties name
					// a non-empty read-only attribute; the editing-mode filter is not installed
					// for any other mode.
					if(this.plugin.getProps().getReadOnlyAttributeName() != null && sMode == null && !this.plugin.getProps().getReadOnlyAttributeName().isEmpty()) {
						final AuthorDocumentController ctrl = authorPage.getDocumentController();
						final ObviviaDocumentFilterforVUI aps = new ObviviaDocumentFilterforVUI(ctrl,this.plugin.getProps());
						authorPage.getDocumentController().setDocumentFilter(aps);
					}
					// Runs for every mode except "editing", removing whatever processor the field
					// holds at that moment.
					authorPage.getDocumentController().removeClipboardFragmentProcessor(this.obviviaClipboardFragmentProcessor);
                }
				// *Add Custom Callout Actions
				if (sMode != null)
				{
		            // The callout provider is asked for actions each time a callout menu is built.
		            // It reads the mode again at that point, so the actions follow the editor's
		            // current mode rather than the mode it had when opened. It empties the given
		            // list in place and refills it.
		            AuthorReviewController reviewController = authorPage.getAuthorAccess().getReviewController();
		            reviewController.getAuthorCalloutsController().addCalloutActionsProvider
		            (new CalloutActionsProvider() 
		            {
		                public List<AbstractAction> getActions(AuthorAccess authorAccess, AuthorPersistentHighlight highlight, List<AbstractAction> existingActions) 
		                {
		                	// The editor is looked up again rather than captured, because the
		                	// callout may belong to a page that is not the one this handler was
		                	// set up for.
		                	WSEditor editor = plugin.getCurrentEditor();
		    				String sMode = plugin.getReviewMode(editor);
		    				
		    				// *Reset the list each time...clear the bad stuff
		    				if(sMode != null && sMode.equals("reviewing"))
		    				{
			    				// removeAll with the list itself as the argument empties it,
			    				// dropping every default callout action before the mode's own
			    				// actions are added.
			    				existingActions.removeAll(existingActions);
			    				existingActions.add(new ModifyCommentAction("Edit/Reply Comment"));
			    				final RemoveCommentAction myAction = new RemoveCommentAction("Remove Comment");
				    		    // Whenever something disables this action, the listener turns it
				    		    // back on, so Remove Comment stays clickable in the callout
				    		    // whatever the editor decides. The same pattern keeps the built-in
				    		    // add, remove and edit comment actions enabled further down.
				    		    myAction.addPropertyChangeListener(new PropertyChangeListener() {
				    		        public void propertyChange(PropertyChangeEvent evt) {
				    		            if ("enabled".equals(evt.getPropertyName())) {
				    		                if (Boolean.FALSE.equals(evt.getNewValue())) {
				    		                	myAction.setEnabled(true);
				    		                }
				    		            }
				    		        }
				    		    });
				    		    existingActions.add(myAction);			    		    

								// Obvivia: Just because you are in Reviewing mode...you could still modify discussions
				    		    if(highlight.getClonedProperties().get("comment").contains("➨")) {
									// A comment text containing "➨" marks a comment that has a
									// discussion, so an extra entry is offered that also goes
									// through the built-in edit action.
									existingActions.add(new ModifyCommentAction("Show Discussion"));
				    		    }
		    				}
		    				else if(sMode != null && sMode.equals("editing"))
		    				{
		    				    // "editing" mode replaces the callout menu with accept and reject
		    				    // actions, with and without a reason, plus bulk actions and the
		    				    // reason display.
		    				    existingActions.removeAll(existingActions);
		    					// The mode argument "accept" or "reject" and the reason flag go
		    					// straight to doAcceptReject, which rewrites the matching
		    					// comment's instruction.
		    					existingActions.add(new AcceptRejectCommentAction("Accept Comment","accept",false));
		    					existingActions.add(new AcceptRejectCommentAction("Accept Comment with Reason ...","accept",true));
		    					existingActions.add(new AcceptRejectCommentAction("Reject Comment","reject",false));
		    					existingActions.add(new AcceptRejectCommentAction("Reject Comment with Reason ...","reject",true));
		    					// "a" and "r" are the codes AcceptAllCommentAction maps to the
		    					// accept or reject run of doAcceptRejectAll.
		    					existingActions.add(new AcceptAllCommentAction("Accept All Comments with Reason ... ","a"));
		    					existingActions.add(new AcceptAllCommentAction("Reject All Comments with Reason ... ","r"));
		    					
		    					// *Show report in the Get Show Comment Reason for Admin and Editing
		    					existingActions.add(new ShowCommentStatusAction("Show Comment Reason"));
		    					
		    					// Obvivia: *Show Discussions for Comments that have one
								if(highlight.getClonedProperties().get("comment").contains("➨")) {
									existingActions.add(new ShowDiscussionAction("Show Discussion"));
								}
		    				}
		    				else if(sMode != null && (sMode.equals("readonly") || sMode.equals("completed")))
		    				{
		    				    // Read-only modes offer only the discussion viewer (for comments
		    				    // with "➨") and the status display.
		    				    existingActions.removeAll(existingActions);
			    				
								// Obvivia: Show Discussions here too
								if(highlight.getClonedProperties().get("comment").contains("➨")) {
									existingActions.add(new ShowDiscussionAction("Show Discussion"));
								}	    				
	    					
		    					// *Show report in the Get Show Comment Reason for Admin and Editing
		    					existingActions.add(new ShowCommentStatusAction("Show Comment Reason"));	    				
								
		    				}
		    				// For a null mode or any other mode string, the list is returned
		    				// exactly as it came in.
		    				return existingActions;
		                }
		            });
				
					// Each review-mode document that opens adds one more toolbar customizer, and
					// each of them hands the toolbar to the plugin's customizeReviewToolbar.
					this.plugin.getPluginWorkspaceAccess().addToolbarComponentsCustomizer(new ToolbarComponentsCustomizer()
					{
						@Override
						public void customizeToolbar(ToolbarInfo arg0)
						{
							plugin.customizeReviewToolbar(arg0);
						}
					});
				}
				
				// *Handle Popup
				if(sMode != null && sMode.equals("reviewing")) 
				{
					// In "reviewing" mode the context menu is rebuilt on every popup: it is
					// emptied, and Edit/Reply and Remove entries are added only when the caret
					// lies within a comment highlight.
					class ReviewingPopupMenuCustomizer implements AuthorPopupMenuCustomizer {
						@Override
						public void customizePopUpMenu (Object popUp, AuthorAccess authorAccess)
						{
							if (popUp instanceof JPopupMenu) 
							{
								JPopupMenu menu = (JPopupMenu) popUp;

								// Emptying the menu first drops all default entries, so a popup
								// away from any comment comes up empty.
								menu.removeAll();
								WSAuthorEditorPage authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
								int emptyDoc = authorPage.getCaretOffset();
								AuthorPersistentHighlight[] highlights = authorPage.getReviewController().getCommentHighlights();
								boolean isComment = false;
								
								// Determine if the caret is on a comment
								for(int i = 0; i < highlights.length; i ++) 
								{
									// Each highlight range is widened by one offset on both sides.
									// Example: a highlight at 10–20 matches caret offsets 9
									// through 21.
									int start = highlights[i].getStartOffset()-1;
									int end = highlights[i].getEndOffset()+1;
									if(emptyDoc >= start && emptyDoc<= end)
									{
										isComment = true;
									}
								}
								
								if(isComment)
								{
									menu.add(new ModifyCommentAction("Edit/Reply Comment"));
									menu.add(new RemoveCommentAction("Remove Comment"));
								}
							}
						}
					}
					authorPage.addPopUpMenuCustomizer(new ReviewingPopupMenuCustomizer());
				}
				else if(sMode != null && (sMode.equals("editing") || sMode.equals("readonly") || sMode.equals("completed")))
				{
					// In "editing", "readonly" and "completed" modes every popup menu is emptied,
					// leaving no context actions.
					class EditingPopupMenuCustomizer implements AuthorPopupMenuCustomizer {
						@Override
						public void customizePopUpMenu (Object popUp, AuthorAccess authorAccess) {
							if (popUp instanceof JPopupMenu) 
							{
								JPopupMenu menu = (JPopupMenu) popUp;
								menu.removeAll();
							}
						}
					}
					authorPage.addPopUpMenuCustomizer(new EditingPopupMenuCustomizer());
				}
				
				// *This is setup to Allow them to Add a Comment from the Reviewing Mode
				if(sMode != null && sMode.equals("reviewing")) 
				{
					// The built-in add-comment action is looked up by its common-action key. It
					// gets an accelerator and a re-enabling listener, and then the before/after
					// listeners that control where comments may go.
					final Object addCommentAction = authorPage.getActionsProvider().getAuthorCommonActions().get("Edit/Add_Comment");
	                // getMenuShortcutKeyMask returns the platform's menu modifier (Ctrl on most
	                // systems, Command on macOS), so the shortcut is that modifier plus I.
	                KeyStroke ksAdd = KeyStroke.getKeyStroke('I', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	                ((AbstractAction) addCommentAction).putValue(Action.ACCELERATOR_KEY, ksAdd);
	                
	                ((Action) addCommentAction).addPropertyChangeListener(new PropertyChangeListener()
	                {
	                    public void propertyChange(PropertyChangeEvent evt)
	                    {
	                        if ("enabled".equals(evt.getPropertyName())) 
	                        {
	                            if (Boolean.FALSE.equals(evt.getNewValue())) 
	                            {
	                                //You can reset the state to true
	                            	((Action) addCommentAction).setEnabled(true);
	                            }
	                        }
	                    }
	                });

					// *Add Comment listener
					authorPage.getActionsProvider().addActionPerformedListener(addCommentAction, new ObviviaActionPerformedListener()
					{
						// Decides whether the add-comment action may run. It unlocks the page and
						// turns track changes off, then expands a caret-only selection to a word.
						// It refuses (returns false and relocks) when the selection stays empty,
						// when a comment already starts at the selection start, or when the
						// selected text contains "vasontx". Otherwise it asks the schema manager
						// whether text can go at both ends, and moves elsewhere through
						// GoToNextPosition if it cannot.
						public boolean beforeActionPerformed(Object arg0) 
						{
							boolean allow = true;
							authorPage.setEditable(true);
							// The global "track.changes.initial.state" property is set to 0 while
							// the action may proceed and set back to 1 on each refusal path below.
							PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state", 0);
		                    if(authorPage.getReviewController().isTrackingChanges())
		                    {
		                    	authorPage.getReviewController().toggleTrackChanges();
		                    }
							iGlobalStart = authorPage.getSelectionStart();
							iGlobalEnd = authorPage.getSelectionEnd();

							// Equal start and end means only a caret was placed, so the word under
							// it is selected to give the comment some text.
							if(iGlobalStart == iGlobalEnd)
							{
								// *Select the Word
								authorPage.selectWord();
								
								// *If our word selection is empty then error out. This is where Increment can go.
								if(authorPage.getSelectionStart() == authorPage.getSelectionEnd())
								{
									// selectWord still produced an empty selection, so the action
									// is refused.
									plugin.showMessage("You must have at least one character selected for your comment.");
									allow = false;
									authorPage.setEditable(false);
									PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state", 1);
								}
							}
							
							// start and end are read again after selectWord, so they describe the
							// word selection, not the original caret.
							int start = authorPage.getSelectionStart();
							int end = authorPage.getSelectionEnd();
							// This local shadows the authorPage captured from editorOpened and is
							// read from the current editor; the highlight checks below use this
							// one.
							WSAuthorEditorPage authorPage = (WSAuthorEditorPage) currentEditor.getCurrentPage();
							AuthorPersistentHighlight[] highlights = authorPage.getReviewController().getCommentHighlights();

							// The count taken here is what afterActionPerformed compares against
							// to tell whether a comment was really created.
							setNumComments(highlights.length);
							if(allow) 
							{
								// A comment that starts exactly at the selection start blocks a
								// new one. The selected-text test sits inside the loop, so it is
								// reached only when the document already has at least one comment
								// highlight.
								for(int i = 0; i < highlights.length; i++) 
								{
									if(start == highlights[i].getStartOffset()) 
									{
										allow = false;
										plugin.showMessage("A comment already exists in this location. Please edit existing comment or enter a reply.");
	                                    authorPage.setEditable(false);
										PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state", 1);                                    
										break;
									}
									else if(authorPage.getSelectedText().contains("vasontx"))
									{
										allow = false;
										plugin.showMessage("A comment already exists in this location. Please edit existing comment or enter a reply.");
	                                    authorPage.setEditable(false);
										PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state", 1);                                    
										break;
									}
								}
	
								// *Create AuthorSchemaAccess
								AuthorDocumentController adController = authorPage.getDocumentController();
									// The schema manager checks both selection ends: a null list
									// of allowed elements, or a position where text cannot be
									// inserted, sends the action into the relocation logic.
									AuthorSchemaManager authorSchemaManager = adController.getAuthorSchemaManager();
								try {
									// *Get the PI for element position
									WhatElementsCanGoHereContext piCanGoHereContext = authorSchemaManager.createWhatElementsCanGoHereContext(start);
									WhatElementsCanGoHereContext piCanGoHereContextEnd = authorSchemaManager.createWhatElementsCanGoHereContext(end);
									List canGoHerePIS = authorSchemaManager.whatElementsCanGoHere(piCanGoHereContext);
									List canGoHerePIS_End = authorSchemaManager.whatElementsCanGoHere(piCanGoHereContextEnd);
									// The document node's end offset is passed to GoToNextPosition
									// as the limit for the search for an editable position.
									int iLength = authorPage.getDocumentController().getAuthorDocumentNode().getEndOffset();

									// *Only look for another position if this one is not valid
									if(canGoHerePIS == null || canGoHerePIS_End == null || 
											!authorSchemaManager.canInsertText(start) ||
											!authorSchemaManager.canInsertText(end)) 
									{
										// If both ends accept text, the outer condition held only
										// because an element list is null, so the inner test is
										// always true and relocation runs. Example: start 30 and
										// end 35 both accept text but the list for 35 is null, so
										// GoToNextPosition is called. If either end rejects text,
										// the neighbour offsets start+1 and end-1 decide.
										if (authorSchemaManager.canInsertText(start) == true && 
												authorSchemaManager.canInsertText(end) == true) {
											
											// *Do another check here to see if start will insert text: moving one letter over often gets you there
											if(canGoHerePIS == null || canGoHerePIS_End == null 
													|| !authorSchemaManager.canInsertText(start+1)
													|| !authorSchemaManager.canInsertText(end-1)
													)
											{
												// *If comments cannot be added
												allow = GoToNextPosition(authorPage,start,end,iLength);
												// GoToNextPosition returns true only if it found a
												// word strictly inside the original range. false
												// means the caret was moved elsewhere, so the add is
												// cancelled and the user retries there.
												if(allow == false)
												{
													plugin.showMessage("Comments cannot be inserted in this location.\nYou are being repositioned to the next editable location!");
												}
											}
										}
										else if(canGoHerePIS == null || canGoHerePIS_End == null 
												|| !authorSchemaManager.canInsertText(start+1)
												|| !authorSchemaManager.canInsertText(end-1)
												)
										{
											// *If comments cannot be added
											allow = GoToNextPosition(authorPage,start,end,iLength);
											if(allow == false)
											{
												plugin.showMessage("Comments cannot be inserted in this location. \nYou are being repositioned to the next editable location!");
											}
										}
									}
								} catch (BadLocationException e) {
									e.printStackTrace();
								}
							}
							
							// Every refusal path leaves the page read-only again.
							if(allow == false)
							{
								authorPage.setEditable(false);
							}
							return allow;
						}

						// Runs after the built-in add-comment action. If the highlight count is
						// unchanged, it only relocks the page. Otherwise it inserts, at the
						// selection start, an instruction holding a new GUID, the review author,
						// and a length equal to the selection length minus the characters taken by
						// instructions inside the selection. It then saves and locks the page.
						public void afterActionPerformed(Object arg0)
						{
							final WSEditor editor = plugin.getCurrentEditor();
							authorPage.setEditable(true);
		                    if(authorPage.getReviewController().isTrackingChanges())
		                    {
		                    	authorPage.getReviewController().toggleTrackChanges();
		                    }
		                    // Shadows the captured authorPage with the current editor's page;
		                    // everything after this line uses the current page.
		                    WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
		                    
		                    // An unchanged count means the action was cancelled or added nothing,
		                    // so no instruction is written.
		                    if(authorPage.getReviewController().getCommentHighlights().length == getNumComments()) {
		                    	authorPage.setEditable(false);
		                    }
		                    else {
								int selectionEnd = authorPage.getSelectionEnd();
								int selectionStart = authorPage.getSelectionStart();
								int selectionLength = (selectionEnd - selectionStart);
								String selectedString = authorPage.getSelectedText().toString();
								int newlength = 0;
								int offset = 0;
								int iPiStart = 0;
								newlength = selectionLength;
								
								// Subtract the length of any PIs inside the selection
								if(authorPage.getSelectedText().contains("vasontx ")) 
								{
									// Each instruction in the selected text is measured from
									// "vasontx " to ten characters past the next "--vasontx", that
									// marker's nine characters plus one. Example: "vasontx " at 5
									// and "--vasontx" at 40 give offset 50, so 45 is subtracted.
									// The loop runs only while the match index is above zero, so a
									// match at index 0 ends it.
									iPiStart = selectedString.indexOf("vasontx ");
									while (iPiStart > 0){
										int iStartBracket = selectedString.indexOf("--vasontx",iPiStart);
										offset = iStartBracket + 10;
										int sizeofPI = offset-iPiStart;
										newlength = newlength - sizeofPI;
										iPiStart = selectedString.indexOf("vasontx ",offset);
									}
								}

								AuthorDocumentController adController = authorPage.getDocumentController();
								try {
									boolean isEmpty = false;
									if(selectionLength <= 0)
									{
										isEmpty = true;
									}
									
									// *Insert in Asside
									final String guid = CreateGUID.createGUID();
									final String sAuthor = plugin.getReviewAuthor(editor);
									// The instruction carries guid, author and the adjusted
									// length. ShowCommentReportAction later reads that many
									// offsets of text after the instruction.
									String xmlfragment = "<?vasontx guid=\"" + guid + "\" author=\"" + sAuthor + "\"" + " length=\"" + newlength + "\"--vasontx?>";
	  								// Inserting at selectionStart puts the instruction just before
	  								// the commented text, which is the offset (start − 1) where
	  								// the renderer and the accept/reject code look first.
	  								adController.insertXMLFragmentSchemaAware(xmlfragment, selectionStart);
								} catch (AuthorOperationException e) {
									e.printStackTrace();
								}
		                    }
							
							// The document is saved on both paths, after the page has been
							// unlocked above.
							editor.save();
							authorPage.setEditable(false);
						}
					});
					
					// The built-in remove-comment action is kept enabled and wrapped so that only
					// the user's own comments without a discussion can be deleted.
					final Object removeCommentAction = authorPage.getActionsProvider().getAuthorCommonActions().get("Edit/Remove_comments");
	                ((Action) removeCommentAction).addPropertyChangeListener(new PropertyChangeListener()
	                {
	                    public void propertyChange(PropertyChangeEvent evt)
	                    {
	                        if ("enabled".equals(evt.getPropertyName())) 
	                        {
	                            if (Boolean.FALSE.equals(evt.getNewValue())) 
	                            {
	                                //You can reset the state to true
	                            	((Action) removeCommentAction).setEnabled(true);
	                            }
	                        }
	                    }
	                });
	                
					// Remove Comment listener
					authorPage.getActionsProvider().addActionPerformedListener(removeCommentAction, new ObviviaActionPerformedListener()
					{
						// Refuses in "editing" mode. Otherwise it collapses the selection to its
						// start (or the caret), counts the comment highlights containing that
						// offset and how many of them the review author wrote, and refuses when
						// there are none or none are the user's own. Comments whose text starts
						// with "➨" are skipped with an error. With one own comment the action is
						// allowed. With several, the user is asked about each in turn and the
						// first confirmed one is selected at its start.
						public boolean beforeActionPerformed(Object arg0) 
						{
							final WSEditor editor = plugin.getCurrentEditor();
							final String sMode = plugin.getReviewMode(editor);
							int start = 0;
							int end = 0;
							if(sMode != null && sMode.equals("editing"))
							{
								plugin.showMessage("Comments cannot be deleted in editing mode. Please accept or reject comment.");
								return false;
							}
							else
							{
								// *Get the offset of the cursor here
								final int iCaretOffset = authorPage.getCaretOffset();

								// *Turn off track changes to capture results
								if(authorPage.getReviewController().isTrackingChanges())
								{
									authorPage.getReviewController().toggleTrackChanges();
								}
								
								AuthorPersistentHighlight[] AuthorPersistentHighlights = null;
								int selectionStart = 0;
								int iCommentCount = 0;
								int iOwnComments = 0;
								int iCount = 0;
								LinkedHashMap<Integer,String> hmCommentGUIDData = null;
								
								// *If we have a token
								if(authorPage.hasSelection())
								{
									// *Handle the Selection
									selectionStart = authorPage.getSelectionStart();
									// Collapsing to a single offset makes the containment test
									// below check one point.
									authorPage.select(selectionStart, selectionStart);
								}
								else
								{
									selectionStart = iCaretOffset;
									authorPage.select(selectionStart, selectionStart);
								}

								// The highlights are read after the selection change; the later
								// loop uses the same array.
								AuthorPersistentHighlights = authorPage.getReviewController().getCommentHighlights();

								hmCommentGUIDData = new LinkedHashMap<Integer,String>();
								for(int i = 0; i < AuthorPersistentHighlights.length; i++)
								{
									start = AuthorPersistentHighlights[i].getStartOffset();
									end = AuthorPersistentHighlights[i].getEndOffset();
									// Both range ends are inclusive. Example: a highlight at 10–20
									// matches offsets 10 through 20.
									if (selectionStart >= start && selectionStart <= end)
									{
										String sAuthor = null;
										iCommentCount++;
										final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
							            final LinkedHashMap<String, String>props = obj.getClonedProperties();

							            sAuthor = props.get("author");
							                
							            // Ownership is decided by comparing the highlight's author
							            // property with the plugin's review author for this
							            // editor.
							            if (sAuthor.equals(plugin.getReviewAuthor(editor)))
										{
											iOwnComments++;
										}
									}
								}
								
								// OBVIVIA: If we don't have any comment to delete
								if(iCommentCount <= 0)
								{
									// *No comment selected
									plugin.showMessage("There are no comments selected.");
									// The page is relocked on both refusal paths; returnVal stays
									// false.
									authorPage.setEditable(false);
									returnVal = false;
								}
								// *If trying to delete comments that aren't your own fail
								else if(iOwnComments == 0)
								{
									// *Trying to alter other users comments fail
									plugin.showMessage("You are not allowed to delete other users' comments.");
									authorPage.setEditable(false);
									returnVal = false;
								}
								else
								{
									// Starts as a refusal; only the ownership branches below can
									// switch it to true.
									returnVal = false;

									// Verification Delete Dialog
									for(int i = 0; i < AuthorPersistentHighlights.length; i++)
									{
										start = AuthorPersistentHighlights[i].getStartOffset();
										end = AuthorPersistentHighlights[i].getEndOffset();
										if (selectionStart >= start && selectionStart <= end)
										{
											String sAuthor = null;
											String sCommentText = null;
											final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
								            final LinkedHashMap<String, String>props = obj.getClonedProperties();

								            sAuthor = props.get("author");
								            sCommentText = props.get("comment");
								                
								            // A comment with a discussion is never removed, even
								            // when it is the user's own; the loop moves on to the
								            // next highlight.
								            if(sCommentText.startsWith("➨"))
								            {
								            	plugin.showError("This comment has a discussion.  Comments with a discussion cannot be deleted");
								            	continue;
								            }
								            
								            if (sAuthor.equals(plugin.getReviewAuthor(editor)))
								            {
												// With several own comments, each one is confirmed
												// separately, and the loop stops at the first "Yes".
												if(iOwnComments > 1)
												{
									                // showConfirmDialog returns the result value paired
									                // with the pressed button, so 0 stands for "Yes".
									                if (plugin.getPluginWorkspaceAccess().showConfirmDialog("Remove Comment", "Multiple comments were selected.  Do you want to delete this comment?\n\"" + sCommentText + "\"", new String[]{"Yes", "No"}, new int[]{0,1}) == 0) 
									                {
														authorPage.select(start, start);
														authorPage.setEditable(true);
														returnVal = true;
														break;
									                }
												}
												else
												{
						                            // With exactly one own comment the action is allowed
						                            // without a dialog. The loop keeps going, but other
						                            // matches cannot change returnVal.
						                            authorPage.setEditable(true);
						                            returnVal = true;
												}
									        }
										}
									}
								}
								// returnVal is a field; every path above sets it before it
								// is returned.
								return returnVal;
							}
						}
						// Saves, turns track changes off if it is on, saves again and relocks the
						// page after the built-in removal.
						public void afterActionPerformed(Object arg0) 
						{
							final WSEditor editor = plugin.getCurrentEditor();
			                editor.save();								
	                    if(authorPage.getReviewController().isTrackingChanges())
	                    {
	                    	authorPage.getReviewController().toggleTrackChanges();
	                    }
	                    editor.save();
			            authorPage.setEditable(false);
						}
					});
					

					// *This is setup to turn on edit button so that replies work
					final Object editCommentAction = authorPage.getActionsProvider().getAuthorCommonActions().get("Edit/Edit_Comment");
	                ((Action) editCommentAction).addPropertyChangeListener(new PropertyChangeListener()
	                {
	                    public void propertyChange(PropertyChangeEvent evt)
	                    {
	                        if ("enabled".equals(evt.getPropertyName())) 
	                        {
	                            if (Boolean.FALSE.equals(evt.getNewValue())) 
	                            {
	                                //You can reset the state to true
	                            	((Action) editCommentAction).setEnabled(true);
	                            }
	                        }
	                    }
	                });
	                
					// Edit Action
					authorPage.getActionsProvider().addActionPerformedListener(editCommentAction, new ObviviaActionPerformedListener()
					{

						// In "editing" mode it only shows a message; in any mode other than
						// "reviewing" it returns false. In "reviewing" mode it finds the comments
						// around the caret or selection start. For other users' comments it opens
						// the discussion through doSetThread(true) and returns false, so the
						// built-in edit never runs. For own comments it opens the discussion when
						// the instruction has thread="yes"; otherwise it returns true and lets the
						// built-in edit proceed.
						public boolean beforeActionPerformed(Object arg0) 
						{
							boolean bResult = false;
							final WSEditor editor = plugin.getCurrentEditor();
							// The page is taken from the plugin's current editor, so track changes
							// is turned off on the page the user is working in.
							final WSAuthorEditorPage currentPage = plugin.getAuthorEditorPage(editor);
							// *Turn off track changes to capture results
							if(currentPage.getReviewController().isTrackingChanges())
							{
								currentPage.getReviewController().toggleTrackChanges();
							}
							String sMode = plugin.getReviewMode(editor);
							String sAuthor = null;
							if(sMode != null && sMode.equals("editing"))
							{
								plugin.showMessage("Comments cannot be edited in editorial mode. Please accept or reject comment.");
							}
							else if(sMode != null && sMode.equals("reviewing"))
							{
								// The caret offset is read before the selection is collapsed; the
								// second pass below tests this saved value.
								final int iCaretOffset = currentPage.getCaretOffset();
								final AuthorPersistentHighlight[] AuthorPersistentHighlights = currentPage.getReviewController().getCommentHighlights();
								int selectionStart = 0;
								int start = 0;
								int end = 0;
								int iCommentCount = 0;
								int iOwnComments = 0;
								int iCount = 0;
								LinkedHashMap<Integer,String> hmCommentGUIDData = null;
								
								// *If we have a token
								if(authorPage.hasSelection())
								{
									// *Handle the Selection
									selectionStart = authorPage.getSelectionStart();
									// Collapsing the selection to its start here means a
									// multi-character selection is treated as the point where it
									// begins.
									authorPage.select(selectionStart, selectionStart);
								}
								else
								{
									selectionStart = iCaretOffset;
									authorPage.select(selectionStart, selectionStart);
								}
	
								hmCommentGUIDData = new LinkedHashMap<Integer,String>();
								for(int i = 0; i < AuthorPersistentHighlights.length; i++)
								{
									start = AuthorPersistentHighlights[i].getStartOffset();
									end = AuthorPersistentHighlights[i].getEndOffset();
									// First pass: counts the comments containing the selection
									// start and the ones written by the user, with both ends
									// inclusive.
									if (selectionStart >= start && selectionStart <= end)
									{
										iCommentCount++;
										final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
							            final LinkedHashMap<String, String>props = obj.getClonedProperties();
	
							            sAuthor = props.get("author");
							                
							            // Ownership here is measured against the editor captured
							            // when the document was opened.
							            if (sAuthor.equals(plugin.getReviewAuthor(currentEditor)))
										{
											iOwnComments++;
										}
									}
								}
								
								// OBVIVIA: If we don't have any comment
								if(iCommentCount <= 0)
								{
									// *No comment selected
									plugin.showMessage("There are no comments selected.");
								}
								else
								{							
									for(int i = 0; i < AuthorPersistentHighlights.length; i++)
									{
										start = AuthorPersistentHighlights[i].getStartOffset();
										// Second pass: the caret is tested against each highlight
										// with its end widened by one. Example: a highlight at
										// 10–20 matches a caret at 10 through 21, one more offset
										// than the first pass allows.
										end = AuthorPersistentHighlights[i].getEndOffset()+1;
										if (iCaretOffset >= start && iCaretOffset <= end)
										{
											String sCommentText = null;
											final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
								            final LinkedHashMap<String, String>props = obj.getClonedProperties();
	
								            sCommentText = props.get("comment");
	
								            // A single comment by someone else goes straight to a
								            // reply-enabled discussion, and the built-in edit is
								            // blocked.
								            if ((iCommentCount == 1) && iOwnComments == 0)
								            {									            	
								            	// No need for a confirmation dialog here
							                	authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
												// doSetThread finds the comment by the exact
												// selection just made, so the select call above must
												// come first.
												doSetThread(true);
												currentPage.setEditable(false);
									            bResult = false;
								            }
											else if(iCommentCount > 1 && iOwnComments == 0)
											{
												// With several foreign comments, each is confirmed;
												// the page is locked and false returned whatever the
												// answer, and only "Yes" opens the discussion.
												int iConfirm = plugin.getPluginWorkspaceAccess().showConfirmDialog("Edit/Reply Comment", "Multiple comments were selected.  Do you want to Reply to this comment?\n\"" + sCommentText + "\"", new String[]{"Yes", "No"}, new int[]{0,1});
								                currentPage.setEditable(false);
								                bResult = false;
								                if (iConfirm == 0) 
								                {
								                	authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
													doSetThread(true);
								                }
											}
											else if(iOwnComments > 1)
											{
								                // With several own comments, a confirmed comment
								                // opens its discussion if threaded; otherwise the
								                // method returns true at once, leaving the rest of
								                // the loop unvisited.
								                if (plugin.getPluginWorkspaceAccess().showConfirmDialog("Edit/Reply Comment", "Multiple comments were selected.  Do you want to Edit/Reply to this comment?\n\"" + sCommentText + "\"", new String[]{"Yes", "No"}, new int[]{0,1}) == 0) 
								                {
													authorPage.select(start, start);
													// hasThread needs the exact highlight offsets, which
													// is why they are passed unchanged and not widened.
													if(hasThread(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset()))
										            {
										            	// *Now if we have a thread
									                	authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
														doSetThread(true);
														currentPage.setEditable(false);
										                bResult = false;
										            }
											        else
										            {
							                            plugin.showMessage("Press OK to continue.");
							                            authorPage.setEditable(true);
							                            // Returning here lets the built-in edit run on the
							                            // confirmed comment, with the page unlocked.
							                            return true;
										            }
								                }
											}

								            else if(hasThread(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset()))
								            {
								            	// *Now if we have a thread
							                	authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
												// An own comment that already has a thread opens the
												// discussion with reply enabled instead of the plain
												// edit.
												doSetThread(true);
												currentPage.setEditable(false);
								                bResult = false;
								            }
									        else 
									        {
						                        // An own comment without a thread is edited by the
						                        // built-in action; bResult becomes true and the loop
						                        // goes on.
						                        plugin.showMessage("Press OK to continue.");
						                        authorPage.setEditable(true);
						                        bResult = true;
									        }
										}
									}
								}
							}
							// false unless an own, unthreaded comment was chosen.
							return bResult;
						}
	
						// *OBVIVIA: Make sure you write everything
						public void afterActionPerformed(Object arg0) 
						{
							// Saves before turning track changes off and locking, so the edit is
							// written whatever happens to the tracking state.
							WSEditor editor  = plugin.getCurrentEditor();				
			                editor.save();
						if(authorPage.getReviewController().isTrackingChanges())
						{
							authorPage.getReviewController().toggleTrackChanges();
						}
			            authorPage.setEditable(false);
					}
					});
				}

				// *Finishing up here...we just want to make sure we are ready for work
				if(sMode != null && "Author".equals(currentEditor.getCurrentPageID())) 
				{
					// Toolbars are set up a second time after all listeners are registered.
					cust.initToolbars(this.plugin);
				}
				
				// *Always reset menu items
				plugin.updateMenuItems(currentEditor,sMode,authorPage);

				// *Turn off track changes
				boolean bState = authorPage.getReviewController().isTrackingChanges();
				// Track changes is switched off before the comment refresh so that refresh work is
				// not recorded as changes.
				if(bState)
				{
					// *If on turn it off
					authorPage.getReviewController().toggleTrackChanges();
				}
				
				// *Get Comments only in the review modes
				if(sMode != null && (sMode.equals("editing") || sMode.equals("reviewing") || sMode.equals("readonly") || sMode.equals("completed")) == true)
				{
					// *If we haven't collected comments then go do it
		            if (!this.plugin.hasComments(currentEditor)) 
					{
		            	// The refresh runs on a new thread. The wait dialog is shown through
		            	// invokeAndWait, which cannot be called from the event dispatch thread, so
		            	// that call needs a separate thread.
		            	new Thread(new Runnable() {
							@Override
							public void run()
							{
								// *Show a Get Comments message
								plugin.showMessage("Press OK to continue");

								// Options and menus are applied again inside the thread, reading
								// the mode afresh from the plugin.
								final ObviviaCustomizations cust = new ObviviaCustomizations(plugin);	
								cust.setOptions();

								// *Get the current mode
								String sMode = plugin.getReviewMode(currentEditor);

								// *Always reset menu items
								plugin.updateMenuItems(currentEditor,sMode,authorPage);
								
								// Create a instance of SwingWorker
								final StandalonePluginWorkspace oxyAccess = plugin.getPluginWorkspaceAccess();
								
								// The dialog owner is the last visible frame in getFrames order,
								// or index 0 when none is visible.
								Frame[] frmList = null;
		
								frmList = JFrame.getFrames();
								int iFrameVisible = 0;
								for(int i = 0; i < frmList.length; i++)
								{
									if(frmList[i].isVisible())
									{
										iFrameVisible = i;
									}
								}

								// The worker is built before the dialog so the DONE listener below
								// can be attached before execution starts.
								final RefreshCommentsSwingWorker refreshWorker = new RefreshCommentsSwingWorker(plugin,oxyAccess,plugin.getObvivia(),false);
								final WaitDialog waitDialog = new WaitDialog(frmList[iFrameVisible], "Refreshing Comments");
		
								// The dialog is hidden when the worker's state changes to DONE;
								// SwingWorker delivers these events on the event dispatch thread.
								refreshWorker.addPropertyChangeListener(new PropertyChangeListener() {
									public void propertyChange(PropertyChangeEvent evt) {
										if (evt.getPropertyName().equals("state")) {
											if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
												waitDialog.setVisible(false);
											}
										}
									}
								});
		
								// execute schedules the worker and returns at once; the helper
								// called next decides whether the dialog is shown.
								try {
									 refreshWorker.execute();
									} catch (Exception ex) {
									plugin.showMessage("ERROR: " + ex.toString());
		
								}
		
								// Display the waitdialog unless the worker has already finished
								showWaitDialogUnlessDone(waitDialog, refreshWorker);
								
								// *Now invoke track changes if you are in editing mode
								final boolean bState = authorPage.getReviewController().isTrackingChanges();
		
								// After the refresh, track changes is turned on for "editing" and
								// turned off for the three read-only style modes; bState is read
								// just before the toggles.
								if(plugin.getReviewMode(currentEditor).equals("editing"))
								{
									// *If off turn it on
									if(!bState)
									{
										authorPage.getReviewController().toggleTrackChanges();
									}
								}
								else if(plugin.getReviewMode(currentEditor).equals("reviewing") || plugin.getReviewMode(currentEditor).equals("readonly") || plugin.getReviewMode(currentEditor).equals("completed"))
								{
									// *If on turn it off
									if(bState)
									{
										authorPage.getReviewController().toggleTrackChanges();
									}
								}
							}
		            	}).start();
					}
				}
				// For "editing", track changes is turned on here as well, right away, without
				// waiting for the background refresh.
				if(sMode != null && sMode.equals("editing")) {
					boolean bState2 = authorPage.getReviewController().isTrackingChanges();
					if(!bState2)
					{
						authorPage.getReviewController().toggleTrackChanges();
					}
				}
				// The document is saved at the end of every Author-page open that passes the
				// review check.
				if(currentEditor != null)
				{
					currentEditor.save();
				}
			}
		}
	}

	@Override
	public void editorSelected(URL arg0)
	{
		super.editorSelected(arg0);
	}
	
	/** Shows the modal wait dialog on the event thread, unless the worker has already finished. */
	private void showWaitDialogUnlessDone(final WaitDialog waitDialog, final SwingWorker<?, ?> worker)
	{
		try {
			// invokeAndWait blocks the calling thread until the check and any modal setVisible
			// call have returned, so the caller continues only after the dialog has closed or was
			// skipped.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (!worker.isDone()) {
						waitDialog.setVisible(true);
					}
				}
			});
		} catch (Exception ex) {
			plugin.showMessage("ERROR: " + ex.toString());
		}
	}

	/**
	 * Shows a save reminder when the confirmation property is "true". When reviews are on and the
	 * document is in one of the three counted modes, it decrements the plugin's open-review count,
	 * mirroring editorOpened.
	 */
	@Override
	public boolean editorAboutToBeClosed(URL arg0)
	{
		// The editor is looked up by the closing URL in the main editing area, not taken from the
		// current editor.
		WSEditor currentEditor = this.plugin.getPluginWorkspaceAccess().getEditorAccess(arg0, StandalonePluginWorkspace.MAIN_EDITING_AREA);
		String sMode = null;
		if(currentEditor != null)
		{
			sMode = this.plugin.getReviewMode(currentEditor);
		}
		
		ClientSpecificAttributesProperties cp = null;

		cp = this.plugin.getProps();
				
		if (cp != null)
		{
			// The confirmation value is trimmed before the comparison, so " true " also triggers
			// the reminder.
			if ((cp.getConfirmationValue() != null) && cp.getConfirmationValue().trim().equals("true"))
			{
				this.plugin.getPluginWorkspaceAccess().showInformationMessage("Do not forget to save your work to the Obvivia database!");
			}
		}
		if (cp != null && ("true".equals(cp.getReviewValue())))
		{
			if(sMode != null)
			{
				// Only the modes that editorOpened counts are decremented here, so the counter
				// returns to its earlier value.
				if(sMode.equals("reviewing") || sMode.equals("readonly") || sMode.equals("completed")) 
				{
					this.plugin.decrementNumReviewOpened();
				}
			}
		}
		return super.editorAboutToBeClosed(arg0);
	}
	
	@Override
	public void editorAboutToBeOpened(URL arg0) {
		super.editorAboutToBeOpened(arg0);
	}
	
	/**
	 * When the page switches to Author with reviews on, it reapplies the attachment button, menu
	 * bar, toolbars, options and menu filtering, the same setup editorOpened does, but registers
	 * no listeners.
	 */
	@Override
	public void editorPageChanged(URL arg0) 
	{
		WSEditor currentEditor = this.plugin.getCurrentEditor();
		String sMode = null;

		super.editorPageChanged(arg0);
		
		// Customizations are created before the mode is read, even when the review check below
		// then skips them.
		ObviviaCustomizations cust = new ObviviaCustomizations(this.plugin);

		if (currentEditor != null)
			sMode = this.plugin.getReviewMode(currentEditor);
		
		// *If we have not started the reviews then it's not worth it
		if("true".equals(this.plugin.getProps().getReviewValue()))
		{
			// Only an Author page gets the setup; other page IDs leave the menus as they are.
			if ("Author".equals(currentEditor.getCurrentPageID())) 
			{
				// *Handle Custom Buttons
                if (sMode != null) 
				{
					customizeAttachment(currentEditor,this.plugin);
				}

	            // *Set Menu
				if (sMode != null)
				{
					cust.setMenuBarReviewing(sMode);
				}
				else
				{
					cust.setMenuBarEditorial();
				}

				// *Initialize the Toolbars
				cust.initToolbars(this.plugin);

				// *Initialize options (including content accessibility)
				cust.initOptions(this.plugin);

				// *Finally set options to be safe.
				cust.setOptions();

				// *Make sure we turn off unwanted menus
				this.plugin.updateMenuItems(currentEditor,sMode,(WSAuthorEditorPage) currentEditor.getCurrentPage());
			}
		}		
	}
	
	@Override
	public void editorDeactivated(URL arg0) {
		super.editorDeactivated(arg0);
	}
	
	@Override
	public void editorRelocated(URL arg0, URL arg1) {
		super.editorRelocated(arg0, arg1);
	}
	
	/**
	 * Accepts or rejects the comment whose highlight matches the current selection exactly,
	 * counting the highlight end as one past its end offset. It rewrites the comment's instruction
	 * with status a or r and, when requested, a reason, deletes the old instruction, saves, and
	 * reloads the editor from modifyComments output when that output is non-empty. Work mode "i"
	 * asks before overwriting an existing reason, and "u" skips comments that already carry a
	 * reason or status. Track changes is off during the work and left on afterwards.
	 */
	public void doAcceptReject(String sReason, boolean bReason, String sMode,String sWorkMode)
	{
		boolean AllowHandling = true;
		final WSEditor editor = plugin.getCurrentEditor();
		final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
		if(authorPage.getReviewController().isTrackingChanges())
		{
            authorPage.getReviewController().toggleTrackChanges();
        }
		int start = authorPage.getSelectionStart();
		int end = authorPage.getSelectionEnd();
		final AuthorDocumentController controller = authorPage.getDocumentController();

		AuthorReviewController reviewController;
		reviewController = authorPage.getReviewController();
		LinkedList<AuthorPersistentHighlight> CommentHandlings = new LinkedList<AuthorPersistentHighlight>();
		// The highlights are copied into a list and sorted with COMMENT_SORTER, by start, end,
		// then timestamp.
		CommentHandlings = new LinkedList<AuthorPersistentHighlight>(Arrays.asList(reviewController.getCommentHighlights()));
		// Sort Comments
    	Collections.sort(CommentHandlings, COMMENT_SORTER);

		// AllowHandling is reset for each highlight, so one skip does not carry over to the next.
		for (AuthorPersistentHighlight sortedCommentHandling : CommentHandlings) {
			int commentStart = sortedCommentHandling.getStartOffset();
			int commentEnd = sortedCommentHandling.getEndOffset()+1;
			AllowHandling = true;
			
			// The match must be exact. Example: a selection at 10–21 matches a highlight whose
			// offsets are 10 and 20, because commentEnd adds one.
			if(start == commentStart && end == commentEnd)
			{
				AuthorNode node;
				try
				{
					// *Now get the node and see if it's a PI (node type 5)
					node = controller.getNodeAtOffset(commentStart - 1);
					
					// The instruction is looked for just before the highlight first.
					if (node != null)
					{
			            if (node.getType() != 5) 
			            {
			            	int iWalk = commentStart;
							// The forward walk stops before commentEnd, which already has +1
							// added, so it probes the same inclusive range as the other walks.
							while (node != null && node.getType() != 5 && iWalk < commentEnd) 
							{
			                    node = controller.getNodeAtOffset(iWalk);
			                    iWalk++;
							}
						}
						
			            if (node.getType() == 5)
			            {
			            	// This has already been vetted as our Processing Instruction
				            if (node.getTextContent().contains("vasontx"))
				            {
				        		String sEndComment = "";
				        		String sNodeContent = node.getTextContent();
				        		// sEndStatus keeps everything from the last "--vasontx" to the
				        		// end; the new text is rebuilt as "<?" + prefix + status +
				        		// optional reason + sEndStatus + "?>". Example: for content X
				        		// status="r" --vasontx, accepting yields <?X status="a"  followed
				        		// by --vasontx?>.
				        		int iEndWalk = sNodeContent.lastIndexOf("--vasontx");
				        		String sEndStatus = sNodeContent.substring(iEndWalk);
				        		String sStartComment = "";
				        		String sStartStatus = "";
				        		int offset = sNodeContent.indexOf("reason=");
				        		int offsetstatus = sNodeContent.indexOf("status=");							        		
				        		
				        		if(sWorkMode.equals("i"))
				        		{
					        		// An index above zero means the instruction already has a
					        		// reason. That reason is taken as the starting value;
					        		// answering "Yes" blanks it, so a new one is asked for below
					        		// when bReason is set.
					        		if(offset > 0)
					        		{
					        			CommentHandler ch = new CommentHandler(this.plugin);
					        			sReason = ch.getAttr(sNodeContent, "reason=");
						        		int rtn = JOptionPane.showConfirmDialog(null, "You are about to overwrite an existing reason.\nContinue?",
						        		        "Overwrite Reason?", JOptionPane.YES_NO_OPTION);

						        		// *This just blanks out the original reason so it overwrites below
						        		if(rtn == 0)
						        		{
							        		// JOptionPane returns 0 for the Yes option, so only
							        		// Yes blanks the reason.
							        		sReason = "";								        			
						        		}
					        		}
				        		}
				        		else if(offset > 0 || offsetstatus > 0)
				        		{
				        			// Work mode "u" leaves already handled comments untouched.
				        			if(sWorkMode.equals("u"))
				        			{
										AllowHandling = false;					        				
				        			}
				        		}
				        		
				        		// *Add the Status
				        		if(AllowHandling)
				        		{
					        		if(bReason)
						            {
							    	    // The reason dialog appears only when a reason is required
							    	    // and none is available yet.
							    	    if(sReason.isEmpty())
							    	    {
								    		// The dialog owner is the last visible frame, or index
								    		// 0 when none is visible.
								    		Frame[] frmList = null;
							
								    		frmList = JFrame.getFrames();
								    		int iFrameVisible = 0;
								    		for(int i = 0; i < frmList.length; i++)
								    		{
								    			if(frmList[i].isVisible())
								    			{
								    				iFrameVisible = i;
								    			}
								    		}
							
								    		// *Define the Title
											String sTitle = "";
											if (sMode.equals("accept"))
											{
												sTitle = "Accept ... ";
											}
											else
											{
												sTitle = "Reject ... ";
											}
								    		final AcceptRejectDialog arcd = new AcceptRejectDialog (frmList[iFrameVisible], sTitle, this.plugin);
								    	    arcd.setVisible(true);
								    	    sReason = arcd.getsReasonText();
								    	}
						            }
						            
						    	    // *Escape any old things
						    	    if(!sReason.isEmpty())
						    	    {
						    	    	// "&" is replaced first, so the ampersands in entities
						    	    	// added by the later replacements are not escaped a second
						    	    	// time.
						    	    	sReason = sReason.replace("&", "&amp;");
						    	    	sReason = sReason.replace("\"", "&quot;");
						    	    	sReason = sReason.replace("'", "&apos;");
						    	    	sReason = sReason.replace("=", "&equals;");
						    	    	sReason = sReason.replace("<", "&lt;");
						    	    	sReason = sReason.replace(">", "&gt;");
						    	    }

					        		// *Remove both new and old status
							    	offset = sNodeContent.indexOf("status=\"");
							    	// If the instruction already has status=", the prefix is cut
							    	// there, which drops the old status together with everything
							    	// after it up to the closing marker.
							    	if(offset > 0)
							    	{
						    			iEndWalk = offset;
							    	}
					    			// Without a status attribute, iEndWalk still points at
					    			// "--vasontx", so the prefix is the whole content before the
					    			// closing marker.
					    			sStartComment = sNodeContent.substring(0,iEndWalk);
											
					        		// *Modify the Status
							    	if(sMode.equals("accept"))
							    	{
						    			sStartStatus = "<?" + sStartComment + "status=\"a\" ";
	 								}
							    	else if(sMode.equals("reject"))
							    	{	
						    			sStartStatus = "<?" + sStartComment + "status=\"r\" ";
									}
							        
							    	else
							    	{
							    		// Any mode other than "accept" or "reject" writes no
							    		// status attribute.
							    		sStartStatus = "<?" + sStartComment;
									}
							    	
					        		// *Modify the Reason
					        		if(bReason)
					        		{
					        			// The reason attribute is written only when requested,
					        			// even if empty.
					        			sEndComment = sStartStatus + " reason=\"" + sReason + "\"";
						        		sEndComment += sEndStatus + "?>";
					        		}
					        		else
					        		{
					        			sEndComment = sStartStatus;
						        		sEndComment += sEndStatus + "?>";
					        		}
		
								    try {
								    	// *Insert the new PI and delete the old one
								    	controller.insertXMLFragment(sEndComment, commentStart);
								    	// The new instruction is inserted at the highlight start
								    	// before the old node is deleted; the node reference stays
								    	// valid for deleteNode after the insert.
								    	controller.deleteNode(node);
								    	String sGuid = "";
								    	CommentHandler ch = new CommentHandler(this.plugin);
					        			// The guid is read back from the rewritten text and passed
					        			// to modifyComments with the status code a or r.
					        			sGuid = ch.getAttr(sEndComment, "guid=");
								    	String sDoc = "";
								    	editor.save();
							        	
								    	// *This just reloads the content
							        	try {
											// For any mode other than accept or reject, sDoc stays
											// empty and no reload happens.
											if(sMode.equals("accept"))
											{
												sDoc = ch.modifyComments(sGuid,"a",bReason);
											}
											else if(sMode.equals("reject"))
											{
												sDoc = ch.modifyComments(sGuid,"r",bReason);
											}
											
											// A non-empty result replaces the editor content
											// through reloadContent and is saved again.
											if(sDoc.isEmpty() == false)
											{
												final StringReader sr = new StringReader(sDoc);
												editor.reloadContent(sr);
												editor.save();
											}
										} catch (ParserConfigurationException e) {
											e.printStackTrace();
										} catch (SAXException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
								    } catch (AuthorOperationException e) {
								    	e.printStackTrace();
								    }
				        		}
				            }
				            else
				            {
				            	plugin.showMessage("This is not a review comment and does not need to be addressed.");
				            }
			            }
			            else 
			            {
							// *We don't get a result here.
							plugin.showMessage("Error processing comment. Node found is " + node.getName());
						}
					}
				} catch (BadLocationException ble) {
					ble.printStackTrace();
				}
			}
		}

	    // Track changes is switched on after the loop, whatever its state was on entry.
	    if(authorPage.getReviewController().isTrackingChanges() == false)
	    {
            authorPage.getReviewController().toggleTrackChanges();
        }
	}

	/**
	 * Rewrites the instruction of every comment highlight in sorted order, as doAcceptReject does
	 * for one, but only when the node just before the highlight start is type 5; there is no
	 * forward walk. Each rewritten guid is queued, and after the loop each queued guid goes to
	 * modifyComments, with the editor reloaded from every non-empty result. A wait cursor on the
	 * plugin's glass pane is shown during the run.
	 */
	public void doAcceptRejectAll (String sReason, boolean bReason, String sMode, String sWorkMode)
	{
		boolean AllowHandling = true;
		final WSEditor editor = plugin.getCurrentEditor();
		final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
		final Component oxyGlassPane = plugin.getRootGlassPane();

		// *If we have a glass pane then activate it
		if(oxyGlassPane != null)
		{
			// The glass pane, when present, shows a wait cursor until the end of this method.
			oxyGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			oxyGlassPane.setVisible(true);				
		}
		
		if(authorPage.getReviewController().isTrackingChanges())
		{
            authorPage.getReviewController().toggleTrackChanges();
        }

		final AuthorDocumentController controller = authorPage.getDocumentController();
		AuthorReviewController reviewController;

		reviewController = authorPage.getReviewController();
		LinkedList<AuthorPersistentHighlight> CommentHandlings = new LinkedList<AuthorPersistentHighlight>();
		// The highlight list is taken once, before any instruction is rewritten.
		CommentHandlings = new LinkedList<AuthorPersistentHighlight>(Arrays.asList(reviewController.getCommentHighlights()));
		// Sort Comments
    	Collections.sort(CommentHandlings, COMMENT_SORTER);
		LinkedList<String> ScrubList = new LinkedList<String>();
		// sBaseReason restores the dialog's reason for each comment, because the per-comment path
		// may blank or replace sReason.
		final String sBaseReason = sReason;
		for (AuthorPersistentHighlight sortedCommentHandling : CommentHandlings)
		{
			int start = sortedCommentHandling.getStartOffset();
			AllowHandling = true;
			sReason = sBaseReason;
			AuthorNode node;
			try
			{
				// *Now get the node and see if it's a PI (node type 5)
				node = controller.getNodeAtOffset(start - 1);
				
				if (node != null)
				{
		            // Unlike doAcceptReject, a node that is not type 5 is not searched further; it
		            // produces the error message below.
		            if (node.getType() == 5) 
					{
		            	// This has already been vetted as our Processing Instruction
			            if (node.getTextContent().contains("vasontx"))
			            {
			        		String sEndComment = "";
			        		String sNodeContent = node.getTextContent();
			        		int iEndWalk = sNodeContent.lastIndexOf("--vasontx");
			        		String sEndStatus = sNodeContent.substring(iEndWalk);
			        		String sStartComment = "";
			        		String sStartStatus = "";
			        		int offset = sNodeContent.indexOf("reason=");
			        		int offsetstatus = sNodeContent.indexOf("status=");							        		
			        		
			        		// In work mode "i", the existing reason is shown in the overwrite
			        		// question; answering "No" keeps it as this comment's reason.
			        		if(sWorkMode.equals("i"))
			        		{
				        		if(offset > 0)
				        		{
				        			CommentHandler ch = new CommentHandler(this.plugin);
				        			sReason = ch.getAttr(sNodeContent, "reason=");
					        		int rtn = JOptionPane.showConfirmDialog(null, "You are about to overwrite an existing reason:\n\"" + sReason + "\"\nContinue?",
					        		        "Overwrite Reason?", JOptionPane.YES_NO_OPTION);

					        		// *This just blanks out the original reason so it overwrites below
					        		if(rtn == 0)
					        		{
						        		sReason = "";
					        		}
				        		}
			        		}
			        		else if(offset > 0 || offsetstatus > 0)
			        		{
			        			if(sWorkMode.equals("u"))
			        			{
									AllowHandling = false;
			        			}
			        		}
			        		
			        		// *Add the Status
			        		if(AllowHandling)
			        		{
				        		if(bReason)
					            {
						    	    // An empty reason at this point opens a dialog for this
						    	    // comment alone.
						    	    if(sReason.isEmpty())
						    	    {
							    		Frame[] frmList = null;
						
							    		frmList = JFrame.getFrames();
							    		int iFrameVisible = 0;
							    		for(int i = 0; i < frmList.length; i++)
							    		{
							    			if(frmList[i].isVisible())
							    			{
							    				iFrameVisible = i;
							    			}
							    		}
						
							    		// *Define the Title
										String sTitle = "";
										if (sMode.equals("accept"))
										{
											sTitle = "Accept ... ";
										}
										else
										{
											sTitle = "Reject ... ";
										}
							    		final AcceptRejectDialog arcd = new AcceptRejectDialog (frmList[iFrameVisible], sTitle, this.plugin);
							    	    arcd.setVisible(true);
							    	    sReason = arcd.getsReasonText();
							    	}
					            }
					            
					    	    // *Escape any old things
					    	    if(!sReason.isEmpty())
					    	    {
					    	    	sReason = sReason.replace("&", "&amp;");
					    	    	sReason = sReason.replace("\"", "&quot;");
					    	    	sReason = sReason.replace("'", "&apos;");
					    	    	sReason = sReason.replace("=", "&equals;");
					    	    	sReason = sReason.replace("<", "&lt;");
					    	    	sReason = sReason.replace(">", "&gt;");
					    	    }
			        		
						    	// *Remove both new and old status
						    	offset = sNodeContent.indexOf("status=\"");
						    	if(offset > 0)
						    	{
					    			iEndWalk = offset;
						    	}
				    			sStartComment = sNodeContent.substring(0,iEndWalk);
										
						    	// *Modify the Status
						    	if(sMode.equals("accept"))
						    	{
					    			sStartStatus = "<?" + sStartComment + "status=\"a\" ";
								}
						    	else if(sMode.equals("reject"))
						    	{	
					    			sStartStatus = "<?" + sStartComment + "status=\"r\" ";
								}
						    	else
						    	{
						    		sStartStatus = "<?" + sStartComment;
								}
						    	
				        		// *Modify the Reason
				        		if(bReason)
				        		{
				        			sEndComment = sStartStatus + " reason=\"" + sReason + "\"";
					        		sEndComment += sEndStatus + "?>";
				        		}
				        		else
				        		{
				        			sEndComment = sStartStatus;
					        		sEndComment += sEndStatus + "?>";
				        		}

								// Track changes is checked and turned off before each rewrite.
								try {
									// *Delete the node, insert the fragment, and add it to the scrub list
									if(authorPage.getReviewController().isTrackingChanges())
									{
						                authorPage.getReviewController().toggleTrackChanges();
						            }

									// The new instruction is inserted before the old node is
									// deleted, as in doAcceptReject.
									controller.insertXMLFragment(sEndComment, start);
									controller.deleteNode(node);
									String sGuid = "";
						        	CommentHandler ch = new CommentHandler(this.plugin);
						        	sGuid = ch.getAttr(sEndComment, "guid=");
									// The guid is queued, and reloading waits until every
									// instruction has been rewritten and saved.
									ScrubList.add(sGuid);
									editor.save();

								} catch (AuthorOperationException ae) {
									ae.printStackTrace();
								}
			        		}
			            }
		            }
		            else 
		            {
						// *We don't get a result here.
						plugin.showMessage("Error processing comment. Node found is " + node.getName());
					}
				}	
			}
			catch (BadLocationException ble) 
			{
				ble.printStackTrace();
			}
		}
		
		// One modifyComments call is made per queued guid, with the status code taken from sMode.
		CommentHandler ch = new CommentHandler(this.plugin);
		for(String sGuid : ScrubList)
		{
    	   	String sDoc = "";

			// For a mode other than accept or reject, sDoc stays empty and that guid causes no
			// reload.
			if(sMode.equals("accept"))
			{
				try {
					sDoc = ch.modifyComments(sGuid,"a",bReason);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(sMode.equals("reject"))
			{
				try {
					sDoc = ch.modifyComments(sGuid,"r",bReason);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Each non-empty result reloads and saves the editor, so the last successful call
			// decides the final content.
			if(sDoc.isEmpty() == false)
			{
				final StringReader sr = new StringReader(sDoc);
				editor.reloadContent(sr);
				editor.save();
			}
		}
	    // Track changes is left on when the run ends.
	    if(authorPage.getReviewController().isTrackingChanges() == false)
	    {
            authorPage.getReviewController().toggleTrackChanges();
        }
	    
	    // *Clear out the Glasspane
	    if(oxyGlassPane != null)
		{
	    	oxyGlassPane.setCursor(Cursor.getDefaultCursor());
	    	oxyGlassPane.setVisible(false);
		}
	}
	
	/**
	 * Moves the caret to the next editable position from newStart and selects the word there,
	 * again and again, until that word's ends pass the schema checks and no comment starts at it,
	 * or until a step begins where the last one did. It returns true only when the accepted word
	 * lies strictly inside the original range; otherwise it inserts a space at the accepted start
	 * and calls delete(start, start) there, and returns false.
	 */
	public boolean GoToNextPosition(WSAuthorEditorPage ap,int start, int end, int iLength)
	{
		// *Create AuthorSchemaAccess
		AuthorDocumentController adController = ap.getDocumentController();
		AuthorSchemaManager authorSchemaManager = adController.getAuthorSchemaManager();
		
		boolean allow = false;
		boolean fail = false;
		// newStart is the origin of the next search step; iLastStart tracks the previous origin to
		// detect a stall.
		int newStart = start;
		// *Keep the original selection to compare against
		int origStart = start;
		int origEnd = end;
		int iLastStart = -1;
		// The loop stops once a valid, uncommented position is found, or when the next move
		// would start from the same position as the last one.
		while(fail == false)
		{
			// Stall guard. Example: if a step from 50 yields a word starting at 50, the next pass
			// sees newStart == iLastStart and stops with allow still false.
			if(newStart == iLastStart)
			{
				break;
			}
			iLastStart = newStart;
			// *Move to the next editable position.
			try {
				// A BadLocationException only prints a trace, and the selection is then read as it
				// stands.
				ap.goToNextEditablePosition(newStart, iLength);
				ap.selectWord();
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			start = ap.getSelectionStart();
			end = ap.getSelectionEnd();
			
			try {
				// *Check comment position
				WhatElementsCanGoHereContext piCanGoHereContextStart = authorSchemaManager.createWhatElementsCanGoHereContext(ap.getSelectionStart());
				WhatElementsCanGoHereContext piCanGoHereContextEnd = authorSchemaManager.createWhatElementsCanGoHereContext(ap.getSelectionEnd());
				List canGoHerePIS = authorSchemaManager.whatElementsCanGoHere(piCanGoHereContextStart);
				List canGoHerePIS_End = authorSchemaManager.whatElementsCanGoHere(piCanGoHereContextEnd);
				
				// Both element lists must exist and text must be insertable at both ends before a
				// word is accepted.
				if(canGoHerePIS != null && canGoHerePIS_End != null && 
						authorSchemaManager.canInsertText(start) &&
						authorSchemaManager.canInsertText(end)) 
				{
					// *Make sure we aren't just overlapping our existing comments
					AuthorPersistentHighlight[] TestHighlights = ap.getReviewController().getCommentHighlights();
					boolean bFound = false;
					for(int j = 0; j < TestHighlights.length; j++) 
					{
						// A word whose start equals an existing comment's start is rejected, and
						// the search continues from it.
						if(ap.getSelectionStart() == TestHighlights[j].getStartOffset()) 
						{
							bFound = true;
							break;
						}
					}
					
					// *If we found it, keep looking.
					if(bFound)
					{
						// The search continues from this word's start; the stall guard ends it if
						// the next step does not move.
						newStart = start;
						continue;
					}
					
					// *Stop looking after this position
					fail = true;

					// *If everything is as we expect it...success.
					if(start > origStart && end < origEnd)
						allow = true;
					else {
						// *And then click it to set to the start of the next highlight to go there
						try {
							// Reached when the accepted word is not strictly inside the original
							// range. Example: original 10–30 with word 12–18 returns true, while
							// word 35–40 comes here and returns false.
							ap.getDocumentController().insertXMLFragment(" ", start);

							// *Went into the document to make a change to reset the position
							ap.getDocumentController().delete(start, start);
						} catch (AuthorOperationException e) {
							e.printStackTrace();
						}
					}
				}
				else if (authorSchemaManager.canInsertText(start) == true && 
						authorSchemaManager.canInsertText(end) == true) {
					// Both remaining branches continue from the word just found.
					newStart = start;
				}
				else {
					//*If failure, reset and go on
					newStart = start;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		return allow;
	}
	
	/**
	 * Returns true only when a highlight has exactly these start and end offsets and its
	 * instruction contains thread="yes" at an index above zero. The instruction is located as
	 * elsewhere: the node before the start, or else a forward walk to the end offset inclusive.
	 */
	public boolean hasThread(int start, int end)
	{
		boolean bResult = false;
		final WSEditor editor = plugin.getCurrentEditor();
		final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();

		final AuthorDocumentController controller = authorPage.getDocumentController();
		AuthorReviewController reviewController;

		reviewController = authorPage.getReviewController();
		LinkedList<AuthorPersistentHighlight> CommentHandlings = new LinkedList<AuthorPersistentHighlight>();
		CommentHandlings = new LinkedList<AuthorPersistentHighlight>(Arrays.asList(reviewController.getCommentHighlights()));
		// Sort Comments
    	Collections.sort(CommentHandlings, COMMENT_SORTER);

		for (AuthorPersistentHighlight sortedCommentHandling : CommentHandlings)
		{
			int commentStart = sortedCommentHandling.getStartOffset();
			int commentEnd = sortedCommentHandling.getEndOffset();
			
			// Callers pass getEndOffset without the +1 used elsewhere, and this comparison expects
			// that raw value.
			if(start == commentStart && end == commentEnd)
			{
				AuthorNode node;
				try
				{
					// *Now get the node and see if it's a PI (node type 5)
					node = controller.getNodeAtOffset(commentStart - 1);
					
					if (node != null)
					{
			            if (node.getType() != 5) 
			            {
			            	int iWalk = commentStart;
							while (node != null && node.getType() != 5 && iWalk <= commentEnd) 
							{
			                    node = controller.getNodeAtOffset(iWalk);
			                    iWalk++;
							}
						}
						
			            if (node.getType() == 5)
			            {
			            	// This has already been vetted as our Processing Instruction
				            if (node.getTextContent().contains("vasontx"))
				            {
				        		String sNodeContent = node.getTextContent();
				        		// Only the presence of the exact text thread="yes" counts; any
				        		// other value or spacing reads as no thread.
				        		int offset = sNodeContent.indexOf("thread=\"yes\"");
				        		if(offset > 0) 
				        		{
				        			bResult = true;
				        		}
			            	}
			            }
		        	}
				} 
				catch (BadLocationException ble) 
				{
					ble.printStackTrace();
				}
	    	}
		}
		return bResult;
	}

	/**
	 * Opens the discussion for the comment whose highlight matches the selection exactly. It reads
	 * comment_id, guid, author, comment and timestamp from the instruction, refuses with an error
	 * when comment_id is missing, and saves with the page locked. A new thread then fetches
	 * replies, shows the discussion dialog and, if a reply was typed, posts it and marks the
	 * comment threaded through modifyThreads when its text lacks "➨". bSetReply is passed to the
	 * dialog; the returned string is always empty.
	 */
	public String doSetThread(boolean bSetReply)
	{
        String res = "";
    	final WSEditor editor = plugin.getCurrentEditor();
    	WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
    	
		final AuthorDocumentController controller = authorPage.getDocumentController();
		AuthorReviewController reviewController;

		reviewController = authorPage.getReviewController();
		LinkedList<AuthorPersistentHighlight> CommentHandlings = new LinkedList<AuthorPersistentHighlight>();
		
		final CommentHandler comph = new CommentHandler(this.plugin);
    	// Callers select the comment's exact highlight offsets before calling, since the loop
    	// below needs an exact match.
    	int start = authorPage.getSelectionStart();
    	int end = authorPage.getSelectionEnd();
    	CommentHandlings = new LinkedList<AuthorPersistentHighlight>(Arrays.asList(reviewController.getCommentHighlights()));
		// Sort Comments
    	Collections.sort(CommentHandlings, COMMENT_SORTER);
		for (AuthorPersistentHighlight sortedCommentHandling : CommentHandlings)
		{
			int iCommentStart = sortedCommentHandling.getStartOffset();
			int iCommentEnd = sortedCommentHandling.getEndOffset();
			boolean bAllowHandling = true;

			// Both bounds are compared without adjustment, matching the raw offsets the callers
			// select.
			if((start == iCommentStart) && (end == iCommentEnd))
			{
    			final String sOxyCommentText = sortedCommentHandling.getClonedProperties().get("comment");
    			AuthorNode node;
	        	try {
					// *Now get the node and see if it's a PI (node type 5)
					node = controller.getNodeAtOffset(iCommentStart - 1);
					if (node != null) {
		            	// The PI that owns a comment normally sits just before its start offset;
		            	// when it doesn't, offsets inside the comment are walked forward one by one
		            	// until a node of type 5 (processing instruction) turns up.
		            	int iWalk = iCommentStart;
						while (node != null && node.getType() != 5 && iWalk <= iCommentEnd) 
						{
		                    node = controller.getNodeAtOffset(iWalk);
		                    iWalk++;
						}

			            if (node.getType() == 5) 
			            {
							if (node.getTextContent().contains("vasontx")) 
							{
						        // *Set our PI and Attribute
								obviviaPI = node.getTextContent();
								
								int iOffset = obviviaPI.indexOf("comment_id=");

	        					// *Unlike normal, this offset has to be greater than zero since it first appears on the authors comment
	        					if (!(iOffset > 0)) 
	        					{
	         						plugin.showError ("Comments must be refreshed before you may enter a reply");
	         						bAllowHandling = false;
	         					}

	        					if(bAllowHandling)
	        					{
								    // Both values are final because the reply thread below reads
								    // them after this method has returned.
								    final String sCommentID = comph.getAttr(obviviaPI, "comment_id=");
								    final String sSourceGuid = comph.getAttr(obviviaPI, "guid=");

					        		// *Turn off track changes and lock the page
								    if(authorPage.getReviewController().isTrackingChanges())
								    {
								    	authorPage.getReviewController().toggleTrackChanges();
								    }
					                // The page is locked and saved before the thread starts, so
					                // the document is stable while the dialog is open.
					                authorPage.setEditable(false);
					                editor.save();

					                final String sCommentAuthor = comph.getAttr(obviviaPI, "author=");
					                final String sCommentText = comph.getAttr(obviviaPI, "comment=");
					                final String sCommentTime = comph.getAttr(obviviaPI, "timestamp=");
					                
					                // *Start Replies
									Thread t = new Thread(new Runnable() 
									{
										// Runs apart from the caller, which has already relocked
										// and saved by the time the dialog appears.
										public void run()
										{
							                String sReplyText = "";
							                Frame[] frmList = null;

											// The dialogs are owned by the last visible frame, or
											// index 0 when none is visible.
											frmList = JFrame.getFrames();
											int iFrameVisible = 0;
											for(int i = 0; i < frmList.length; i++)
											{
												if(frmList[i].isVisible())
												{
													iFrameVisible = i;
												}
											}
											
								    		// A separate handler instance is created for use
								    		// inside this thread.
								    		final CommentHandler ch = new CommentHandler(plugin);
								    		
								    		// Get the replies
								    		GetReplyAction getrply = new GetReplyAction(plugin,plugin.getPluginWorkspaceAccess(),plugin.getObvivia(),sCommentID);
								    		// The dialog is hidden by the DONE state listener
								    		// registered next, the same pattern as the comment
								    		// refresh.
								    		final WaitDialog waitDialog2 = new WaitDialog(frmList[iFrameVisible], "Getting Replies");
	
								    		getrply.addPropertyChangeListener(new PropertyChangeListener() {
								    			public void propertyChange(PropertyChangeEvent evt) {
								    				if (evt.getPropertyName().equals("state")) {
								    					if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
								    						waitDialog2.setVisible(false);
								    					}
								    				}
								    			}
								    		});

								    		try 
								    		{
								    			getrply.execute();
								    		} 
								    		catch (Exception ex) 
								    		{
								    			plugin.showMessage("ERROR: " + ex.toString());
								    		}

								    		// Display the waitdialog unless the worker has already finished
								    		showWaitDialogUnlessDone(waitDialog2, getrply);
								    		// setVisible(true) on the wait dialog returns only
								    		// once the worker reaches DONE and hides it, so the
								    		// reply text is read after the worker has finished.
								    		// A failed lookup is reported, not shown as a comment
								    		// without replies.
								    		try 
								    		{
								    			getrply.get();
								    		} 
								    		catch (Exception ex) 
								    		{
								    			plugin.showError("Replies could not be retrieved: " + ex.getCause());
								    			return;
								    		}
								    		// Read only after get() has returned normally.
								    		sReplyText = getrply.getsReplyText();

								    		// The dialog shows the original comment and the
								    		// fetched replies; bSetReply is passed through
								    		// unchanged.
								    		final ThreadedCommentsDialog tcd = new ThreadedCommentsDialog (frmList[iFrameVisible], "Comment Discussion", plugin, sCommentAuthor, sCommentText, sCommentTime, sReplyText, bSetReply);
								    		tcd.setVisible(true);
								    		sNewReply = tcd.getsReplyText();

								    		// A reply is posted only when the dialog returned
								    		// non-empty text.
								    		if(!sNewReply.isEmpty() && sNewReply != null)
								    		{
									    		SetReplyAction  setreply = new SetReplyAction(plugin,plugin.getPluginWorkspaceAccess(),plugin.getObvivia(),sCommentID,sNewReply);
									    		// run is called directly, so the reply is posted on
									    		// this thread before the marker check.
									    		setreply.run();
									    		
												// *Check if already has discussion
									        	if(!sOxyCommentText.contains("➨"))
									        	{
									        		// *Now check discussions
								    	    	   	String res = "";
								    	            try {
								    					// Only the first reply marks the instruction. The
								    					// "➨" test uses the comment text captured before the
								    					// thread started, and "a" and true are passed as
								    					// given.
								    					res = ch.modifyThreads(sSourceGuid,"a",true);
								    				} catch (ParserConfigurationException e) {
								    					e.printStackTrace();
								    				} catch (SAXException e) {
								    					e.printStackTrace();
								    				} catch (IOException e) {
								    					e.printStackTrace();
								    				}
								            	   	
								            	   	// The editor is reloaded and saved only when
								            	   	// modifyThreads returned content.
								            	   	if(!res.isEmpty())
								            	   	{
									    				StringReader sr = new StringReader(res);
									            	   	editor.reloadContent(sr);
									                    editor.save();
								            	   	}
									        	}
							        	 	}
										}
									});
									
									// *Kick off Thread									            
									t.start();
	
									// These lines run right after start(), without waiting for the
									// reply thread.
									if(authorPage.getReviewController().isTrackingChanges())
									{
										authorPage.getReviewController().toggleTrackChanges();
									}
					                authorPage.setEditable(false);
					                editor.save();
	        					}
							}
						}
					}
				} 
	        	catch (Exception be) 
	        	{
					// Any exception in the lookup or setup is reported with an "End: " prefix, and
					// the loop continues with the next highlight.
					plugin.showError("End: " + be.toString());
				}
			}
		}
		// res is never reassigned, so every call returns an empty string.
		return res;
	}
	
	/**
	 * Makes the plugin's attachment button visible and enabled, and stores the directory, only
	 * when a folder named Attachments exists beside the edited file; otherwise the button is
	 * hidden.
	 */
	private void customizeAttachment(WSEditor currentEditor, OxygenWorkspaceAccessPluginExtension plugin) 
	{
		String sAttachLoc = null;
		try 
		{
			// A literal '+' is turned into %2B before decoding, because URLDecoder would otherwise
			// turn it into a space.
			sAttachLoc = URLDecoder.decode(currentEditor.getEditorLocation().toExternalForm().replace("+", "%2B"), "UTF-8");
			int offset = sAttachLoc.lastIndexOf('/');
	        if (offset > 0)
	        {
	        	// The scheme prefix of the decoded external form is dropped, plus the slash
	        	// before a drive letter, so "file:/C:/docs/a.xml" becomes "C:/docs" and then
	        	// "C:/docs/Attachments".
	        	sAttachLoc = sAttachLoc.substring(sAttachLoc.matches("^file:/[A-Za-z]:.*") ? 6 : 5, offset) + "/Attachments";
			}
			
			// *Now see if the attachment folder exists
			File file = new File(sAttachLoc);
			// Both exists and isDirectory must hold; a plain file named Attachments hides the
			// button.
			if (file.exists() && file.isDirectory())
			{
				// *If the folder exists then activate the button
				plugin.getAttachmentButton().setVisible(true);
				plugin.getAttachmentButton().setEnabled(true);
				plugin.setAttachmentDir(sAttachLoc);					
			}
			else
			{
				// *If the folder doesn't exist then ignore the button
				plugin.getAttachmentButton().setVisible(false);
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders highlights by start offset, then end offset, then by their "timestamp" property,
	 * oldest first. Example: two comments both spanning 10–20 are ordered by the dates parsed from
	 * their timestamps.
	 */
	private static final Comparator<AuthorPersistentHighlight> COMMENT_SORTER = new Comparator<AuthorPersistentHighlight>() 
	{
		public int compare(AuthorPersistentHighlight a1, AuthorPersistentHighlight a2) 
		{
			int Start1 = a1.getStartOffset();
			int End1 = a1.getEndOffset();
			int Start2 = a2.getStartOffset();
			int End2 = a2.getEndOffset();

			// Start offsets decide first; end offsets are compared only when the starts are equal.
			if (Start1 < Start2) 
			{
				return -1;
			}
			if (Start1 > Start2) 
			{
				return 1;
			}

			if (End1 < End2) 
			{
				return -1;
			}
			if (End1 > End2) 
			{
				return 1;
			}

			// *Same range: sort by timestamp
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
    		// parse with a ParsePosition returns null rather than throwing when the text does not
    		// match the pattern yyyyMMdd'T'HHmmssZ.
    		return sdf.parse(a1.getClonedProperties().get("timestamp"), new ParsePosition(0)).compareTo(
            sdf.parse(a2.getClonedProperties().get("timestamp"), new ParsePosition(0)));
		}
	};    
    
    /**
     * Callout and popup entry for removing a comment; it goes through the built-in remove action,
     * so the remove-comment listeners registered in editorOpened decide what happens.
     */
    public class RemoveCommentAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public RemoveCommentAction(final String actionName) {
            super(actionName);
        }

		/**
		 * Unlocks the page and forces the built-in action enabled first, because the read-only
		 * page in review modes may otherwise block it.
		 */
		public void actionPerformed(final ActionEvent e) {
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) plugin.getCurrentEditor().getCurrentPage();
			final AuthorActionsProvider provider = authorPage.getActionsProvider();

			final Object action = provider.getAuthorCommonActions().get("Edit/Remove_comments");
			authorPage.setEditable(true);
			((Action) provider.getAuthorCommonActions().get("Edit/Remove_comments")).setEnabled(true);
			provider.invokeAction(action);
		}
	}    

    /**
     * Callout and popup entry for editing or replying; it passes through the built-in edit action
     * and its listeners.
     */
    public class ModifyCommentAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		final WSEditor editor = plugin.getCurrentEditor();
		final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();

		public ModifyCommentAction(final String actionName) {
            super(actionName);
        }

		/**
		 * Reads the page again at click time; the fields captured at construction are not used
		 * here.
		 */
		public void actionPerformed(final ActionEvent e) {
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) plugin.getCurrentEditor().getCurrentPage();
			final AuthorActionsProvider provider = authorPage.getActionsProvider();

			final Object action = provider.getAuthorCommonActions().get("Edit/Edit_Comment");
			authorPage.setEditable(true);
			((Action) provider.getAuthorCommonActions().get("Edit/Edit_Comment")).setEnabled(true);
			
			// The caret is placed one past the selection start after the selection is cleared, so
			// the edit listener's caret tests fall inside the comment. Example: a comment starting
			// at 15 puts the caret at 16.
			int iCurOffset = authorPage.getSelectionStart();
			iCurOffset = iCurOffset + 1;
			authorPage.select(0, 0);
			authorPage.setCaretPosition(iCurOffset);
			provider.invokeAction(action);
		}
	}
	
	/**
	 * Unlocks the page, forces the built-in add-comment action enabled and invokes it, so the
	 * add-comment listeners run when they have been registered.
	 */
	public class InsertCommentAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		final WSEditor editor = plugin.getCurrentEditor();
		final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();

		public InsertCommentAction(final String actionName) {
			super(actionName);
		}

		public void actionPerformed(final ActionEvent e) {
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) plugin.getCurrentEditor().getCurrentPage();
			final AuthorActionsProvider provider = authorPage.getActionsProvider();

			final Object action = provider.getAuthorCommonActions().get("Edit/Add_Comment");
			authorPage.setEditable(true);
			((Action) provider.getAuthorCommonActions().get("Edit/Add_Comment")).setEnabled(true);
			authorPage.setEditable(true);
			provider.invokeAction(action);
		}
	}

	/**
	 * Opens the discussion without reply input (doSetThread(false)) for the comment under the
	 * caret; when several comments are there, each is offered through a confirmation.
	 */
	public class ShowDiscussionAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ShowDiscussionAction(final String actionName) {
			super(actionName);
		}

		/**
		 * The same two passes are used as in the edit listener: first the selection start with
		 * inclusive bounds, then the caret with the end widened by one.
		 */
		public void actionPerformed(final ActionEvent e) {
			final WSEditor editor = plugin.getCurrentEditor();
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
			final int iCaretOffset = authorPage.getCaretOffset();
			final AuthorPersistentHighlight[] AuthorPersistentHighlights = authorPage.getReviewController().getCommentHighlights();

			int iCommentCount = 0;
			int iOwnComments = 0;
			int start = 0;
			int end = 0;
			int iCount = 0;
			int selectionStart = 0;

			// *If we have a token
			if(authorPage.hasSelection())
			{
				// *Handle the Selection
				selectionStart = authorPage.getSelectionStart();
				authorPage.select(selectionStart, selectionStart);
			}
			else
			{
				selectionStart = iCaretOffset;
				authorPage.select(selectionStart, selectionStart);
			}

			LinkedHashMap<Integer,String> hmCommentGUIDData = new LinkedHashMap<Integer,String>();

			for(int i = 0; i < AuthorPersistentHighlights.length; i++)
			{
				start = AuthorPersistentHighlights[i].getStartOffset();
				end = AuthorPersistentHighlights[i].getEndOffset();
				if (selectionStart >= start && selectionStart <= end)
				{
					String sAuthor = null;
					iCommentCount++;
					final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
		            final LinkedHashMap<String, String>props = obj.getClonedProperties();

		            sAuthor = props.get("author");
		                
		            if (sAuthor.equals(plugin.getReviewAuthor(editor)))
					{
						iOwnComments++;
					}
				}
			}
			
			// OBVIVIA: Only continue if we have a comment
			if(iCommentCount > 0)
			{
	    		// With a single match, every highlight containing the caret opens its discussion
	    		// without asking.
	    		if(iCommentCount == 1)
				{
		    		for(int i = 0; i < AuthorPersistentHighlights.length; i++)
					{
		    			start = AuthorPersistentHighlights[i].getStartOffset();
						end = AuthorPersistentHighlights[i].getEndOffset()+1;
		                // The end is widened by one. Example: a highlight at 10–20 matches a caret
		                // at 10 through 21.
		                if (iCaretOffset >= start && iCaretOffset <= end)
		                {
		                	authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
		                	doSetThread(false);
		                }
					}
				}
				else
				{
					// With several matches, each is confirmed in order, and every "Yes" opens a
					// discussion.
					for(int i = 0; i < AuthorPersistentHighlights.length; i++)
					{
						start = AuthorPersistentHighlights[i].getStartOffset();
				        end = AuthorPersistentHighlights[i].getEndOffset()+1;
				        if (iCaretOffset >= start && iCaretOffset <= end)
				        {
							String sCommentText = null;
							final AuthorPersistentHighlight obj = AuthorPersistentHighlights[i];
				            final LinkedHashMap<String, String>props = obj.getClonedProperties();
	
				            sCommentText = props.get("comment");

				            if(plugin.getPluginWorkspaceAccess().showConfirmDialog("Show Discussion", "Multiple comments were selected.  Do you want to Show Discussion for this comment?\n\"" + sCommentText + "\"", new String[]{"Yes", "No"}, new int[]{0,1}) == 0) 
				            {
					    		authorPage.select(AuthorPersistentHighlights[i].getStartOffset(),AuthorPersistentHighlights[i].getEndOffset());
								doSetThread(false);
							}
				        }
					}
				}
			}
		}
	}
	
	/**
	 * Shows, for each comment whose range (end widened by one) contains the caret, its author,
	 * timestamp, status with an optional reason, and text, one message per match.
	 */
	public class ShowCommentStatusAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ShowCommentStatusAction(final String actionName) {
			super(actionName);
		}

		public void actionPerformed(final ActionEvent e) {
			final WSEditor editor = plugin.getCurrentEditor();
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
			final CommentHandler ch = new CommentHandler(plugin);
			final int iCaretOffset = authorPage.getCaretOffset();
			final AuthorDocumentController controller = authorPage.getDocumentController();
			final AuthorPersistentHighlight[] AuthorPersistentHighlights = authorPage.getReviewController().getCommentHighlights();

			int start = 0;
			int end = 0;
			  
				for(int i = 0; i < AuthorPersistentHighlights.length; i++)
				{
					start = AuthorPersistentHighlights[i].getStartOffset();
			        end = AuthorPersistentHighlights[i].getEndOffset()+1;
			            
			        // Only instructions directly before the highlight start are read; no forward
			        // walk is made.
			        if (iCaretOffset >= start && iCaretOffset <= end)
			        {
			        	AuthorNode node;
			        	try {

							// The node at start − 1 is where the add-comment listener inserts the
							// instruction.
							node = controller.getNodeAtOffset(start - 1);
							
							if (node != null)
							{
					            if (node.getType() == 5) 
								{

					            	// This has already been vetted as our Processing Instruction
						            if (node.getTextContent().contains("vasontx"))
						            {
							        	String sAuthor;
										String sStatus;
										String sReason;
										String sText;
										String sCommentText;
										String sCommentTime;

							        	// *Set our PI and Attribute
							        	String sNodeContent = node.getTextContent();
							        	sAuthor = ch.getAttr(sNodeContent, "author=");
							        	sReason = ch.getAttr(sNodeContent, "reason=");
							        	sStatus = ch.getAttr(sNodeContent, "status=");
							        	sCommentTime = ch.getAttr(sNodeContent, "timestamp=");
							        	sCommentText = ch.getAttr(sNodeContent, "comment=");

							        	sText = "Commented by [" + sAuthor + "] at " + sCommentTime + "\n";

										// Status lines appear only when the instruction has a
										// status; "a" and "r" produce the two labels, and any
										// other value shows no label but still prints the reason
										// line.
										if(!sStatus.isEmpty())
										{
											if(sStatus.equals("a"))
											{
							        			sText = sText + "✓ACCEPTED\n";
											}
											else if(sStatus.equals("r"))
											{
							        			sText = sText + "✗REJECTED\n";
											}

							        		if(!sReason.isEmpty())
							        		{
									        	sText = sText + "REASON: \"" + sReason + "\"\n";
							        		}
							        		else
							        		{
									        	sText = sText + "\n";
							        		}
										}
							        	sText = sText + "COMMENT: " + sCommentText;
							    		
							    		plugin.showMessage(sText);
						            }
					            }
				            }
						} 
						catch (BadLocationException be) 
						{
							be.printStackTrace();
						}
		            }
			
	        }
		}
	}

	/**
	 * Builds a single report covering every comment instruction found just before its highlight,
	 * and appends the document text each one covers, using the instruction's length attribute.
	 */
	public class ShowCommentReportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ShowCommentReportAction(final String actionName) {
			super(actionName);
		}

		public void actionPerformed(final ActionEvent e) {
			final WSEditor editor = plugin.getCurrentEditor();
			final WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editor.getCurrentPage();
			final  CommentHandler ch = new CommentHandler(plugin);
			final AuthorDocumentController controller = authorPage.getDocumentController();
			final AuthorPersistentHighlight[] AuthorPersistentHighlights = authorPage.getReviewController().getCommentHighlights();

			// Start the Report String
			String sReport = "COMMENT REPORT\n" + "--------------------------------------------";
			// Every highlight is visited; those without a type-5 "vasontx" node just before their
			// start add nothing.
			for(int i = 0; i < AuthorPersistentHighlights.length; i++)
			{
				final int start = AuthorPersistentHighlights[i].getStartOffset();

	        	AuthorNode node;
	        	try {
	        		
					// No forward walk is made, so instructions not directly before a highlight are
					// left out of the report.
					node = controller.getNodeAtOffset(start - 1);
					
					if (node != null)
					{
			            if (node.getType() == 5) 
						{

			            	// This has already been vetted as our Processing Instruction
				            if (node.getTextContent().contains("vasontx"))
				            {
					        	String sNodeContent = node.getTextContent();
					        	
					        	// *Put together the Report String
					        	String sAuthor = ch.getAttr(sNodeContent, "author=");
					        	String sReason = ch.getAttr(sNodeContent, "reason=");
					        	String sStatus = ch.getAttr(sNodeContent, "status=");
					        	String sCommentText = ch.getAttr(sNodeContent, "timestamp=");
					        	String sComment = ch.getAttr(sNodeContent, "comment=");
					        	
					        	// *Add to the report right here.
					        	sReport = sReport + "\n\nCommented by [" + sAuthor + "] at " + sCommentText + "\n";

								// Only an instruction with a status gets a status and reason line.
								if(!sStatus.isEmpty())
								{
									if(sStatus.equals("a"))
									{
							        	sReport = sReport + "✓ACCEPTED\n";
									}
									else if(sStatus.equals("r"))
									{
						        		sReport = sReport + "REJECTED\n";
									}

									if(!sReason.isEmpty())
									{
							        	sReport = sReport + "REASON: \"" + sReason + "\"\n";
									}
									else
									{
							        	sReport = sReport + "REASON: " + "\n";
									}
								}
								sReport = sReport + "COMMENT: " + sComment;

						    	// *Add to the end of the comment the text associated with it.
                            	int iLength = Integer.parseInt(ch.getAttr(sNodeContent,"length="));

                            	String sCommentFound = "";
                                
                            	//*This is Where we get the content stream here
								final TextContentIterator tci = controller.getTextContentIterator(node.getEndOffset(), node.getEndOffset() + iLength);
								// Text runs from the instruction's end offset over length offsets
								// are joined in order. Example: a length of 12 reads the text
								// between the instruction's end and 12 offsets later.
								while(tci.hasNext()) {
									final TextContext tc = tci.next();
									sCommentFound = sCommentFound + tc.getText();
                               }
                            
								// The covered text follows the comment body in the report.
								sReport = sReport + "\nTEXT: " + sCommentFound;
				            }
			            }
		            }
				}
	        	catch (BadLocationException be) 
	        	{
					be.printStackTrace();
				}
			}
			
    		// The whole report is shown in one message after all highlights have been processed.
    		plugin.showMessage(sReport);
		}
	}	

	/**
	 * Callout entry in "editing" mode that accepts or rejects the single comment matching the
	 * selection.
	 */
	public class AcceptRejectCommentAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		private String mode;
		private boolean bReason;
		/**
		 * Starts empty and is never changed here, so doAcceptReject always receives an empty
		 * reason and opens its dialog when bReason is true.
		 */
		private String sReason = new String();

		public AcceptRejectCommentAction(final String actionName, final String mode, final boolean bReason) 
		{
            super(actionName);
            this.mode = mode;
            this.bReason = bReason;
        }

		/**
		 * Work mode "i" makes doAcceptReject ask before overwriting a reason the comment already
		 * has.
		 */
		public void actionPerformed(final ActionEvent actionEvent) 
		{
			doAcceptReject(sReason,bReason,mode,"i");
		}
	}

	/**
	 * Callout entry that accepts ("a") or rejects ("r") every comment, using a reason and work
	 * mode taken from a dialog.
	 */
	public class AcceptAllCommentAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		private String sAction;

		public AcceptAllCommentAction(final String actionName, final String action) 
		{
            super(actionName);
            sAction = action;
        }

		public void actionPerformed(final ActionEvent actionEvent) 
		{
			// *Get the frame info
    		Frame[] frmList = null;
			String sKeyWord = "";
			String sReason;
			int iFrameVisible = 0;

			// *Get our Frame listings
    		frmList = JFrame.getFrames();
    		iFrameVisible = 0;
    		// The dialog owner is the last visible frame, or index 0 when none is visible.
    		for(int i = 0; i < frmList.length; i++)
    		{
    			if(frmList[i].isVisible())
    			{
    				iFrameVisible = i;
    			}
    		}
    		
    		// Any value other than "a" shows the reject dialog.
    		if(sAction.equals("a"))
			{
				final AcceptRejectAllDialog arcd = new AcceptRejectAllDialog (frmList[iFrameVisible], "Accept ... ", plugin);
				arcd.setVisible(true);
				sKeyWord = arcd.getToggleAction();				
			    sReason = arcd.getsReasonText();
			}
			else
			{
				final AcceptRejectAllDialog arcd = new AcceptRejectAllDialog (frmList[iFrameVisible], "Reject ... ", plugin);
				arcd.setVisible(true);
				sKeyWord = arcd.getToggleAction();
				sReason = arcd.getsReasonText();
			}

    		// Only "a" and "r" start a run; another value shows the dialog but changes nothing.
    		// The dialog's toggle result is passed as the work mode, and a reason is always
    		// required.
    		if(sAction.equals("a"))
    		{
    			doAcceptRejectAll(sReason,true,"accept",sKeyWord);
    		}
    		if(sAction.equals("r"))
    		{
    			doAcceptRejectAll(sReason,true,"reject",sKeyWord);
    		}
			return;
        }
	}
	
}
