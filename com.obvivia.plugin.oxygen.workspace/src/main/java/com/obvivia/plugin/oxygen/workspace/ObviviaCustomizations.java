/*
 * Switches Oxygen's menus, toolbars, global options and perspective layout to match the current
 * editor's review mode: "reviewing", "readonly" or "completed", then "editing", then no mode.
 * Toolbar customizers record each toolbar ID the workspace reports in a static set. The
 * customizeToolbarsFor methods later show or hide only those IDs, so they do nothing until the
 * workspace has reported toolbars. initOptions queues option imports and layout loads on the Swing
 * event thread, then queues a save that runs after them. Each file is taken from the user's home
 * folder if present, otherwise from the plugin's base folder.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import ro.sync.exml.options.PerspectivesLayoutInfo;
import ro.sync.exml.workspace.api.PluginWorkspaceProvider;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.sync.exml.workspace.api.standalone.ToolbarComponentsCustomizer;
import ro.sync.exml.workspace.api.standalone.ToolbarInfo;
import ro.sync.exml.workspace.api.standalone.ui.ToolbarButton;

public class ObviviaCustomizations {
  private OxygenWorkspaceAccessPluginExtension plugin = null;
  private StandalonePluginWorkspace pluginWorkspaceAccess = null;
  /**
   * Toolbar IDs that the customizers and the show/hide methods compare against.
   */
  public static final String UPDATE_OBVIVIA_DB = "pluginToolbarUpdateObvivia";
  public static final String REVIEW_OBVIVIA = "pluginToolbarCollaborativeReview";
  private ToolbarInfo CRToolbarInfo = null;
  /**
   * Filled only by the toolbar customizers below, so the customizeToolbarsFor methods affect only
   * toolbars the workspace has already reported. Shared: the editor listener makes a new instance
   * for each event.
   */
  private static Set<String> toolbarNames = new HashSet<String>();


  public ToolbarInfo getCRToolbarInfo() {
	return CRToolbarInfo;
  }

 


public void setCRToolbarInfo(ToolbarInfo cRToolbarInfo) {
	CRToolbarInfo = cRToolbarInfo;
}




/**
 * Returns the shared static set itself, so changes made by a caller are seen by every instance's
 * toolbar methods.
 */
public Set<String> getToolbarNames() {
	return toolbarNames;
  }




public void setToolbarNames(Set<String> toolbarNames) {
	// Assigns the static field, so the replacement set is shared by every instance from then on.
	this.toolbarNames = toolbarNames;
  }



public ObviviaCustomizations(OxygenWorkspaceAccessPluginExtension p) {
    plugin = p;
    
    // Read once at construction, so the plugin must already hold its workspace access when this
    // object is built; optionsCopy and the deferred loaders use this reference.
    pluginWorkspaceAccess = plugin.getPluginWorkspaceAccess();
  }


  
  /**
   * Hides the Edit, Tools, Project, Document and DITA menus, skipping any whose getter returns
   * null. The Obvivia menu stays visible for no mode, "editing" or "reviewing", and is hidden for
   * any other mode such as "readonly" or "completed".
   */
  public void setMenuBarReviewing(String reviewMode)
  {
	  if (plugin.getEditMenu() != null)
		  plugin.getEditMenu().setVisible(false);
	  if (plugin.getToolsMenu() != null)
		  plugin.getToolsMenu().setVisible(false);	
	  if (plugin.getProjectMenu() != null)
		  plugin.getProjectMenu().setVisible(false);
	  if (plugin.getDocumentMenu() != null)
		  plugin.getDocumentMenu().setVisible(false);	  
	  if (plugin.getDITAMenu() != null)
		  plugin.getDITAMenu().setVisible(false);	
	  if (plugin.getObviviaMenu() != null)
	  {
		  if (reviewMode != null) {
			  if (reviewMode.equals("editing") || reviewMode.equals("reviewing"))
				  plugin.getObviviaMenu().setVisible(true);
			  else
				  plugin.getObviviaMenu().setVisible(false);			  
		  }
		  else
			  plugin.getObviviaMenu().setVisible(true);
	  }

  }	  
  
  /**
   * Undoes setMenuBarReviewing by making all six menus visible again, skipping any that are null.
   */
  public void setMenuBarEditorial()
  {
	  if (plugin.getEditMenu() != null)
		  plugin.getEditMenu().setVisible(true);
	  if (plugin.getToolsMenu() != null)
		  plugin.getToolsMenu().setVisible(true);	
	  if (plugin.getProjectMenu() != null)
		  plugin.getProjectMenu().setVisible(true);

	  if (plugin.getDocumentMenu() != null)
		  plugin.getDocumentMenu().setVisible(true);  
	  if (plugin.getDITAMenu() != null)
		  plugin.getDITAMenu().setVisible(true);
	  
	  if (plugin.getObviviaMenu() != null)
		  plugin.getObviviaMenu().setVisible(true);
  }
  


  
  /**
   * Writes global editor properties for the current editor's mode. The three read-only-style modes
   * turn empty-element expansion on and tracking off; "editing" turns expansion off and tracking
   * on. Both set the tracking author and the same list of elements whose spaces are preserved.
   */
  public void setOptions() {
    WSEditor editor = plugin.getCurrentEditor();    
    String reviewMode = plugin.getReviewMode(editor);   
    String reviewAuthor = plugin.getReviewAuthor(editor); 

    if (reviewMode != null && (reviewMode.equals("reviewing") || reviewMode.equals("readonly") || reviewMode.equals("completed"))) {
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("editor.expand.empty.elements",true);
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state",0); //0=false means non tracking.
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("change.tracking.author",reviewAuthor);      
     
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("editor.format.preserve.spaces.elements.v11",
    		  new String[] {"bookmap", "map","chapter","concept","topic", "task", "reference","learningAssessment","learningContent","learningOverview","learningPlan","learningSummary"} );
      
    } else if (reviewMode != null && reviewMode.equals("editing") ) {
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("editor.expand.empty.elements",false);
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("track.changes.initial.state",1); //1=true means track changes is on.
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("change.tracking.author",reviewAuthor);     
     
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("editor.format.preserve.spaces.elements.v11",
    		  new String[] {"bookmap", "map","chapter","concept","topic", "task", "reference","learningAssessment","learningContent","learningOverview","learningPlan","learningSummary"} );

	  } else  {
      // Without a mode only expansion is reset; tracking state, tracking author and the
      // preserved-space list keep whatever an earlier mode set.
      PluginWorkspaceProvider.getPluginWorkspace().setGlobalObjectProperty("editor.expand.empty.elements",false);            
    }

  }

  
  
  
  /**
   * Registers a customizer that the workspace calls for each toolbar. Each call records the ID,
   * hands the toolbar to the plugin to build the review bar, and fills the update toolbar with its
   * button.
   */
  public void createToolbarsForCR() {
    plugin.getPluginWorkspaceAccess().addToolbarComponentsCustomizer(new ToolbarComponentsCustomizer() {
      public void customizeToolbar(ToolbarInfo toolbarInfo) {
    	toolbarNames.add(toolbarInfo.getToolbarID());
        plugin.createCollaborativeReviewBar(toolbarInfo);     
        if (toolbarInfo.getToolbarID().equals(UPDATE_OBVIVIA_DB))
        	addUpdateObviviaButton(toolbarInfo);

      }
    });
    
  }
  
  /**
   * Same as createToolbarsForCR but without building the review bar, so only IDs are recorded and
   * the update button is added.
   */
  public void createToolbarsForVUI() {
	    plugin.getPluginWorkspaceAccess().addToolbarComponentsCustomizer(new ToolbarComponentsCustomizer() {
	      public void customizeToolbar(ToolbarInfo toolbarInfo) {

	        toolbarNames.add(toolbarInfo.getToolbarID());
	        if (toolbarInfo.getToolbarID().equals(UPDATE_OBVIVIA_DB))
	        	addUpdateObviviaButton(toolbarInfo);
	        
	      }
	    });
	    
	  }
  
  
  /**
   * The parameter shadows the plugin field: the mode is read through the parameter, while the
   * customize methods act through the field.
   */
  public void initToolbars(OxygenWorkspaceAccessPluginExtension plugin) {
 		 
    WSEditor editor = plugin.getCurrentEditor(); 
    String reviewMode = null;

    if (editor != null)
    	reviewMode = plugin.getReviewMode(editor);
		 	
		if (reviewMode != null && (reviewMode.equals("reviewing") || reviewMode.equals("readonly") || reviewMode.equals("completed")))
		 	customizeToolbarsForReview();
		else if (reviewMode != null && reviewMode.equals("editing"))
		 	customizeToolbarsForEditing();
		else {
			// With no mode, toolbars switch to the default layout only when getNumReviewOpened()
			// is zero or less; otherwise they stay as they are.
			if (plugin.getNumReviewOpened() <=0 )
				customizeToolbarsForVUI();   		
		}
  
  }
  
  /**
   * Chooses which options file and layout to load from the mode, using the same three-way split as
   * initToolbars and setOptions.
   */
  public void initOptions(OxygenWorkspaceAccessPluginExtension plugin) {
   
      WSEditor editor = plugin.getCurrentEditor(); 
      String reviewMode = null;

      if (editor != null)
      	reviewMode = plugin.getReviewMode(editor);
  		 	
  		if (reviewMode != null && (reviewMode.equals("reviewing") || reviewMode.equals("readonly") || reviewMode.equals("completed"))) {
  			CrOptionsLoaderLater();
  			CrLayoutLoaderLater();
  		}
  		else if (reviewMode != null && reviewMode.equals("editing")) {
  			defaultOptionsLoaderLater();
  			CrEditingLayoutLoaderLater();
  		}
  		else {
  			if (plugin.getNumReviewOpened() <=0 ) {
  				defaultOptionsLoaderLater(); 
  				defaultLayoutLoaderLater();
  			}
  		} 
  		
  		
  		// invokeLater runs tasks in the order they are queued, so the save runs after any import
  		// and layout queued above. It is queued even when nothing was loaded.
  		saveObviviaGlobalOptions();
  }
  
  
  /**
   * Copies the source into the preferences directory, deletes the current options file, imports
   * the source, then renames the copy to the options file name. The options file is resolved
   * inside the preferences directory.
   */
  public void optionsCopy(File sourceFile, String optionsFileName)
  {  
	// use this to get the preferences files of this workspace instance.
	File preferencesDir = new File(pluginWorkspaceAccess.getPreferencesDirectory());

	// the options file of this instance of the workspace.
	File preferencesOptionsFile = new File(preferencesDir, "oxyAuthorOptionsSa" + pluginWorkspaceAccess.getVersion() + ".xml");

	try 
	{
		// A failed copy is only reported; the method still deletes the options file and imports.
		// The rename then fails because there is no copy to rename.
		FileUtils.copyFileToDirectory(sourceFile, preferencesDir);
	} 
	catch (IOException ioe) 
	{ 
		pluginWorkspaceAccess.showErrorMessage("Exception: " + ioe.toString());
		ioe.printStackTrace(); 
	}

	// delete the current options file of this workspace instance.
	preferencesOptionsFile.delete();

	// import the options from the source file.
	pluginWorkspaceAccess.importGlobalOptions(sourceFile);

	// rename the copied options file to the workspace options file.
	File tempfile = new File(preferencesDir + "//" + optionsFileName); 

	// The copy is named after sourceFile, so the rename finds it only when optionsFileName equals
	// sourceFile's name. For example, source "x/a.xml" with name "a.xml" copies to prefs/a.xml and
	// renames that file to the options file.
	try
	{
		// renameTo reports failure by returning false rather than throwing, so the result is
		// checked here.
		if (!tempfile.renameTo(preferencesOptionsFile))
			pluginWorkspaceAccess.showErrorMessage("Could not rename " + tempfile + " to " + preferencesOptionsFile);
	}
	catch (Exception e) 
	{ 
		pluginWorkspaceAccess.showErrorMessage(e.toString()); 
	}	
  }	  
  
  
  
  /**
   * Checks run in order, so an ID that matches the first test is shown even if a later test would
   * hide it. For example, "Spelling_Check" is shown, the review toolbar is shown, and the update
   * toolbar and every other ID are hidden.
   */
  public void customizeToolbarsForReview()
  {
		if (toolbarNames.size() > 0 ) {
			for (String name : toolbarNames) {
				if (name.equals("Quick_Find") || name.contains("Spelling") || name.contains("CSS") || 
						name.contains("Style") || name.contains("style") || name.contains("Author")) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show
				} else if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show
				} else if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show	
				} else if (name.equals(UPDATE_OBVIVIA_DB)) {
					plugin.getPluginWorkspaceAccess().hideToolbar(name); // hide
				} else {
					plugin.getPluginWorkspaceAccess().hideToolbar(name); // hide
				}
			}
		}
  }
  
  /**
   * Unlike review mode, only the review toolbar is shown and the update toolbar hidden; every
   * other recorded toolbar keeps its current visibility.
   */
  public void customizeToolbarsForEditing()
  {

		if (toolbarNames.size() > 0 ) {
			for (String name : toolbarNames) {
				if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show
				} else if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show	
				} else if (name.equals(UPDATE_OBVIVIA_DB)) {
					plugin.getPluginWorkspaceAccess().hideToolbar(name); // hide
				} 
			}
		}
  }
  
  /**
   * The reverse of editing mode: hides the review toolbar, shows the update toolbar and leaves all
   * other recorded toolbars as they are.
   */
  public void customizeToolbarsForVUI()
  {
		if (!toolbarNames.isEmpty()) {
			for (String name : toolbarNames) {
				if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().hideToolbar(name); // hide
				} else if (name.equals(REVIEW_OBVIVIA)) {
					plugin.getPluginWorkspaceAccess().hideToolbar(name); // hide						
				} else if (name.equals(UPDATE_OBVIVIA_DB)) {
					plugin.getPluginWorkspaceAccess().showToolbar(name); // show
				} 
			}
		}
  }  
  
  /**
   * Does nothing for other IDs. For the update toolbar, it replaces the toolbar's components with
   * a single button bound to the plugin's update action, sets the title and makes the toolbar
   * visible.
   */
  public void addUpdateObviviaButton(ToolbarInfo toolbarInfo) {

			if (toolbarInfo.getToolbarID().equals(UPDATE_OBVIVIA_DB)) {
				List<JComponent> components = new ArrayList<JComponent>();
				Action updateObviviaDBAction = plugin.getUpdateObviviaDBAction();
				
				ToolbarButton tb = new ToolbarButton(updateObviviaDBAction, false);

				// If the image resource is missing, the button has text only and no icon built
				// from a null URL.
				if (this.getClass().getClassLoader().getResource("images/updateObviviaDB.png") != null)
		        	tb.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("images/updateObviviaDB.png"))); 				

				tb.setText("Update Obvivia Database");
				tb.setToolTipText("Update Obvivia Database");	

				components.add(tb);

				toolbarInfo.setComponents(components.toArray(new JComponent[0]));
				toolbarInfo.setTitle("Update Obvivia Database");
				plugin.getPluginWorkspaceAccess().showToolbar(UPDATE_OBVIVIA_DB); // show		

			}
	 
  }    

  
  public String getUsersHomeFolder()
  {
	  return  (java.lang.System.getProperty("user.home"));	  	  
  }
  

  /**
   * Looks in the user's home folder first. Otherwise it uses the plugin's base folder and copies
   * the file into home, so later calls find the home copy. Returns null when the file is in
   * neither place.
   */
  public File getFileFolder(String fileName)
  {
	  
	  //users home directory
	  File homePath = new File(getUsersHomeFolder());
	  
	  // the file in the user's home directory
	  File userObviviaRes = new File(homePath, fileName);
	  
	  // the file in the plugin's base directory
	  File obviviaJarFileRes = new File(WorkspaceAccessPlugin.getInstance().getDescriptor().getBaseDir(), fileName);
	  
	  if (userObviviaRes.exists() && userObviviaRes.canRead()) {
		  return userObviviaRes;
	  }
	  else if (obviviaJarFileRes.exists() & obviviaJarFileRes.canRead()) {
		  
		  if (homePath.exists() && homePath.canWrite() ) {
			  
				// copy the file from the plugin directory to the user's home dir.		
				try {
					FileUtils.copyFileToDirectory(obviviaJarFileRes, homePath);
					// Returns the plugin-folder file, not the new home copy; the copy is only
					// picked up on a later call.
					return obviviaJarFileRes;
						
				} catch (IOException e1) {
					e1.printStackTrace();
					return null;
				}		  
		  }
		  else {
			  // A readable bundled file still yields null when home is missing or not writable,
			  // and the loaders report that as a missing file.
			  return null;
		  }
		  
	  }
	  else
	  {
		  return null;
	  } 	  
  }
  
  
  /**
   * Deferred to the event thread. It sets the perspectives layout from
   * collaborative_review.layout, or shows an error if getFileFolder finds no file.
   */
  private void CrLayoutLoaderLater() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    	 File layoutFile = getFileFolder("collaborative_review.layout");
    	 
    	 if (layoutFile == null)
    		 pluginWorkspaceAccess.showErrorMessage("File collaborative_review.layout not found. Please contact your system administrator! ");
    	 else
    	 {
             PerspectivesLayoutInfo lay = new PerspectivesLayoutInfo(true, false, "", layoutFile.getAbsolutePath());
             pluginWorkspaceAccess.setGlobalObjectProperty("perspectives.layout.info", lay);   		 
    	 }

      }
    });
  }
  
  /**
   * Same as CrLayoutLoaderLater, but uses collaborative_review_editing.layout, the layout for
   * "editing" mode.
   */
  private void CrEditingLayoutLoaderLater() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    	 File layoutFile = getFileFolder("collaborative_review_editing.layout");
    	 
    	 if (layoutFile == null)
    		 pluginWorkspaceAccess.showErrorMessage("File collaborative_review_editing.layout not found. Please contact your system administrator! ");
    	 else
    	 {
             PerspectivesLayoutInfo lay = new PerspectivesLayoutInfo(true, false, "", layoutFile.getAbsolutePath());
             pluginWorkspaceAccess.setGlobalObjectProperty("perspectives.layout.info", lay);   		 
    	 }
      }
    });
  }  

  
  /**
   * Same pattern for vui.layout, used when no review mode is active.
   */
  private void defaultLayoutLoaderLater() {
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
	    	 File layoutFile = getFileFolder("vui.layout");
	    	 
	    	 if (layoutFile == null)
	    		 pluginWorkspaceAccess.showErrorMessage("File vui.layout not found. Please contact your system administrator! ");
	    	 else
	    	 {
	             PerspectivesLayoutInfo lay = new PerspectivesLayoutInfo(true, false, "", layoutFile.getAbsolutePath());
	             pluginWorkspaceAccess.setGlobalObjectProperty("perspectives.layout.info", lay);   		 
	    	 }
	      }
	    });
	  }
  


  @SuppressWarnings("deprecation")
private void CrOptionsLoaderLater() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    	 File optionsFile = getFileFolder("collaborative_review_options.xml");
    	 
    	 if (optionsFile == null)
    		 pluginWorkspaceAccess.showErrorMessage("File collaborative_review_options.xml not found. Please contact your system administrator! ");
    	 else
    	 {
    		 pluginWorkspaceAccess.importGlobalOptions(optionsFile);
    	 }
      }
    });
  }
  
  @SuppressWarnings("deprecation")
private void defaultOptionsLoaderLater() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
    	 File optionsFile = getFileFolder("vui_options.xml");
    	 
    	 if (optionsFile == null)
    		 pluginWorkspaceAccess.showErrorMessage("File vui_options.xml not found. Please contact your system administrator! ");
    	 else
    	 {
    		 pluginWorkspaceAccess.importGlobalOptions(optionsFile);
    	 }
        
      }
    });
  }  


  /**
   * A failed save is only printed to the error stream; the user sees no message.
   */
  private void saveObviviaGlobalOptions() {
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
	    	try {
				pluginWorkspaceAccess.saveGlobalOptions();
			} catch (IOException e) {
				e.printStackTrace();
			}	          
	      }
	    });
	  }  
  
  
  /**
   * Applies the default toolbar visibility. This affects only IDs already recorded, so it has no
   * effect before any customizer has run.
   */
  public void initOxygen() {   
  
	   customizeToolbarsForVUI();
  
  }  

}
