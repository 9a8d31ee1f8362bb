/*
 * Inserts an XML fragment into an Author document at a given offset. If the node at that offset is
 * named "v", the fragment goes after that node instead of at the offset. Both a bad offset and a
 * rejected fragment print the stack trace and show the user a message containing the fragment.
 */
package com.obvivia.plugin.oxygen.workspace;

import javax.swing.text.BadLocationException;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class InsertXMLFragmentOnAWTThread implements Runnable {
	private AuthorDocumentController controller = null;
	private boolean replaceSelection = true;
	private int beginOffset = -1;
	private int endOffset = -1;
	private String xmlFragment = null;
	private WSAuthorEditorPage page = null;
	private StandalonePluginWorkspace spw = null;
	/**
	 * Only beginOffset is taken from the caller; endOffset stays -1 and replaceSelection stays
	 * true.
	 */
	public InsertXMLFragmentOnAWTThread(AuthorDocumentController controller, WSAuthorEditorPage page, int beginOffset, String xmlFragment, StandalonePluginWorkspace spw) {
		this.controller = controller;
		this.page = page;
		this.beginOffset = beginOffset;
		this.xmlFragment = xmlFragment;
		this.spw = spw;

	}
	@Override
	public void run() {
		try {
			try {
				Object node = null;
				AuthorNode nodeAtOffset = controller.getNodeAtOffset(beginOffset);
				// Comparing names decides placement: for a "v" node, the fragment is placed
				// relative to the whole node rather than inside it at the caret offset.
				if(nodeAtOffset.getName().equals("v")){
					// "After" is the relative-position argument of the node-based insert, placing
					// the fragment as that node's following sibling.
					controller.insertXMLFragment(xmlFragment, nodeAtOffset, "After");
				} else {
					controller.insertXMLFragment(xmlFragment, beginOffset);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
				// A bad offset produces a user message; AuthorOperationException is reported
				// to the user below.
				spw.showErrorMessage("Attempting to insert malformed comment: " + xmlFragment);
			}	
		} catch (AuthorOperationException e) {
			e.printStackTrace();
			spw.showErrorMessage("Attempting to insert malformed comment: " + xmlFragment);
		}
	}

}
