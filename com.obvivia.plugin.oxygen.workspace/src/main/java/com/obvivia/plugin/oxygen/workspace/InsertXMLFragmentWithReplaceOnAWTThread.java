/*
 * Replaces the text between two offsets with an XML fragment in one undoable step. It selects the
 * range, deletes it, then inserts the fragment schema-aware at the start offset. A rejected
 * fragment is only printed.
 */
package com.obvivia.plugin.oxygen.workspace;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;

public class InsertXMLFragmentWithReplaceOnAWTThread implements Runnable {
	private AuthorDocumentController controller = null;
	private boolean replaceSelection = true;
	private int beginOffset = -1;
	private int endOffset = -1;
	private String xmlFragment = null;
	private WSAuthorEditorPage page = null;
	public InsertXMLFragmentWithReplaceOnAWTThread(AuthorDocumentController controller, WSAuthorEditorPage page, boolean replaceSelection, int beginOffset, int endOffset, String xmlFragment) {
		this.controller = controller;
		this.page = page;
		this.replaceSelection = replaceSelection;
		this.beginOffset = beginOffset;
		this.endOffset = endOffset;
		this.xmlFragment = xmlFragment;
	}
	@Override
	public void run() {
		try{
			// Grouping the delete and insert in one compound edit lets a single undo restore the
			// original text.
			controller.beginCompoundEdit();
			page.select(beginOffset, endOffset);
			// After deletion beginOffset still marks where the removed range began, so the
			// fragment lands in its place.
			page.deleteSelection();
			// The caller's replaceSelection flag is passed straight to the schema-aware insert.
			controller.insertXMLFragmentSchemaAware(xmlFragment, beginOffset, replaceSelection);
		}catch(AuthorOperationException e){
			e.printStackTrace();
		}finally{
			// Always runs, so the compound edit is closed even if the insert throws.
			controller.endCompoundEdit();
		}
	}

}
