/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: the page of the DITA
 * maps manager. The stand-in opens no map there.
 */
package ro.sync.exml.workspace.api.editor.page.ditamap;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.exml.workspace.api.editor.page.WSEditorPage;

public interface WSDITAMapEditorPage extends WSEditorPage
{
	AuthorDocumentController getDocumentController();
}
