/*
 * Connects the host XML editor's standalone workspace to the vui COM component. applicationStarted
 * reads config.properties from the plugin's folder, registers two editor listeners, starts an
 * extraction server thread and creates the COM object. Only when that object initializes does it
 * build the Swing actions, the plugin menu and one of two toolbar setups. Each action hands its
 * work to a new thread, a SwingWorker or a helper object, passing this instance (self), the
 * workspace and the COM object, so shared state lives in the fields behind the getters and
 * setters. Helper methods find the current editor and page and parse attribute values out of
 * top-level processing instructions; updateMenuItems and customizeReviewToolbar use the review
 * mode found there to show, hide, enable or disable menu items and buttons.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideLabel;
import com.pelririo.COMClassObject;
import com.pelririo.COMException;
import com.pelririo.COMIDispatch;
import com.obvivia.vui.vui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.component.AuthorComponentFactory;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.WSEditorPage;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.editor.page.ditamap.WSDITAMapEditorPage;
import ro.sync.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.sync.exml.workspace.api.standalone.MenuBarCustomizer;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.sync.exml.workspace.api.standalone.ToolbarInfo;

/**
 * One instance holds all menu, toolbar and review state. The anonymous actions, the inner report
 * action and the helper objects built in applicationStarted receive it as self, so changes made
 * through its setters are seen by all of them.
 */
public class OxygenWorkspaceAccessPluginExtension implements WorkspaceAccessPluginExtension {
	public static final String  		UPDATE_OBVIVIA_DB 					= "pluginToolbarUpdateObvivia";
	/**
	 * Toolbar id opened by activatePlugin. createCollaborativeReviewBar tests the same text as a
	 * literal, so both must change together or the bar would no longer be filled with the plugin's
	 * buttons.
	 */
	public static final String  		REVIEW_OBVIVIA 						= "pluginToolbarCollaborativeReview";
	private  boolean                	LockEditing 						= false;
	/**
	 * Starts true and nothing in this class changes it; isDeleteAfterUpdate is its only accessor.
	 */
	private boolean                     bDeleteAfterUpdate					= true;
	/**
	 * Read only by applicationStarted. No other method consults it, so later code checks the
	 * obvivia field for null instead.
	 */
	private boolean                     bObviviaAvailable					= false;
	private boolean						isStarted							= false;
	private boolean						reviewOpened						= false;
	/**
	 * Plain counter with no bounds checks. It stays in step only when callers pair
	 * incrementNumReviewOpened with decrementNumReviewOpened or reset it through the setter.
	 */
	private int							numReviewOpened 					= 0;
	private String						activeReviewMode;
	/**
	 * Boxed, so it is null until applicationStarted sets it to false, which happens before the
	 * editor listeners are registered.
	 */
	private Boolean 					bDND;								// drag and drop
	/**
	 * Filled from the host's File menu Print... item when the menu bar customizer runs.
	 * createCollaborativeReviewBar wraps whatever value it holds at that moment, which may still
	 * be null.
	 */
	private Action						printAction							= null;
	/**
	 * Host menus captured by their titles in obviviaCustomizeMainMenu. Each stays null when no
	 * menu with a matching title exists, and only getters expose them.
	 */
	private JMenu                    	toolsMenu      						= null;
	private JMenu                     	editMenu  							= null;
	private JMenu                    	obviviaMenu    						= null;// Obvivia menu
	private JMenu                    	documentMenu 						= null;
	private JMenu                     	projectMenu  						= null;
	private JMenu                     	DITAMenu    						= null;
	private String                 		replyText    						= null;	
	private	String						attachmentDir						= null;
	private	String						sAction								= "Note";
	/**
	 * The vui COM object, created in applicationStarted and released and set to null in
	 * applicationClosing. Most actions test it for null before starting a worker, so clicks after
	 * closing do nothing.
	 */
	private  vui                    	obvivia       						= null;
	/**
	 * Replaced by a fresh instance on every readPropertiesFile call, before the file is opened.
	 * applicationStarted reads its review flag and the menu code reads its keyref switch.
	 */
	private	ClientSpecificAttributesProperties	props 					= null;
	/**
	 * Two separate listener objects, one per editing area, both built around this instance.
	 */
	private WSEditorChangeListener 		mainEditorListener 					= null;
	private WSEditorChangeListener 		ditaEditorListener 					= null;
	/**
	 * Set at the top of applicationStarted so that anonymous actions and the inner report class
	 * can hand the outer instance to workers. It is null before that call.
	 */
	private OxygenWorkspaceAccessPluginExtension self						= null;

	// VUI Menu Items
	private Action                     	newFromTemplateAction 				= null;
	/**
	 * Each action field stays null unless applicationStarted built it after the COM object
	 * initialized. createCMSMenu and createCollaborativeReviewBar wrap whatever these hold.
	 */
	private Action                     	openWorkflowAction   				= null;
	private Action                     	openNavigatorAction   				= null;
	private Action                     	openImagesTabAction   				= null;
	private Action                     	pickFromObviviaAction  				= null;
	private Action                     	createConrefAction    				= null;
	private Action                     	pickDITAHrefAction    				= null;
	private Action                     	pickDITAKeyrefAction    			= null;
	private Action                     	updateObviviaDBAction 				= null;
	private Action                     	shareCommentsAction 				= null;
	private Action                     	refreshComments     				= null;
	private Action						attachmentAction					= null;
	private Action 						helpAction							= null;
	private Action                     	endReviewAction						= null;
	private Action						completeReviewAction 				= null;
	private Action                     	closeObviviaDBAction 				= null;
	private Action                     	aboutObviviaAction 					= null;
	private Action                     	savePreferencesAction 				= null;
	private Action                     	insertCommentAction					= null;
	
	// Menu item objects for disabling, etc
	private JMenuItem               	newFromTemplateItem 				= null;
	/**
	 * Built by createCMSMenu. updateMenuItems and updateVUIMenuItemsOnly treat a non-null
	 * openNavigatorItem as proof that the whole set exists.
	 */
	private JMenuItem               	openNavigatorItem   				= null;
	private JMenuItem               	openWorkflow    					= null;
	private JMenuItem               	pickFromObvivia 						= null;
	private JMenuItem               	openImages 							= null;
	private JMenuItem               	createConref 						= null;
	private JMenuItem               	pickDITAHref 						= null;
	private JMenuItem               	pickDITAKeyref 						= null;
	private JMenuItem               	updateObviviaDB 						= null;
	private JMenuItem               	closeObviviaDB 						= null;
	private JMenuItem               	aboutObvivia 						= null;
	private JMenuItem               	savePreferences						= null;
	/**
	 * Created by createCollaborativeReviewBar, and updateMenuItems skips all toolbar changes while
	 * it is null. disableButtons and enableButtons need the buttons created there.
	 */
	private JideLabel					viewModeButton						= null;	
	private JideButton					shareButton							= null;
	private JideButton					viewMasterButton					= null;
	private JideButton					endReviewButton						= null;
	private JideButton					printButton							= null;
	private JideButton					reportButton						= null;
	private JideButton					attachmentButton					= null;
	private JideButton 					helpButton							= null;
	/**
	 * Spacer buttons with blank text placed between the review toolbar buttons. Their visibility
	 * follows the review mode in updateMenuItems.
	 */
	private JideButton					spaceButton1						= null;
	private JideButton					spaceButton2						= null;	
	private JideButton					spaceButton3						= null;
	private JideButton					spaceButton5						= null;
		
	private int         				numComments       					= 0;

	private Action						toolsAction							= null;
	
	// Static Factory Object
	public static AuthorComponentFactory factory = AuthorComponentFactory.getInstance();

	/**
	 * Contains the plugin workspace access.
	 */
	private StandalonePluginWorkspace pluginWorkspaceAccess;

	public String getActiveReviewMode() {
		return activeReviewMode;
	}

	public void setActiveReviewMode(String activeReviewMode) {
		this.activeReviewMode = activeReviewMode;
	}
	
	public int getNumReviewOpened() {
		return numReviewOpened;
	}

	public void setNumReviewOpened(int numReviewOpened) {
		this.numReviewOpened = numReviewOpened;
	}

	public void incrementNumReviewOpened() {
		this.numReviewOpened += 1;
	}

	public void decrementNumReviewOpened() {
		this.numReviewOpened -= 1;
	}

	public boolean isReviewOpened() {
		return reviewOpened;
	}

	public void setReviewOpened(boolean reviewOpened) {
		this.reviewOpened = reviewOpened;
	}

	public Boolean getbDND() {
		return bDND;
	}

	public void setbDND(Boolean bDND) {
		this.bDND = bDND;
	}

	public Action getPrintAction() {
		return printAction;
	}

	public void setPrintAction(Action printAction) {
		this.printAction = printAction;
	}

	public JMenu getEditMenu() {
		return editMenu;
	}

	public void setEditMenu(JMenu editMenu) {
		this.editMenu = editMenu;
	}
	
	public JMenu getDocumentMenu() {
		return documentMenu;
	}

	public void setDocumentMenu(JMenu documentMenu) {
		this.documentMenu = documentMenu;
	}

	public JMenu getProjectMenu() {
		return projectMenu;
	}

	public void setProjectMenu(JMenu projectMenu) {
		this.projectMenu = projectMenu;
	}

	public JMenu getDITAMenu() {
		return DITAMenu;
	}

	public void setDITAMenu(JMenu dITAMenu) {
		DITAMenu = dITAMenu;
	}

	public JMenu getObviviaMenu() {
		return obviviaMenu;
	}

	public void setObviviaMenu(JMenu obviviaMenu) {
		this.obviviaMenu = obviviaMenu;
	}

	public JMenu getToolsMenu() {
		return toolsMenu;
	}

	public void setToolsMenu(JMenu toolsMenu) {
		this.toolsMenu = toolsMenu;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	public String getReplyText() {
		return replyText;
	}

	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}

	public String getAttachmentDir() {
		return attachmentDir;
	}

	public void setAttachmentDir(String attachmentDir) {
		this.attachmentDir = attachmentDir;
	}

	public String getsAction() {
		return sAction;
	}

	public void setsAction(String sAction) {
		this.sAction = sAction;
	}

	public vui getObvivia() {
		return obvivia;
	}

	public void setObvivia(vui obvivia) {
		this.obvivia = obvivia;
	}

	public Action getUpdateObviviaDBAction() {
		return updateObviviaDBAction;
	}

	public void setUpdateObviviaDBAction(Action updateObviviaDBAction) {
		this.updateObviviaDBAction = updateObviviaDBAction;
	}

	public Action getRefreshComments() {
		return refreshComments;
	}

	public void setRefreshComments(Action refreshComments) {
		this.refreshComments = refreshComments;
	}

	public JideButton getAttachmentButton() {
		return attachmentButton;
	}

	public void setAttachmentButton(JideButton attachmentButton) {
		this.attachmentButton = attachmentButton;
	}

	public Action getToolsAction() {
		return toolsAction;
	}

	public void setToolsAction(Action toolsAction) {
		this.toolsAction = toolsAction;
	}

	public boolean isLockEditing() {
		return LockEditing;
	}

	public void setLockEditing(boolean lockEditing) {
		LockEditing = lockEditing;
	}

	public Action getInsertCommentAction() {
		return insertCommentAction;
	}

	public void setInsertCommentAction(Action insertCommentAction) {
		this.insertCommentAction = insertCommentAction;
	}

	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public boolean isDeleteAfterUpdate() {
		return bDeleteAfterUpdate;
	}
	public ClientSpecificAttributesProperties getProps() {
		return this.props;
	}
	/**
	 * Null until applicationStarted stores it. getReviewMode, showMessage and showError reach the
	 * workspace through this getter.
	 */
	public StandalonePluginWorkspace getPluginWorkspaceAccess() {
		return pluginWorkspaceAccess;
	}
	/**
	 * Loads config.properties from the folder that holds this plugin's code and copies ten keys
	 * into a freshly created props. A key missing from the file leaves its field null, because
	 * Properties.getProperty returns null for absent keys.
	 */
	private void readPropertiesFile() {
		String tempURL = null;
		Properties prop = new Properties();			
		props = new ClientSpecificAttributesProperties();
		try {			
			// getPath of the code-source URL is a slash-separated path such as
			// /C:/tools/plugin/lib/ext.jar. Cutting after the last slash gives
			// /C:/tools/plugin/lib/, so the config file must sit beside the jar, or inside the
			// class directory when the code is not packed.
			String fullPath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();	
			String pluginPath = fullPath.substring(0, fullPath.lastIndexOf("/")+1);
			if (pluginPath != null) {
				tempURL = "file:/" + pluginPath + "config.properties";
				tempURL = pluginWorkspaceAccess.getUtilAccess().correctURL(tempURL);
				// If the file is missing, the IOException is only printed. props then exists with
				// every field unset, and applicationStarted then treats the review value as not
				// "true".
				InputStream in = (new URL(tempURL)).openStream();
				// The finally closes the stream even when load throws, before the exception
				// reaches the outer catch.
				try {
					prop.load(in);
				} finally {
					in.close();
				}
				
				// Populate internal fields
				props.setChangeTrackingAttributeName(prop.getProperty("g_sChangeTrackAttribute"));
				props.setChangedAttributeValue(prop.getProperty("g_sChangedValue"));
				props.setUnchangedAttributeValue(prop.getProperty("g_sUnChangedValue"));
				props.setReadOnlyAttributeName(prop.getProperty("g_sReadOnlyAttribute"));
				props.setReadOnlyAttributeValue(prop.getProperty("g_sReadOnlyValue"));
				props.setSaveButtonValue(prop.getProperty("g_sSaveButtonValue"));
				props.setConfirmationValue(prop.getProperty("g_sConfirmationValue"));
				props.setReviewValue(prop.getProperty("g_sReview"));
				props.setDebugValue(prop.getProperty("g_sDebug"));
				props.setMenu_DisplayKeyref(prop.getProperty("g_sMenu_DisplayKeyRef"));
			}
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}
	/* (non-Javadoc)
	 * @see ro.sync.exml.plugin.workspace.WorkspaceAccessPluginExtension#applicationStarted(ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace)
	 */
	public void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess) {
		// Called once by the host at startup, and the order of steps matters. The workspace and
		// self are stored first because every later step uses them. The config is read before the
		// toolbar choice depends on its review flag. The actions are built before createCMSMenu
		// and the toolbar code wrap them.
		this.pluginWorkspaceAccess = pluginWorkspaceAccess;
		self = this;
		
		// The extraction server runnable receives only the workspace. It is started on its own
		// thread further down, after both listeners are registered.
		ExtractServerThread st = new ExtractServerThread(this.pluginWorkspaceAccess);
		
		// *******************************************************************************************8
		// Read the config file
		// *******************************************************************************************8
		this.readPropertiesFile();

		// reset drag and dropped flag
		this.setbDND(false);
				
		// make sure initialization is accomplished
		this.mainEditorListener = new ObviviaEditorChangeListener(this);
		this.ditaEditorListener = new ObviviaEditorChangeListener(this);
		// *******************************************************************************************8
		// Editor Listeners
		// *******************************************************************************************8
		this.pluginWorkspaceAccess
				.addEditorChangeListener(this.mainEditorListener, StandalonePluginWorkspace.MAIN_EDITING_AREA);
		// The second listener is tied to the editing area numbered 1, the same area that
		// getCurrentEditor falls back to when the main area has no editor.
		this.pluginWorkspaceAccess
				.addEditorChangeListener(this.ditaEditorListener, 1);

		// *******************************************************************************************8
		// run the extract server thread
		// *******************************************************************************************8
		Thread extractServerThread = new Thread(st);
		// start returns at once, so the rest of startup, including the COM setup, runs alongside
		// the server thread.
		extractServerThread.start();

		// *******************************************************************************************8
		// Create the Obvivia object to be used throughout the program
		// *******************************************************************************************8
		COMClassObject.CoInitialize(0);
		COMIDispatch.SetDefaultLocale(1033);
		try {
			// Construction, CoCreateInstance with the class id, and Init run in that order on the
			// thread that called CoInitialize above.
			this.obvivia = new vui();
			this.obvivia.CoCreateInstance(vui._CLSID);
			this.obvivia.Init("OxygenLink");
			// bObviviaAvailable is set only after Init succeeds. Any COMException leaves it false,
			// and then no menu, actions or toolbars are built at all.
			this.bObviviaAvailable = true;
		} catch (COMException oCEx) {
			this.showMessage("Unable to create Obvivia instance");
			oCEx.printStackTrace();
		}

		
		/********************************************************************************
		 * Do if obvivia is available and loaded
		 ********************************************************************************/
		if (bObviviaAvailable == true) {
			// *******************************************************************************************8
			// Actions for the menu obejcts
			// *******************************************************************************************8
			this.newFromTemplateAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;
				/**
				 * Main menu new File event
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// Like most actions here, this one does nothing once the COM object is null.
					// It runs its worker on a new thread so the event dispatch thread returns
					// immediately.
					if (obvivia != null) {
						try {
							NewFromTemplateAction newFromT = new NewFromTemplateAction(
									self, pluginWorkspaceAccess, obvivia);
							Thread newThread = new Thread(newFromT);
							newThread.start();
						} catch (Exception ex) {
						}
					} // end obvivia
				}
			});


			this.openWorkflowAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;
				/**
				 * Opens cms based work flow
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						try {
							// Only building the runnable and starting the thread can throw into
							// this catch. An exception inside the worker's run happens on the new
							// thread and never reaches here.
							OpenWorkflowAction openWF = new OpenWorkflowAction(
									self, obvivia);
							Thread newThread = new Thread(openWF);
							newThread.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			});


			this.openNavigatorAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;
				/**
				 * Opens cms based navigator
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						try {
							OpenNavigatorAction openNav = new OpenNavigatorAction(
									self, obvivia);
							Thread newThread = new Thread(openNav);
							newThread.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			});


			this.pickFromObviviaAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;
				/**
				 * Opens cms based picker
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						PickFromObviviaAction pickObvivia = new PickFromObviviaAction(
								self, obvivia);
						Thread newThread = new Thread(pickObvivia);
						newThread.start();
					}
				}

			});


			this.openImagesTabAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;
				/**
				 * Opens Image Selector window
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// Unlike the other actions, this one starts its worker even when obvivia is
					// null.
					try {
						OpenImagePickerAction openImagePicker = new OpenImagePickerAction(
								self, obvivia);
						Thread newThread = new Thread(openImagePicker);
						newThread.start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});


			this.createConrefAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						try {
							CreateConrefAction conrefAction = new CreateConrefAction(
									self, pluginWorkspaceAccess, obvivia);
							Thread newThread = new Thread(conrefAction);
							newThread.start();

						} catch (Exception ex) {
							// This dialog reports only failures while creating or starting the
							// worker, since the conref work itself runs later on the new thread.
							pluginWorkspaceAccess
									.showConfirmDialog(
											"Failed to Create a Conref",
											"Unable to create the conref ("
													+ ex.getMessage() + ")",
											new String[] { "OK" },
											new int[] { JOptionPane.OK_OPTION });

						}
					}
				}
			});


			this.pickDITAHrefAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					if (obvivia != null) {
						PickDITAHrefAction pickDITAHref = new PickDITAHrefAction(
								self, pluginWorkspaceAccess, obvivia);
						Thread newThread = new Thread(pickDITAHref);
						newThread.start();
					}
				}
			});
			
			
			this.pickDITAKeyrefAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					if (obvivia != null) {
						PickDITAKeyrefAction pickDITAKeyref = new PickDITAKeyrefAction(
								self, pluginWorkspaceAccess, obvivia);
						Thread newThread = new Thread(pickDITAKeyref);
						newThread.start();
					}
				}
			});

			
			this.updateObviviaDBAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					if (obvivia != null) {
						UpdateObviviaDBAction updObvivia = new UpdateObviviaDBAction(
								self, pluginWorkspaceAccess, obvivia);
						Thread newThread = new Thread(updObvivia);
						newThread.start();
					}
				}

			});

			this.closeObviviaDBAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					if (obvivia != null) {
						CloseDBAction moveReview = new CloseDBAction(
								self, obvivia);
						Thread newThread = new Thread(moveReview);
						newThread.start();
					}
				}

			});


			this.aboutObviviaAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					String sPrefLocation = pluginWorkspaceAccess.getPreferencesDirectory();
					String sVui = pluginWorkspaceAccess.getVersion();
					if (obvivia != null) {
						AboutObviviaAction aboutObvivia = new AboutObviviaAction(
								self, obvivia);
						Thread newThread = new Thread(aboutObvivia);
						newThread.start();
					}
				}

			});

			
			this.savePreferencesAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					
					String sPrefLocation = pluginWorkspaceAccess.getPreferencesDirectory();
					String sVui = pluginWorkspaceAccess.getVersion();
					// Preference file names are built from the host version, inside the preferences
					// folder. The first match wins, in this order: the author options file, then the
					// general options file.
					File IncomingVUIPrefFile = new File(sPrefLocation, "oxyAuthorOptionsSa"+sVui+".xml");
					File IncomingCRPrefFile = new File(sPrefLocation, "oxyOptionsSa"+sVui+".xml");
					ObviviaCustomizations custom = new ObviviaCustomizations(self);
					// Both the copy target and the final options file live in the folder returned
					// by getUsersHomeFolder, so the rename below stays within one folder.
					File userFolder = new File(custom.getUsersHomeFolder());
					File outGoingFile = null;
					String reviewMode = null;
					WSEditor editor = getCurrentEditor();
					// Handle review mode
					if (editor != null) {
						reviewMode = getReviewMode(editor);	
					}
					// The mode picks the saved file name. Reviewing, completed or readonly write
					// collaborative_review_options.xml. Editing, any other mode, no editor, or a
					// host whose version lacks 17. (getReviewMode then returns null) write
					// vui_options.xml.
					if ((reviewMode != null) && ((reviewMode.equals("reviewing")) || (reviewMode.equals("completed")) || (reviewMode.equals("readonly")))) {
						outGoingFile = new File(custom.getUsersHomeFolder(), "collaborative_review_options.xml");
					} else {
						outGoingFile = new File(custom.getUsersHomeFolder(), "vui_options.xml");
					}
										
					if (IncomingVUIPrefFile.exists()) {
						if (userFolder.canWrite()) {
							try {
								// Example: with version text 17.1, the file
								// oxyAuthorOptionsSa17.1.xml is copied into the user folder under
								// the same name, replacing an earlier copy, and that copy is then
								// renamed to the chosen file name.
								FileUtils.copyFileToDirectory(IncomingVUIPrefFile, userFolder);
								File renameIncoming = new File(custom.getUsersHomeFolder(), "oxyAuthorOptionsSa"+sVui+".xml");
								// The old target file is removed first because File.renameTo
								// typically fails on Windows when the destination exists. A failed
								// rename is reported.
								outGoingFile.delete();
								if (!renameIncoming.renameTo(outGoingFile))
									pluginWorkspaceAccess.showErrorMessage("Could not rename " + renameIncoming + " to " + outGoingFile);
							} catch (Exception e) {
								pluginWorkspaceAccess.showInformationMessage("Error with file copy of (" + IncomingVUIPrefFile.toString() + ") to userFolder (" + userFolder.toString() + ")" + "\n" + e.toString());
							}
						} else {
							pluginWorkspaceAccess.showErrorMessage("Application cannot write to user folder: " + userFolder.toString());
						}
					} else if (IncomingCRPrefFile.exists()) {
						// Reached only when the author options file is absent. The general options
						// file then goes through the same copy, delete and rename steps under its
						// own name.
						if (userFolder.canWrite()) {
							try {
								FileUtils.copyFileToDirectory(IncomingCRPrefFile, userFolder);
								File renameIncoming = new File(custom.getUsersHomeFolder(), "oxyOptionsSa"+sVui+".xml");
								outGoingFile.delete();
								if (!renameIncoming.renameTo(outGoingFile))
									pluginWorkspaceAccess.showErrorMessage("Could not rename " + renameIncoming + " to " + outGoingFile);
							} catch (Exception e) {
								pluginWorkspaceAccess.showInformationMessage("Error with file copy of (" + IncomingCRPrefFile.toString() + ") to userFolder (" + userFolder.toString() + ")" + "\n" + e.toString());
							}
						} else {
							pluginWorkspaceAccess.showErrorMessage("Application cannot write to user folder: " + userFolder.toString());
						}
					} else {
						// Neither options file exists in the preferences folder for the running
						// host version, so nothing is copied.
						pluginWorkspaceAccess.showErrorMessage("File not found!");
					}
				
				}

			});

			
			this.shareCommentsAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					int activeFrame = 0;
			        // The wait dialog's owner is the last visible frame in JFrame.getFrames order;
			        // index 0 is used when no frame is visible.
			        Frame[] frames = JFrame.getFrames();
			        for (int i=0; i<frames.length; i++) {
			        	if (frames[i].isVisible()) {
			        		activeFrame = i;
			        	}
			        }						   
					ShareCommentsSwingWorker shareComments = new ShareCommentsSwingWorker(self, pluginWorkspaceAccess, obvivia);
				    final WaitDialog wait = new WaitDialog(frames[activeFrame], "Sharing Comments");
				    // The listener hides the wait dialog when the worker's state property becomes
				    // DONE. SwingWorker notifies its property listeners on the event dispatch
				    // thread, so touching the dialog there follows the Swing threading rule.
				    shareComments.addPropertyChangeListener(new PropertyChangeListener() {	
				    	@Override
				    	public void propertyChange(PropertyChangeEvent evt) {
				    		if (evt.getPropertyName().equals("state")) {
			    				if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
			    					wait.setVisible(false);
			    				}
			    			}
				    	}
				    });
				    
				    // The worker starts before the dialog is shown. If setVisible blocks, as it
				    // would for a modal dialog, the worker is already running and its DONE event
				    // is what closes the dialog.
				    shareComments.execute();
				    wait.setVisible(true);

				}

			});
			

			this.refreshComments = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					// Uses the same frame choice, wait dialog and DONE-driven hiding as the share
					// action, applied to the refresh worker with an extra true argument.
					int activeFrame = 0;
			        Frame[] frames = JFrame.getFrames();
			        for (int i=0; i<frames.length; i++) {
			        	if (frames[i].isVisible()) {
			        		activeFrame = i;
			        	}
			        }
				    RefreshCommentsSwingWorker refComments = new RefreshCommentsSwingWorker(self, pluginWorkspaceAccess, obvivia, true);
				    final WaitDialog wait = new WaitDialog(frames[activeFrame], "Refreshing Comments");
				    refComments.addPropertyChangeListener(new PropertyChangeListener() {	
				    	@Override
				    	public void propertyChange(PropertyChangeEvent evt) {
				    		if (evt.getPropertyName().equals("state")) {
				    			if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
				    				wait.setVisible(false);
				    			}
				    		}
				    	}
				    });
				    refComments.execute();
				    wait.setVisible(true);
				}

			});

			this.completeReviewAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						CompleteReviewAction compReview = new CompleteReviewAction(
								self, pluginWorkspaceAccess, obvivia);
						Thread newThread = new Thread(compReview);
						newThread.start();
					}
				}
			});

			this.endReviewAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e1) {
					// Unlike the share and refresh actions, this one checks the COM object before
					// showing its wait dialog, so nothing appears once the object is released.
					if (obvivia != null) {
						int activeFrame = 0;
				        Frame[] frames = JFrame.getFrames();
				        for (int i=0; i<frames.length; i++) {
				        	if (frames[i].isVisible()) {
				        		activeFrame = i;
				        	}
				        }						   
						EndReviewSwingWorker endReview = new EndReviewSwingWorker(self, pluginWorkspaceAccess, obvivia);
					    final WaitDialog wait = new WaitDialog(frames[activeFrame], "Ending Review");
					    endReview.addPropertyChangeListener(new PropertyChangeListener() {	
					    	@Override
					    	public void propertyChange(PropertyChangeEvent evt) {
					    		if (evt.getPropertyName().equals("state")) {
					    			if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
					    				wait.setVisible(false);
					    			}
					    		}
					    	}
					    });	    
					    endReview.execute();
					    wait.setVisible(true);
					}
				}

			});
			

			this.attachmentAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int activeFrame = 0;
			        Frame[] frames = JFrame.getFrames();
			        for (int i=0; i<frames.length; i++) {
			        	if (frames[i].isVisible()) {
			        		activeFrame = i;
			        	}
			        }			        
				    // The chooser starts in whatever folder was last stored through
				    // setAttachmentDir; until something calls that setter, the value is null.
				    String dir = self.getAttachmentDir();
					AttachmentFileChooser.showFileChooser(frames[activeFrame], dir, self);
				}

			});

			this.helpAction = (new AbstractAction() {
				private static final long	serialVersionUID	= 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (obvivia != null) {
						GetHelpDirAction getHelpDirAction = new GetHelpDirAction(
								self, pluginWorkspaceAccess, obvivia);
						Thread newThread = new Thread(getHelpDirAction);
						newThread.start();
					}
				}
			});
						
			// *******************************************************************************************
			// Build the Obvivia Menu Item
			// *******************************************************************************************
			ObviviaCustomizations custom = new ObviviaCustomizations(self);
			// The menu is built now, after all actions exist. It only reaches the menu bar when
			// the host invokes the customizer registered by obviviaCustomizeMainMenu.
			this.obviviaCustomizeMainMenu(this.createCMSMenu());			
			// *******************************************************************************************
			// Build the Obvivia Toolbar
			// *******************************************************************************************
			// check it for collaborative review mode
			if ("true".equals(this.props.getReviewValue())) {
				custom.createToolbarsForCR();				
				// additional handling initialization
				custom.initOxygen();
			} else {			
				// Reached for any review value other than the exact lower-case text true,
				// including a missing key, since "true".equals(null) is false.
				custom.createToolbarsForVUI();
			}			
		} // end if obvivia			
	}

	/* (non-Javadoc)
	 * @see ro.sync.exml.plugin.workspace.WorkspaceAccessPluginExtension#applicationClosing()
	 */
	public boolean applicationClosing() {
		// This method is called when the application is closing.
		// Always close the COM object
		if (this.obvivia != null) {
			// Release frees the COM reference. Nulling the field afterwards makes the null checks
			// in the actions and menu updates skip COM calls from then on.
			this.obvivia.Release();
			this.obvivia = null;
		}

		// Returning true lets the host continue closing; this method never vetoes it.
		return true;
	}

	// *******************************************************************************************
	// Obvivia custom menu item (Obvivia Menu)
	// *******************************************************************************************
	public JMenu createCMSMenu() {
		// Wraps the actions built in applicationStarted, so it must run after them. At the start,
		// navigator, workflow, image selector and about are enabled. The document-dependent items
		// start disabled until updateMenuItems or updateVUIMenuItemsOnly turns them on.
		JMenu menu = new JMenu("Obvivia", false);

		// CMS Menu items
		this.openNavigatorItem = new JMenuItem(this.openNavigatorAction);
		this.openNavigatorItem.setText("Open Obvivia Navigator");
		menu.add(this.openNavigatorItem);

		// CMS Menu items
		this.newFromTemplateItem = new JMenuItem(this.newFromTemplateAction);
		this.newFromTemplateItem.setText("New From Template");
		// Hidden at first; the two update methods show it later.
		this.newFromTemplateItem.setVisible(false);
		menu.add(this.newFromTemplateItem);

		this.openWorkflow = new JMenuItem(this.openWorkflowAction);
		this.openWorkflow.setText("Open Workflow");
		this.openWorkflow.setEnabled(true);
		menu.add(this.openWorkflow);
		
		this.pickFromObvivia = new JMenuItem(this.pickFromObviviaAction);
		this.pickFromObvivia.setText("Pick From Obvivia");
		this.pickFromObvivia.setEnabled(false);
		menu.add(this.pickFromObvivia);

		this.openImages = new JMenuItem(this.openImagesTabAction);
		this.openImages.setText("Open Image Selector");
		this.openImages.setEnabled(true);
		menu.add(this.openImages);

		this.createConref = new JMenuItem(this.createConrefAction);
		this.createConref.setText("Create Conref");
		this.createConref.setEnabled(false);
		menu.add(this.createConref);

		this.pickDITAHref = new JMenuItem(this.pickDITAHrefAction);
		this.pickDITAHref.setText("Pick DITA href Link");
		this.pickDITAHref.setEnabled(false);
		menu.add(this.pickDITAHref);

		this.pickDITAKeyref = new JMenuItem(this.pickDITAKeyrefAction);
		this.pickDITAKeyref.setText("Pick DITA keyref");
		this.pickDITAKeyref.setEnabled(false);
		// The keyref item starts both disabled and hidden. It is shown later only when
		// g_sMenu_DisplayKeyRef is exactly true and the document has an extract id.
		this.pickDITAKeyref.setVisible(false);
		menu.add(this.pickDITAKeyref);
		
		this.updateObviviaDB = new JMenuItem(this.updateObviviaDBAction);
		this.updateObviviaDB.setText("Update Obvivia Database");
		this.updateObviviaDB.setEnabled(false);
		menu.add(this.updateObviviaDB);

		this.closeObviviaDB = new JMenuItem(this.closeObviviaDBAction);
		this.closeObviviaDB.setText("Close Obvivia Database");
		this.closeObviviaDB.setEnabled(false);
		menu.add(this.closeObviviaDB);

		this.aboutObvivia = new JMenuItem(this.aboutObviviaAction);
		this.aboutObvivia.setText("About Obvivia");
		this.aboutObvivia.setEnabled(true);
		menu.add(this.aboutObvivia);
	
		menu.add(new JSeparator());

		this.savePreferences = new JMenuItem(this.savePreferencesAction);
		this.savePreferences.setText("Save My Preferences");
		// Disabled until an update method enables it. Both branches of updateMenuItems that touch
		// the menu do so.
		this.savePreferences.setEnabled(false);
		menu.add(this.savePreferences);

		return menu;
	}

	// *******************************************************************************************
	// Obvivia functions
	// *******************************************************************************************
	public WSEditor getCurrentEditor() {
		// get editor handle for main Oxygen window
		WSEditor editor = this.pluginWorkspaceAccess.getCurrentEditorAccess(StandalonePluginWorkspace.MAIN_EDITING_AREA);
		// The main area wins. The area numbered 1 is used only when the main area has no editor,
		// and null means neither area has one.
		if (editor == null)
			editor = this.pluginWorkspaceAccess.getCurrentEditorAccess(1);
		return editor;
	}
	
	public AuthorNode getCurrentNode(WSEditor editorAccess) {
		AuthorNode node = null; 
		int caretPosition = -1;		
		// While the DITA map manager page is current, no node is looked up and null is returned.
		if (!"DITA_Maps_Manager".equals(editorAccess.getCurrentPageID())) {
			// Get the current edit page and the document controller.
			WSAuthorEditorPage authorPage = this.getAuthorEditorPage(editorAccess);			
			if (authorPage != null) {
				// Get the current node
				caretPosition = authorPage.getCaretOffset();
				// Only offsets above -1 are looked up. An offset the controller rejects raises
				// BadLocationException, which is printed and leaves the result null.
				if (caretPosition > -1) {
					try {
						node = this.getDocumentController(editorAccess).getNodeAtOffset(caretPosition);
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
				}
			} 
		} 
		return node;
	}
	
	public WSAuthorEditorPage getAuthorEditorPage(WSEditor editorAccess) {
		WSAuthorEditorPage authorEditorPage = null;
		// Returns null for no editor, for the DITA map manager page and for the text page. Any
		// other page is cast straight to the Author page type, so callers must use this only where
		// no other page kind can be current.
		if (editorAccess == null ) {
			authorEditorPage = null;
		} else if ("DITA_Maps_Manager".equals(editorAccess.getCurrentPageID())) {
			authorEditorPage = null;
		} else if ("Text".equals(editorAccess.getCurrentPageID())) {
			authorEditorPage = null;
		} else {
			WSEditorPage wsep = editorAccess.getCurrentPage();
			authorEditorPage = (WSAuthorEditorPage) wsep;		
		}
		return (authorEditorPage);
	}
	
	public AuthorDocumentController getDocumentController(WSEditor editorAccess) {
		AuthorDocumentController adc = null;
		// The map manager page and the Author page both provide a controller; any other page, such
		// as the text page, gives null. editorAccess itself must not be null.
		WSEditorPage wsep = editorAccess.getCurrentPage();
		if (wsep instanceof WSDITAMapEditorPage) {
			adc = ((WSDITAMapEditorPage) wsep)
					.getDocumentController();
		} else if (wsep instanceof WSAuthorEditorPage) {
			adc = ((WSAuthorEditorPage) wsep).getDocumentController();
		}		
		return(adc);
	}
	
	public AuthorNode getObviviaExtractPINode(WSEditor editorAccess) {
		AuthorNode             node = null;			
		List<AuthorNode>       cNodes = null;
		AuthorDocumentController dc = null;
		int                    i = 0;
		
		dc = this.getDocumentController(editorAccess);
		if (dc != null) {
			try {
				// Only the document node's direct content nodes are scanned, so an instruction
				// nested inside an element is never found. An exception from the controller counts
				// as no content and yields null.
				cNodes = dc.getAuthorDocumentNode().getContentNodes();
			} catch (Exception ex) {
				cNodes = null;
			}
			if (cNodes != null) {
				for (i = 0;i < cNodes.size();i++) {
					// node type 5 is a processing instruction
					if (5 == cNodes.get(i).getType()) {
						try {
							String temp = cNodes.get(i).getTextContent();
							// The test is contains rather than equals, so the marker may sit
							// anywhere in the instruction text. The first match wins, and
							// getRootEntityID and getExtractID both read their attributes from it.
							if (temp.contains("ObviviaExtractInfo")) {
								node = cNodes.get(i);
								break;
							}
						} catch (BadLocationException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}			    
		return(node);
		
	}
	public int getFirstEditablePosition(WSEditor editorAccess) {
		List<AuthorNode>       cNodes = null;
		AuthorDocumentController dc = null;
		int                    i = 0, t=0;
		int					   editableStartIndex = 0;
		// Each top-level element node overwrites the running value, so the result is the start
		// offset of the last element among the direct children; in a well-formed document that is
		// the single root element. With no controller, no content or no element, it returns 0.
		dc = this.getDocumentController(editorAccess);		
		if (dc != null) {
			try {
				cNodes = dc.getAuthorDocumentNode().getContentNodes();
			} catch (Exception ex) {
				cNodes = null;
			}			
			if (cNodes != null) {
				for (i = 0;i < cNodes.size();i++) {
				    t = cNodes.get(i).getType();
				    // element nodes (type 0) give the editable start offset
					if (t == 0) {
						editableStartIndex = cNodes.get(i).getStartOffset();
					}
				}
			} 
		}	 		    
		return(editableStartIndex);
		
	}

	public AuthorNode getObviviaReviewInfoPINode(WSEditor editorAccess) {
		AuthorNode             node = null;
		List<AuthorNode>       cNodes = null;
		AuthorDocumentController dc = null;
		int                    i = 0;

		// Same top-level scan as getObviviaExtractPINode, with the review marker. getReviewID,
		// getReviewerID, getReviewMode, getReviewAuthor and clearReview all depend on it.
		dc = this.getDocumentController(editorAccess);
		if (dc != null) {
			try {
				cNodes = dc.getAuthorDocumentNode().getContentNodes();
			} catch (Exception ex) {
				cNodes = null;
			}
			if (cNodes != null) {
				for (i = 0;i < cNodes.size();i++) {
					// node type 5 is a processing instruction
					if (5 == cNodes.get(i).getType()) {
						try {
							String temp = cNodes.get(i).getTextContent();
							if (temp.contains("ObviviaReviewInfo")) {
								node = cNodes.get(i);
								break;
							}
						} catch (BadLocationException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}			    
		return(node);
		
	}

	public String getDocumentNodeName(WSEditor editorAccess) {
		String					name = null;
		AuthorDocumentController dc = null;
		AuthorNode				 tn[] = null;
		
		// Takes the text of the first concept title found anywhere in the document. No match, an
		// XPath error or a text read error all end in Untitled. The editor must be on an Author or
		// map page so that a controller exists.
		dc = this.getDocumentController(editorAccess);
		try {
			tn = dc.findNodesByXPath("//concept/title", true, true, true);
			if (tn.length > 0) {
				try {
					name = tn[0].getTextContent();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
													
		} catch (AuthorOperationException e) {
			e.printStackTrace();
		}
		
		if (name!= null)return(name);
		else return("Untitled");				
	}
		
	public boolean hasComments(WSEditor editorAccess) {
		AuthorDocumentController dc = null;
		AuthorNode[]			 cNodes = null;
		boolean					 hascomment = false;
		
		dc = this.getDocumentController(editorAccess);
		try {
			// True when any processing instruction with target vasontx exists anywhere in the
			// document; an XPath failure is printed and reported as false. As above, the editor
			// needs an Author or map page.
			cNodes = dc.findNodesByXPath(
					"//processing-instruction('vasontx')", true, true,
					true);
			if (cNodes.length > 0)
				hascomment = true;
			else
				hascomment = false;
		} catch (AuthorOperationException e) {
			e.printStackTrace();
		}		
		return(hascomment);
	}
	
	public AuthorNode getObviviaOptionsPINode(WSEditor editorAccess) {
		AuthorNode             node = null;
		List<AuthorNode>       cNodes = null;
		AuthorDocumentController dc = null;
		int                    i = 0;

		// Get the current edit page and the document controller.
		dc = this.getDocumentController(editorAccess);		
		if (dc != null) {
			try {
				cNodes = dc.getAuthorDocumentNode().getContentNodes();
			} catch (Exception ex) {
				cNodes = null;
			}			
			if (cNodes != null) {
				// look for processing instruction with content of obvivia_options
				for (i = 0;i < cNodes.size();i++) {
					if (5 == cNodes.get(i).getType()) {
						try {
							String temp = cNodes.get(i).getTextContent();
							// contains is case-sensitive, so the instruction text must spell
							// Obvivia_options exactly, including the underscore and the lower-case
							// options.
							if (temp.contains("Obvivia_options")) {
								node = cNodes.get(i);
								break;
							}
						} catch (BadLocationException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}			    
		return(node);
		
	}

	public int getRootEntityID(WSEditor editorAccess) {
		String                 str;
		AuthorNode             node = null;
		int                    entityID = -1;
		int                    openingQuotePos = 0;
		int                    closingQuotePos = 0;		
		
		// get the pi processing instruction node with
		// the Obvivia extract information (PI)
		node = this.getObviviaExtractPINode(editorAccess);
		// get the extract entity
		if (node != null) {
			try {
				// Get the value of the node
				str = node.getTextContent();
				// Parses entity_id="…" out of the extract PI. Example: entity_id="482" gives 482.
				// Missing attribute, missing PI, missing closing quote or non-numeric text all
				// give -1.
				openingQuotePos = str.indexOf("entity_id=\"");
				// indexOf matches the attribute text anywhere in the instruction. An attribute
				// whose name merely ends in entity_id, such as a root_entity_id, would be picked
				// up if it came first. Only the first occurrence is read.
				if (openingQuotePos > -1) {
					closingQuotePos = str.indexOf("\"", openingQuotePos+"entity_id=\"".length());
					entityID = Integer.parseInt(str.substring(openingQuotePos+"entity_id=\"".length(), closingQuotePos));
				}
			} catch (Exception ex) {
				entityID = -1;
			}
		}

		return(entityID);
	}

	public int getExtractID(WSEditor editorAccess) {
		String                 str;
		AuthorNode             node = null;
		int                    extractID = -1;
		int                    openingQuotePos = 0;
		int                    closingQuotePos = 0;
		
		
		// get the pi processing instruction node with
		// the Obvivia extract information (PI)
		node = this.getObviviaExtractPINode(editorAccess);
		// get the extract entity
		if (node != null) {
			try {
				// Get the value of the node
				str = node.getTextContent();
				// Same parsing rule as the entity id, but the fallback is -1. Callers rely on a
				// value above -1 to decide that the open document came from a Obvivia extract and
				// to enable the extract menu items.
				openingQuotePos = str.indexOf("version_id=\"");
				if (openingQuotePos > -1) {
					closingQuotePos = str.indexOf("\"", openingQuotePos+"version_id=\"".length());
					extractID = Integer.parseInt(str.substring(openingQuotePos+"version_id=\"".length(), closingQuotePos));
				}
			} catch (Exception ex) {
				extractID = -1;
			}
		}

		return(extractID);
	}

	public int getReviewID(WSEditor editorAccess) {
		String                 str;
		AuthorNode             node = null;
		int                    reviewID = -1;
		int                    openingQuotePos = 0;
		int                    closingQuotePos = 0;		
		
		// get the pi processing instruction node with
		// the Obvivia review information (PI)
		node = this.getObviviaReviewInfoPINode(editorAccess);
		if (node != null) {
			try {
				// Get the value of the node
				str = node.getTextContent();
				// review_id=" cannot match inside reviewer_id=" because reviewer puts er before
				// _id, so both ids parse independently from the same instruction. Example:
				// review_id="7" reviewer_id="42" gives 7 here and 42 from getReviewerID.
				openingQuotePos = str.indexOf("review_id=\"");
				if (openingQuotePos > -1) {
					closingQuotePos = str.indexOf("\"", openingQuotePos+"review_id=\"".length());
					reviewID = Integer.parseInt(str.substring(openingQuotePos+"review_id=\"".length(), closingQuotePos));
				}
			} catch (Exception ex) {
				reviewID = -1;
			}
		}

		return(reviewID);
	}

	public int getReviewerID(WSEditor editorAccess) {
		String                 str;
		AuthorNode             node = null;
		int                    reviewerID = -1;
		int                    openingQuotePos = 0;
		int                    closingQuotePos = 0;						
		
		// get the pi processing instruction node with
		// the Obvivia review information (PI)
		node = this.getObviviaReviewInfoPINode(editorAccess);
		if (node != null) {
			try {
				// Get the value of the node
				str = node.getTextContent();
				// Same parsing and -1 fallback as getReviewID, reading the reviewer_id attribute
				// of the same review instruction.
				openingQuotePos = str.indexOf("reviewer_id=\"");
				if (openingQuotePos > -1) {
					closingQuotePos = str.indexOf("\"", openingQuotePos+"reviewer_id=\"".length());
					reviewerID = Integer.parseInt(str.substring(openingQuotePos+"reviewer_id=\"".length(), closingQuotePos));
				}
			} catch (Exception ex) {
				reviewerID = -1;
			}
		}

		return(reviewerID);
	}

	/**
	 * The review mode is looked for only when the host version text contains 17.; for example 17.1
	 * passes, while 18.0 returns null at once. Callers treat null as ordinary editing without a
	 * review. Otherwise the value comes from the mode attribute of the review instruction.
	 */
	public String getReviewMode(WSEditor editorAccess) {
		// Review mode is only handled on version 17.x
		if (!this.getPluginWorkspaceAccess().getVersion().contains("17.")) return(null);
		else {
			String                 reviewMode = null;
			String                 str;
			AuthorNode             node = null;
			int                    openingQuotePos = 0;
			int                    closingQuotePos = 0;								
	
			// get the review mode string (editing, reviewing, readonly, completed)			
			if (editorAccess != null) {		
				// get the pi processing instruction node with
				// the Obvivia review information (PI)
				node = this.getObviviaReviewInfoPINode(editorAccess);
				if (node != null) {
					try {
						// Get the value of the node
						str = node.getTextContent();
						// The text between the quotes is returned as written; for example
						// mode="reviewing" gives reviewing. Callers compare it with editing,
						// reviewing, readonly and completed, and anything else falls to their
						// default branches. A missing attribute or closing quote gives null.
						openingQuotePos = str.indexOf("mode=\"");
						if (openingQuotePos > -1) {
							closingQuotePos = str.indexOf("\"", openingQuotePos+"mode=\"".length());
							reviewMode = str.substring(openingQuotePos+"mode=\"".length(), closingQuotePos);
						}
					} catch (Exception ex) {
						reviewMode = null;
					}
				}
			}	
	
			if (reviewMode!= null)return(reviewMode);
			else return(null);
		}
	}
	
	public String getReviewAuthor(WSEditor editorAccess) {
		// The fallback is the literal text empty, not null and not an empty string. It is used
		// when there is no editor, no review instruction, no username attribute, or a parse
		// failure.
		String                 tmpAuthor = "empty";
		String                 str;
		AuthorNode             node = null;
		int                    openingQuotePos = 0;
		int                    closingQuotePos = 0;								

		// get the review author from the review information (PI)
		if (editorAccess != null) {
			node = this.getObviviaReviewInfoPINode(editorAccess);
			if (node != null) {
				try {
					// Get the value of the node
					str = node.getTextContent();
					openingQuotePos = str.indexOf("username=\"");
					if (openingQuotePos > -1) {
						closingQuotePos = str.indexOf("\"", openingQuotePos+"username=\"".length());
						tmpAuthor = str.substring(openingQuotePos+"username=\"".length(), closingQuotePos);
					}
				} catch (Exception ex) {
					tmpAuthor = "empty";
				}
			}
		}

		return(tmpAuthor);
	}

	public WSEditor clearReview(WSEditor editorAccess) {
		AuthorNode             node = null;
	
		// get the pi processing instruction node with
		// the Obvivia review information (PI)
		if (editorAccess != null) {
			// Deleting the review instruction makes getReviewMode and the review id getters return
			// null or -1 for this document afterwards. A failure is shown to the user. The same
			// editor is returned whether or not anything was removed.
			node = this.getObviviaReviewInfoPINode(editorAccess);	
			// get the reviewer info entity
			if (node != null) {
				try {
					// Remove the node from the document
					this.getDocumentController(editorAccess).deleteNode(node);				
				} catch (Exception ex) {
					this.showMessage(ex.getMessage());
				}
			}
		}

		return(editorAccess);
	}
	
	public boolean hasPIs(WSEditor editorAccess) {
		boolean hasPIs = false;
		// Counts change-tracking and comment highlights from the page's review controller, and
		// returns true when either count is above zero. The editor must currently show an Author
		// page, since the returned page is used directly.
		WSAuthorEditorPage authorEditorPage = this.getAuthorEditorPage(editorAccess);
		int changeMarks = authorEditorPage.getReviewController().getChangeHighlights().length; 
		int commentMarks = authorEditorPage.getReviewController().getCommentHighlights().length; 
		if (changeMarks > 0 || commentMarks > 0) {
			hasPIs = true;
		}
		return (hasPIs);
	}
	
	public void setReadOnly(WSEditor editorAccess)throws AuthorOperationException {
		// The review instruction is deleted first and the editor is then closed without saving, so
		// the deletion affects only the open copy and is discarded with it.
		WSEditor editor = this.clearReview(editorAccess);
		// Close without saving
		if (editor != null) {
			editor.close(false);
		} else {
			showMessage("returned editor is null");
		}
	}
	
	public void disableButtons() {
		// Call this and enableButtons only after createCollaborativeReviewBar has created the
		// three buttons.
		this.shareButton.setEnabled(false);
		this.viewMasterButton.setEnabled(false);
		this.endReviewButton.setEnabled(false);
	}
	
	public void enableButtons() {
		this.shareButton.setEnabled(true);
		this.viewMasterButton.setEnabled(true);
		this.endReviewButton.setEnabled(true);
	}
	
	public void updateMenuItems(WSEditor editorAccess, String reviewString, WSAuthorEditorPage authorPage) {
		String                  reviewMode = reviewString;
		// The review mode of the editor's document takes precedence over the passed value
		if (editorAccess != null) {
			reviewMode = getReviewMode(editorAccess);
		}
		// Nothing at all changes when authorPage is null. The toolbar part is skipped while
		// viewModeButton is null, that is, before createCollaborativeReviewBar has run.
		if (authorPage != null) {
			// Handle buttons and menu objects
			if (this.viewModeButton != null) {
				// Handle all the hides
				if (reviewMode != null) {
					// Any review mode first hides every plugin button and points the end button at
					// completeReviewAction. The mode branches below then turn back on only what
					// they need.
					this.viewModeButton.setVisible(false);
					this.shareButton.setVisible(false);
					this.viewMasterButton.setVisible(false);
					this.endReviewButton.setAction(this.completeReviewAction);
					this.endReviewButton.setVisible(false);
					this.endReviewButton.setText(" End My Review ");
					this.spaceButton1.setVisible(false);
					this.spaceButton2.setVisible(false);
					this.spaceButton3.setVisible(false);
					this.spaceButton5.setVisible(false);
					this.printButton.setVisible(false);
					this.reportButton.setVisible(false);										
				} 
				
				// Editing keeps the page editable and points the end button at endReviewAction.
				// The share and refresh buttons and spaceButton1 stay hidden from the reset above.
				if ((reviewMode != null) && (reviewMode.equals("editing"))) {
					this.viewModeButton.setText("Obvivia Collaborative Review (EDITING):  ");
					this.viewModeButton.setVisible(true);
					this.endReviewButton.setAction(this.endReviewAction);
					this.endReviewButton.setVisible(true);
					this.endReviewButton.setText(" End Editorial Review ");
					this.spaceButton2.setVisible(true);
					this.spaceButton3.setVisible(true);
					this.spaceButton5.setVisible(true);
					this.printButton.setVisible(true);
					this.reportButton.setVisible(true);					
					authorPage.setEditable(true);
				} else if ((reviewMode != null) && (reviewMode.equals("reviewing"))) {
					// Reviewing makes the page read-only but shows share, refresh and all four
					// spacers. The end button uses completeReviewAction and the report button
					// stays hidden.
					this.viewModeButton.setText("Obvivia Collaborative Review (REVIEWING):  ");	
					this.viewModeButton.setVisible(true);
					this.shareButton.setVisible(true);
					this.viewMasterButton.setVisible(true);
					this.endReviewButton.setAction(this.completeReviewAction);
					this.endReviewButton.setVisible(true);
					this.endReviewButton.setText(" End My Review ");
					this.spaceButton1.setVisible(true);
					this.spaceButton2.setVisible(true);
					this.spaceButton3.setVisible(true);
					this.spaceButton5.setVisible(true);
					this.printButton.setVisible(true);
					this.reportButton.setVisible(false);					
					authorPage.setEditable(false);
				} else if ((reviewMode != null) && ((reviewMode.equals("readonly")) || (reviewMode.equals("completed")))) {
					// Read-only and completed both make the page read-only and hide the end, share
					// and refresh buttons. Print is shown, and the report button is shown only for
					// completed. The spacers stay hidden from the reset above.
					this.viewModeButton.setText("Obvivia Collaborative Review (READ-ONLY)  ");
					this.viewModeButton.setVisible(true);
					this.viewMasterButton.setVisible(true);
					this.endReviewButton.setVisible(false);
					this.endReviewButton.setText(" End My Review");
					this.shareButton.setVisible(false);
					this.viewMasterButton.setVisible(false);
					this.printButton.setVisible(true);
					if (reviewMode.equals("readonly")) {
						this.reportButton.setVisible(false);
					} else {
						this.reportButton.setVisible(true);
					}					
					authorPage.setEditable(false);				
				} else {
					// With no review mode, every plugin toolbar button is hidden and the page's
					// editable state is left as it was.
					this.viewModeButton.setVisible(false);
					this.shareButton.setVisible(false);
					this.viewMasterButton.setVisible(false);
					this.endReviewButton.setVisible(false);
					this.endReviewButton.setText(" End My Review ");
					this.spaceButton1.setVisible(false);
					this.spaceButton2.setVisible(false);
					this.spaceButton3.setVisible(false);
					this.spaceButton5.setVisible(false);					
					this.printButton.setVisible(false);
					this.reportButton.setVisible(false);					
				}
			}
			// Reviewing hides the navigator, template, workflow, image and close-database items
			// but keeps about and save preferences enabled. The document-dependent items keep
			// whatever state they had.
			if (reviewMode != null && reviewMode.equals("reviewing")) {
				this.openNavigatorItem.setVisible(false);
				this.newFromTemplateItem.setVisible(false);
				this.openWorkflow.setVisible(false);
				this.openImages.setVisible(false);
				this.closeObviviaDB.setVisible(false);
				this.aboutObvivia.setVisible(true);
				this.aboutObvivia.setEnabled(true);
				this.savePreferences.setVisible(true);
				this.savePreferences.setEnabled(true);			
			} else if (reviewMode == null || reviewMode.equals("editing")) {
				// The menu items exist only once createCMSMenu has run, which needs a Obvivia
				// instance at startup. This guard keeps the method safe when none was created.
				if( this.openNavigatorItem != null) {
					this.openNavigatorItem.setVisible(true);
					this.newFromTemplateItem.setVisible(true);
					this.openWorkflow.setVisible(true);
					this.openImages.setVisible(true);
					this.aboutObvivia.setVisible(true);
					this.closeObviviaDB.setVisible(true);
					this.savePreferences.setVisible(true);
					this.aboutObvivia.setEnabled(true);
					this.savePreferences.setEnabled(true);
					// Without the COM object, only the visibility above is set and the items keep
					// their previous enabled state.
					if (this.obvivia != null) {
						boolean obviviaStatus = false;
						this.openNavigatorItem.setEnabled(true);
						this.newFromTemplateItem.setEnabled(true);
						this.openWorkflow.setEnabled(true);
						this.openImages.setEnabled(true);
						// Check for db connection
						try {
							// A COMException counts as no connection. This method only ever
							// enables closeObviviaDB, so once a connection has been seen the item
							// stays enabled through later calls here.
							obviviaStatus = this.obvivia.CheckDBConnection();
						} catch (COMException ex) {
							ex.printStackTrace();
						}
						if (obviviaStatus) {
							this.closeObviviaDB.setEnabled(true);
						}
						// The document-dependent items are switched off and hidden before the
						// extract check below, so only a document with an extract id turns them
						// back on.
						this.pickFromObvivia.setEnabled(false);
						this.createConref.setEnabled(false);
						this.pickDITAHref.setEnabled(false);
						this.pickDITAKeyref.setEnabled(false);
						this.updateObviviaDB.setEnabled(false);
						this.pickFromObvivia.setVisible(false);
						this.createConref.setVisible(false);
						this.pickDITAHref.setVisible(false);
						this.pickDITAKeyref.setVisible(false);
						this.updateObviviaDB.setVisible(false);			
	
						// Check to see if an editor is available
						if (editorAccess != null) {
	
							// In editing mode these items stay off. They return only when there is
							// no review mode and getExtractID gives a version id above -1.
							if (reviewMode == null) {
	
			                    if (this.getExtractID(editorAccess) > -1) {
			                    	this.pickFromObvivia.setEnabled(true);
			                    	this.createConref.setEnabled(true);
			                    	this.pickDITAHref.setEnabled(true);
			                    	this.pickDITAKeyref.setEnabled(true);
			                    	this.updateObviviaDB.setEnabled(true);
			                    	this.pickFromObvivia.setVisible(true);
			                    	this.createConref.setVisible(true);
			                    	this.pickDITAHref.setVisible(true);
			                    	// The keyref item is enabled with the others, but shown only
			                    	// when g_sMenu_DisplayKeyRef is exactly true.
			                    	if (this.props.getMenu_DisplayKeyref() != null && this.props.getMenu_DisplayKeyref().equals("true"))  this.pickDITAKeyref.setVisible(true);
			                    	this.updateObviviaDB.setVisible(true);
			                    }
							}
						} else {
			    			this.pickFromObvivia.setEnabled(false);
			    			this.createConref.setEnabled(false);
			    			this.pickDITAHref.setEnabled(false);
			    			this.pickDITAKeyref.setEnabled(false);
			    			this.updateObviviaDB.setEnabled(false);
			    			this.pickFromObvivia.setVisible(false);
			    			this.createConref.setVisible(false);
			    			this.pickDITAHref.setVisible(false);
			    			this.pickDITAKeyref.setVisible(false);
			    			this.updateObviviaDB.setVisible(false);			
						}
					}				
				}
			}
		}
	}

	public void updateVUIMenuItemsOnly() {
		// Recomputes only the plugin menu for the current editor, ignoring review mode and toolbar
		// buttons. It first disables and hides the COM-dependent items, then turns them back on
		// when the COM object exists. Without that object, only about and close database remain
		// visible.
		WSEditor    editorAccess = getCurrentEditor();
		if( this.openNavigatorItem != null) {
			this.openNavigatorItem.setEnabled(false);
			this.newFromTemplateItem.setEnabled(false);
			this.openWorkflow.setEnabled(false);
			this.openImages.setEnabled(false);
			this.aboutObvivia.setEnabled(true);
			// Unlike updateMenuItems, this method resets the close-database item to disabled, so
			// afterwards its state follows the latest CheckDBConnection result.
			this.closeObviviaDB.setEnabled(false);
			this.openNavigatorItem.setVisible(false);
			this.newFromTemplateItem.setVisible(false);
			this.openWorkflow.setVisible(false);
			this.openImages.setVisible(false);
			this.aboutObvivia.setVisible(true);
			this.closeObviviaDB.setVisible(true);
			if (this.obvivia != null) {
				boolean obviviaStatus = false;
				this.openNavigatorItem.setEnabled(true);
				this.newFromTemplateItem.setEnabled(true);
				this.openWorkflow.setEnabled(true);
				this.openImages.setEnabled(true);
				this.openNavigatorItem.setVisible(true);
				this.newFromTemplateItem.setVisible(true);
				this.openWorkflow.setVisible(true);
				this.openImages.setVisible(true);
				// Check for db connection
				try {
					obviviaStatus = this.obvivia.CheckDBConnection();
				} catch (COMException ex) {
					ex.printStackTrace();
				}
				if (obviviaStatus) {
					this.closeObviviaDB.setEnabled(true);
				}
				this.pickFromObvivia.setEnabled(false);
				this.createConref.setEnabled(false);
				this.pickDITAHref.setEnabled(false);
				this.pickDITAKeyref.setEnabled(false);
				this.updateObviviaDB.setEnabled(false);
				this.pickFromObvivia.setVisible(false);
				this.createConref.setVisible(false);
				this.pickDITAHref.setVisible(false);
				this.pickDITAKeyref.setVisible(false);
				this.updateObviviaDB.setVisible(false);			

				// Check to see if file has extract ID
				if (editorAccess != null) {

                    // Here the extract check runs whatever the review mode, so a reviewed document
                    // with an extract id also gets these items.
                    if (this.getExtractID(editorAccess) > -1) {
                    	this.pickFromObvivia.setEnabled(true);
                    	this.createConref.setEnabled(true);
                    	this.pickDITAHref.setEnabled(true);
                    	this.pickDITAKeyref.setEnabled(true);
                    	this.updateObviviaDB.setEnabled(true);
                    	this.pickFromObvivia.setVisible(true);
                    	this.createConref.setVisible(true);
                    	this.pickDITAHref.setVisible(true);
                    	if (this.props.getMenu_DisplayKeyref() != null && this.props.getMenu_DisplayKeyref().equals("true"))  this.pickDITAKeyref.setVisible(true);
                    	this.updateObviviaDB.setVisible(true);
                    }				
				} else {
	    			this.pickFromObvivia.setEnabled(false);
	    			this.createConref.setEnabled(false);
	    			this.pickDITAHref.setEnabled(false);
	    			this.pickDITAKeyref.setEnabled(false);
	    			this.updateObviviaDB.setEnabled(false);
	    			this.pickFromObvivia.setVisible(false);
	    			this.createConref.setVisible(false);
	    			this.pickDITAHref.setVisible(false);
	    			this.pickDITAKeyref.setVisible(false);
	    			this.updateObviviaDB.setVisible(false);			
				}
			}				
		}
	}
	
	public AuthorNode getFirstElementalNode(AuthorNode n) {
		// Returns n itself when it is already an element, otherwise its nearest element ancestor.
		// Returns null when n is null or no ancestor is an element.
		AuthorNode    fenode = n;
		
		// walk up until an element node (type 0) is found
		while ((fenode != null) && (fenode.getType() != 0)) {
			fenode = fenode.getParent();
		}
		
		return (fenode);
	}
	
	public String getAncestryString(AuthorNode n) {
		// Joins ancestor names from outermost to innermost with |, leaving out n itself and any
		// node named document or #document. Example: for a text node inside concept, conbody and
		// p, it gives concept|conbody|p. n must not be null.
		String 		  ancenstorystring = "";
		AuthorNode    p = n.getParent();
		String        nodename = "";
		
		while (p != null) {
			nodename = p.getDisplayName();
			if (!"document".equals(nodename) && !"#document".equals(nodename)) {
				if (ancenstorystring.length() == 0) {
					ancenstorystring = nodename;
				} else {
					ancenstorystring = nodename + "|" + ancenstorystring; 
				}
			}
			p = p.getParent();
		}				
		return(ancenstorystring);
	} 

	public boolean setAttributeAfterObviviaCall(AuthorDocumentController dc, String attrName, AttrValue attrValue, AuthorElement node) {
		// Turns a failed setAttribute into a false result. The exception is only printed, so
		// callers learn of the failure through the return value alone.
		boolean setStatus = false;
		try {
			dc.setAttribute(attrName, attrValue, node);
			setStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (setStatus);
	}
	
	public boolean copyFile(String sourceFileName, String destinationDir) {
		// The second argument is opened as the output file itself, not a folder. Any existing file
		// there is overwritten because append is false.
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		int read = 0;
		byte[] buffer = new byte[1024];
		
		try {
			in = new FileInputStream(sourceFileName);
			out = new FileOutputStream(destinationDir, false);
			
			// Copies in 1024-byte chunks until read returns -1. success is set only after the
			// whole copy, and the finally closes both streams even after a failure.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			success = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
			if (in!= null) {
				in.close();
			}
			if (out!=null) {
				out.close();
			}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}	
		return(success);
	}
	
	public Component getRootGlassPane(){
		// Returns the glass pane of the host's parent frame. Returns null when the workspace is
		// not yet set, the parent frame is not a JFrame, or it has no root pane.
		Component component = null;

		if(this.pluginWorkspaceAccess!=null)	{
			Object parentFrame=this.pluginWorkspaceAccess.getParentFrame();
			if(parentFrame!=null && parentFrame instanceof JFrame)	{
				JRootPane rootPane=((JFrame) parentFrame).getRootPane();
				if(rootPane!=null) {
					component = rootPane.getGlassPane();
				}
			}
		}
		return component;
	}

	
	// *******************************************************************************************
	// Additional customization work on Review Toolbar
	// *******************************************************************************************
	public void customizeReviewToolbar(ToolbarInfo ci) {
		// Only applies when a review mode is found (version 17.x)
		WSEditor editorAccess = this.getCurrentEditor();
		
		String mode = null;
				
		if (editorAccess != null) {
			mode = this.getReviewMode(editorAccess);
		} 

		if (mode != null) {
		
			// Only the host's review toolbar, with id toolbar.review, is changed; every other
			// toolbar passes through untouched.
			if (ci.getToolbarID().equals("toolbar.review")) {
				// Read-only and completed disable and hide every component, then hide the whole
				// review toolbar.
				if (mode.equals("readonly") || mode.equals("completed")) {
					Component[] comps; 
					comps = ci.getComponents();		
					if (comps.length > 0) {
						JComponent comp = null;
						for (int i=0; i < comps.length; i++) {
							comp = (JComponent) comps[i];
							comp.setEnabled(false);
							comp.setVisible(false);
						}
					}
					this.getPluginWorkspaceAccess().hideToolbar("toolbar.review");
				} else if (mode.equals("reviewing")) {
					// reviewing -- allow comments only
					Component[] comps; 
					comps = ci.getComponents();		
					if (comps.length > 0) {
						JComponent comp = null;
						for (int i=0; i < comps.length; i++) {
							comp = (JComponent) comps[i];
							comp.setEnabled(false);
							comp.setVisible(false);
							// Each component is hidden first and shown again only if it matches. A
							// split button matches when its tooltip lacks Highlight; a plain
							// button matches when its tooltip contains Add Comment, Edit or
							// Remove. Matching uses UI class ids and tooltip text, so it depends
							// on those exact strings.
							if (comp.getUIClassID().contains("JideSplitButton")) {
								if (!comp.getToolTipText().contains("Highlight")) {
									comp.setEnabled(true);
									comp.setVisible(true);
								}
							} else if (comp.getUIClassID().contains("JideButton") || comp.getUIClassID().contains("JideSplitButton")) {
								if (comp.getToolTipText().contains("Add Comment") || comp.getToolTipText().contains("Edit") || comp.getToolTipText().contains("Remove")) {
									comp.setEnabled(true);
									comp.setVisible(true);
								}								
							}
						}
					}
					this.getPluginWorkspaceAccess().showToolbar("toolbar.review");
				} else if (mode.equals("editing")) {
					// editing -- allow edit changes and comments and remove changes
					Component[] comps; 
					comps = ci.getComponents();		
					if (comps.length > 0) {
						JComponent comp = null;
						for (int i=0; i < comps.length; i++) {
							comp = (JComponent) comps[i];
							comp.setEnabled(false);
							comp.setVisible(false);
							// Editing uses the same split-button rule but shows only plain buttons
							// whose tooltip contains Comment change, and it hides separators.
							if (comp.getUIClassID().contains("JideSplitButton")) {
								if (!comp.getToolTipText().contains("Highlight")) {
									comp.setEnabled(true);
									comp.setVisible(true);
								}
							} else if (comp.getUIClassID().contains("JideButton")) {
								if (comp.getToolTipText().contains("Comment change")) {
									comp.setEnabled(true);
									comp.setVisible(true);
								}								
							} else if (comp.getUIClassID().contains("Separator")) {
								comp.setVisible(false);
							} 
						}
					}
					this.getPluginWorkspaceAccess().showToolbar("toolbar.review");
				} else {
				// Normal case -- turn on all options
					Component[] comps; 
					comps = ci.getComponents();		
					if (comps.length > 0) {
						JComponent comp = null;
						for (int i=0; i < comps.length; i++) {
							comp = (JComponent) comps[i];
							comp.setEnabled(true);
							comp.setVisible(true);
						}
					}
				}
				// This runs for every mode except read-only and completed, whose branch hid it.
				if (!mode.equals("readonly") && !mode.equals("completed")) {
					this.getPluginWorkspaceAccess().showToolbar("toolbar.review");
				}
			}			
		}
	}

	public void createCollaborativeReviewBar(ToolbarInfo ci) {

		// Acts only for the plugin's own toolbar id. It creates the button fields that
		// updateMenuItems, disableButtons and enableButtons use later, so those only work after
		// this has run for that id.
		if (ci.getToolbarID().equals("pluginToolbarCollaborativeReview")) {
			List<JComponent> toolbarComponents = new ArrayList<JComponent>();
			Insets margins = new Insets(5,5,5,5);	
			Insets noborder = new Insets(2,2,2,2);
			Insets borderSpace = new Insets(2,5,2,5);
									
			this.viewModeButton = new JideLabel();
			this.viewModeButton.setText(" Obvivia Collaborative Review (REVIEWING): ");
			this.viewModeButton.setForeground(Color.BLUE);
			Font f = new Font("Arial Narrow", Font.BOLD, 18);
			this.viewModeButton.setFont(f);
			
			toolbarComponents.add(this.viewModeButton);	
			
			// button styles: 0 toolbar, 1 toolbox, 2 flat
			this.spaceButton1 = new JideButton();
			this.spaceButton1.setText(" ");
			this.spaceButton1.setButtonStyle(0);
			this.spaceButton1.setMargin(margins);
			this.spaceButton1.setEnabled(false);
			this.spaceButton1.setVisible(true);
			toolbarComponents.add(this.spaceButton1);	
			
			this.shareButton = new JideButton(this.shareCommentsAction);
			this.shareButton.setText(" Share Comments ");
			this.shareButton.setButtonStyle(1);
			this.shareButton.setMargin(margins);
			this.shareButton.setVisible(true);
			toolbarComponents.add(this.shareButton);
			
			this.spaceButton3 = new JideButton();
			this.spaceButton3.setText(" ");
			this.spaceButton3.setButtonStyle(0);
			this.spaceButton3.setMargin(margins);
			this.spaceButton3.setEnabled(true);
			this.spaceButton3.setVisible(true);
			toolbarComponents.add(this.spaceButton3);	
														
			this.viewMasterButton = new JideButton(this.refreshComments);
			this.viewMasterButton.setText(" Refresh Comments ");
			this.viewMasterButton.setButtonStyle(1);
			this.viewMasterButton.setMargin(margins);
			this.viewMasterButton.setVisible(true);
			toolbarComponents.add(this.viewMasterButton);
			
			this.spaceButton2 = new JideButton();
			this.spaceButton2.setText(" ");
			this.spaceButton2.setButtonStyle(0);
			this.spaceButton2.setMargin(margins);
			this.spaceButton2.setEnabled(true);
			this.spaceButton2.setVisible(true);
			toolbarComponents.add(this.spaceButton2);
			
			this.endReviewButton = new JideButton();
			// The end button starts on completeReviewAction. updateMenuItems switches it to
			// endReviewAction in editing mode and back in the other review modes.
			this.endReviewButton.setAction(this.completeReviewAction);
			this.endReviewButton.setText(" End My Review ");
			this.endReviewButton.setButtonStyle(1);
			this.endReviewButton.setVisible(true);
			this.endReviewButton.setEnabled(true);
			this.endReviewButton.setMargin(margins);
			toolbarComponents.add(this.endReviewButton);
			
			this.spaceButton5 = new JideButton();
			this.spaceButton5.setText(" ");
			this.spaceButton5.setButtonStyle(0);
			this.spaceButton5.setMargin(margins);
			this.spaceButton5.setEnabled(true);
			this.spaceButton5.setVisible(true);
			toolbarComponents.add(this.spaceButton5);
			
			// Wraps printAction as captured from the host's Print... item. If the menu customizer
			// has not run by now, the button is built with a null action.
			this.printButton = new JideButton(this.getPrintAction());
			// An icon replaces the text only when the image resource is on the plugin's class
			// path; otherwise a text label is used. The report, help and attachment buttons follow
			// the same rule.
			if (this.getClass().getClassLoader().getResource("images/Print24.gif") != null) {
				ImageIcon printIcon = new ImageIcon(this.getClass().getClassLoader().getResource("images/Print24.gif"));
				this.printButton.setIcon(printIcon);
				this.printButton.setText("");
			} else {				
				this.printButton.setText(" Print ");
			}
			this.printButton.setButtonStyle(2);
			this.printButton.setMargin(noborder);
			this.printButton.setVisible(true);
			this.printButton.setToolTipText("Print");
			toolbarComponents.add(this.printButton);

			JSeparator printSep = new JSeparator();
			printSep.setVisible(true);
			toolbarComponents.add(printSep);
			
			// The inner report action takes its name here, but the button text is then replaced by
			// the icon or by the button's own label.
			BuildCommentReportAction reportAction = new BuildCommentReportAction("Comment Report");
			this.reportButton = new JideButton(reportAction);
			if (this.getClass().getClassLoader().getResource("images/DiffPrettyPrint20.png") != null) {
				ImageIcon printIcon = new ImageIcon(this.getClass().getClassLoader().getResource("images/DiffPrettyPrint20.png"));
				this.reportButton.setIcon(printIcon);
				this.reportButton.setText("");
			} else {
				this.reportButton.setText(" Build Comment Report ");
			}			
			this.reportButton.setButtonStyle(2);
			this.reportButton.setMargin(borderSpace);
			this.reportButton.setVisible(true);
			this.reportButton.setToolTipText("Build Comment Report");
			toolbarComponents.add(this.reportButton);
									
			// This call publishes the buttons so far. The call at the end publishes the list again
			// with the help and attachment buttons added.
			ci.setComponents(toolbarComponents.toArray(new JComponent[0]));
			ci.setTitle("Obvivia Collaborative Review");
			
			this.helpButton = new JideButton(this.helpAction);
			if (this.getClass().getClassLoader().getResource("images/UserManual24.png") != null) {
				ImageIcon helpIcon = new ImageIcon(this.getClass().getClassLoader().getResource("images/UserManual24.png"));
				this.helpButton.setIcon(helpIcon);
				this.helpButton.setText("");
			} else {				
				this.helpButton.setText(" Help ");
			}
			this.helpButton.setButtonStyle(2);
			this.helpButton.setMargin(borderSpace);
			this.helpButton.setVisible(true);
			this.helpButton.setToolTipText("Collaborative Review Help");
			toolbarComponents.add(this.helpButton);
						
			this.attachmentButton = new JideButton(this.attachmentAction);
			if (this.getClass().getClassLoader().getResource("images/HelpToc16.gif") != null) {
				ImageIcon attachIcon = new ImageIcon(this.getClass().getClassLoader().getResource("images/HelpToc16.gif"));
				this.attachmentButton.setIcon(attachIcon);
				this.attachmentButton.setText("");
			} else {				
				this.attachmentButton.setText(" Show Attachments ");
			}
			this.attachmentButton.setButtonStyle(2);
			this.attachmentButton.setMargin(borderSpace);
			// The attachment button starts hidden; other code can reach it through
			// getAttachmentButton.
			this.attachmentButton.setVisible(false);
			this.attachmentButton.setToolTipText("Show Attachments");
			toolbarComponents.add(this.attachmentButton);
											
			ci.setComponents(toolbarComponents.toArray(new JComponent[0]));	
			ci.setTitle("Obvivia Collaborative Review");
		}		
	}
	void activatePlugin() {
		// Shows the toolbar whose contents createCollaborativeReviewBar supplies.
		String id = REVIEW_OBVIVIA;
		getPluginWorkspaceAccess().showToolbar(id);
	}
	void showMessage(String message) {
		// Both message helpers need the workspace stored by applicationStarted.
		getPluginWorkspaceAccess().showInformationMessage(message);
	}
	void showError(String message) {
		getPluginWorkspaceAccess().showErrorMessage(message);
	}

	// *******************************************************************************************
	// Main Menu Handler
	// *******************************************************************************************
	public void obviviaCustomizeMainMenu(final JMenu menuCMS) {
		// Registers a customizer instead of changing the bar now. The plugin menu is inserted and
		// the host menus are captured only when the host calls customizeMainMenu.
		pluginWorkspaceAccess.addMenuBarCustomizer(new MenuBarCustomizer() {
			public void customizeMainMenu(JMenuBar mainMenuBar) {
				// Add cms menu at a convenient position
				final JMenu menuCMSf = menuCMS;
				// Inserted just before the last menu. Example: with eight menus, getMenuCount
				// returns 8, the plugin menu goes to index 7 and the former last menu moves to
				// index 8.
				mainMenuBar.add(menuCMSf, (mainMenuBar.getMenuCount() - 1));
				mainMenuBar.validate();

				// Get existing menus if needed
				JComponent comp = null;
				for (int i=0; i < mainMenuBar.getComponentCount(); i++) {
					comp = (JComponent) mainMenuBar.getComponent(i);
					// Components whose class name contains Separator, Gripper, TitleBar or Chevron
					// are skipped; every other component is cast to JMenu.
					if (!comp.getClass().getName().contains("Separator") && !comp.getClass().getName().contains("Gripper") && !comp.getClass().getName().contains("TitleBar") && !comp.getClass().getName().contains("Chevron")) {
						JMenu menu = (JMenu) comp;
						// Menus are recognised by title text. File, Window, Tools, Edit, Project
						// and Document must match exactly, while DITA and Obvivia only need to be
						// contained, and the DITA test comes first.
						if (menu.getText().equals("File")) {
							for (int j=0; j < menu.getMenuComponentCount(); j++) {
								if (!menu.getMenuComponent(j).getClass().getName().contains("Separator")) {
									JMenuItem menuItem = (JMenuItem) menu.getMenuComponent(j);
									// The Print... item's Action is kept so that the review
									// toolbar's print button runs the host's own print command.
									if (menuItem.getText().contains("Print...")) {
										setPrintAction(menuItem.getAction());
									}
								}
							}
						} else if (menu.getText().equals("Window")) {
							for (int j=0; j < menu.getMenuComponentCount(); j++) {
								if (!menu.getMenuComponent(j).getClass().getName().contains("Separator")) {
									JMenuItem menuItem = (JMenuItem) menu.getMenuComponent(j);
									if (menuItem.getText().contains("Tile Editors Vertically") || menuItem.getText().contains("Stack") || menuItem.getText().contains("Load Layout")) {
									}
								}
							}
						} else if (menu.getText().equals("Tools")) {
							setToolsMenu(menu);
						} else if (menu.getText().equals("Edit")) {
							setEditMenu(menu);
						} else if (menu.getText().equals("Project")) {
							setProjectMenu(menu);
						} else if (menu.getText().equals("Document")) {
							setDocumentMenu(menu);
						} else if (menu.getText().contains("DITA")) {
							setDITAMenu(menu);
						} else if (menu.getText().contains("Obvivia")) {
							setObviviaMenu(menu);
						}
					}
				}
			}
		});
	}
	
	/**
	 * A non-static inner class, so it can use the outer getCurrentEditor and self. It saves the
	 * document, has CommentHandler build a report, writes the report as CommentReport.html beside
	 * the document and opens it in an external application.
	 */
	public class BuildCommentReportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public BuildCommentReportAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			WSEditor editorAccess = getCurrentEditor();
			// Assumes a current editor showing an Author page; the cast would fail on any other
			// page.
			WSAuthorEditorPage authorPage = (WSAuthorEditorPage) editorAccess.getCurrentPage();
			CommentHandler commentHandler = new CommentHandler(self);
			
			String fileName = self.getDocumentNodeName(editorAccess);
            // Parser, SAX and I/O failures anywhere in this block are only printed, so the user
            // gets no message when the report cannot be built or written.
            try{
            	editorAccess.save();
            	commentHandler.buildCommentReport(fileName);
            	String url = "";
            	String filepath = "";
            	String reportpath = "";
            	String reportName = "/CommentReport.html";              
            	FileWriter fw = null;
       	     	BufferedWriter bw = null;  
              
                // Plus signs are escaped as %2B before decoding because URLDecoder turns a plain +
                // into a space. Example: file:/C:/my+docs/a%20b.xml decodes to file:/C:/my+docs/a
                // b.xml.
                url = URLDecoder.decode(editorAccess.getEditorLocation().toString().replace("+", "%2B"), "UTF-8");
                // Dropping the first six characters removes the file:/ prefix, and cutting at the
                // last slash removes the file name. The example gives C:/my+docs and the report
                // path C:/my+docs/CommentReport.html.
                filepath = url.substring(6, url.lastIndexOf("/"));
            	reportpath = filepath + reportName;             	
             	
            	// FileWriter replaces any earlier report at that path and writes with the platform
            	// default encoding.
            	fw = new FileWriter(reportpath);
                bw = new BufferedWriter(fw);
                // Closing the buffered writer closes the file writer too, also when the write fails.
                try {
                	bw.write(commentHandler.getReportText());
                } finally {
                	bw.close();
                }
                
                if (fw != null) {
                	URL openURL = new URL("file:///" + reportpath);
                	authorPage.getAuthorAccess().getWorkspaceAccess().openInExternalApplication(openURL , true);
                }           
            } catch (ParserConfigurationException e1) {
            	e1.printStackTrace();
			} catch (SAXException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}		
		}
	}

}
