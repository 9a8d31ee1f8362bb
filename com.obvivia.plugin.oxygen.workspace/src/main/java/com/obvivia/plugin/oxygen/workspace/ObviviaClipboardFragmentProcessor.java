/*
 * Reacts to each clipboard fragment the Author page processes by recording on the plugin whether
 * the fragment came from drag and drop, and warns the user when it did. It acts only while the
 * current editor's review mode is "editing". With no mode or any other mode, the plugin's flag
 * keeps its previous value.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.util.List;

import ro.sync.ecss.extensions.api.content.ClipboardFragmentInformation;
import ro.sync.ecss.extensions.api.content.ClipboardFragmentProcessor;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.ecss.extensions.api.node.AuthorParentNode;
import ro.sync.exml.workspace.api.editor.WSEditor;

public class ObviviaClipboardFragmentProcessor implements ClipboardFragmentProcessor {
		
  private OxygenWorkspaceAccessPluginExtension plugin = null;
  

  public ObviviaClipboardFragmentProcessor(OxygenWorkspaceAccessPluginExtension p) {  
      
	  plugin  = p;		  	
	 
  }

  
 
  
  public void process(ClipboardFragmentInformation clipboardFragmentInformation) {
	  
  	

	    int purpose = clipboardFragmentInformation.getPurposeID();
	   	  
	    WSEditor currentEditor = plugin.getCurrentEditor();	    
	    
	    // The null check has to come first because the next line calls equals on the same result.
	    if (plugin.getReviewMode(currentEditor) == null)
	    	  return;

	    if (!plugin.getReviewMode(currentEditor).equals("editing")) {
	    	  return;
	    }
	    
		// purpose 3 is a drag and drop operation
		if (purpose == 3)
		{
			plugin.showError("Drag and Drop is not allowed in Collaborative Review.");
			// Every fragment processed in editing mode overwrites the flag, so it reflects only
			// the latest one.
			plugin.setbDND(true);
			
		}
		else 
			plugin.setbDND(false);


  	
  }
  

  
  
  private void filterIDAttributes(List<AuthorNode> contentNodes) {
    if (contentNodes != null) {
      for (int i = 0; i < contentNodes.size(); i++) {
        AuthorNode node = contentNodes.get(i);
        // type 0 is an element node
        if (node.getType() == 0) {
          ((AuthorElement)node).removeAttribute("id");
        }
        if (node instanceof AuthorParentNode) {
          filterIDAttributes(((AuthorParentNode)node).getContentNodes());
        }
      }
    }
  }
}
