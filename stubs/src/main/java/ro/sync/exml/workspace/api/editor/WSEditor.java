/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: an editor with an XML
 * file open in it, on its Author page.
 */
package ro.sync.exml.workspace.api.editor;

import java.io.File;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ro.sync.ecss.extensions.api.node.AuthorDocument;
import ro.sync.exml.workspace.api.editor.page.WSEditorPage;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Keeps one file's DOM behind an AuthorDocument whose every change marks the editor modified and
 * redraws its one Author page; save and reload take the document's lock around the DOM.
 */
public class WSEditor
{
	private final URL location;
	private final StandalonePluginWorkspace workspace;
	private final AuthorDocument document;
	private final WSAuthorEditorPage page;
	private boolean modified;

	public WSEditor(URL location, Document dom, StandalonePluginWorkspace workspace)
	{
		this.location = location;
		this.workspace = workspace;
		this.document = new AuthorDocument(dom, location.toString(), () -> setModified(true));
		this.page = new WSAuthorEditorPage(document, workspace);
	}

	public String getCurrentPageID()
	{
		// Fixed in this stub, which has only an Author page; the editor's API answers whichever
		// page is showing, such as the Text page.
		return "Author";
	}

	public WSEditorPage getCurrentPage()
	{
		return page;
	}

	public URL getEditorLocation()
	{
		return location;
	}

	/** Writes the document back to its file. */
	public void save()
	{
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			DocumentType type = document.getDOM().getDoctype();
			if (type != null && type.getPublicId() != null) t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
			if (type != null && type.getSystemId() != null) t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
			synchronized (document) {
				t.transform(new DOMSource(document.getDOM()), new StreamResult(new File(location.toURI())));
			}
			modified = false;
		} catch (Exception e) {
			workspace.showErrorMessage("Cannot save " + location + ": " + e);
		}
	}

	/** Closes the editor, saving it first if asked and the user agrees. */
	public boolean close(boolean askForSave)
	{
		if (askForSave && modified && workspace.showConfirmDialog("Save", "Save " + location + "?", new String[] {"Yes", "No"}, new int[] {0, 1}) == 0)
			save();
		return workspace.close(this);
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
		page.show();
	}

	/** Puts the XML read from the reader in place of the content. */
	public void reloadContent(Reader reader)
	{
		try {
			Document dom = document.getDOM();
			Document read = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
			synchronized (document) {
				for (Node c = dom.getFirstChild(), next; c != null; c = next) {
					next = c.getNextSibling();
					if (!(c instanceof DocumentType)) dom.removeChild(c);
				}
				for (Node c = read.getFirstChild(); c != null; c = c.getNextSibling())
					if (!(c instanceof DocumentType)) dom.appendChild(dom.importNode(c, true));
				document.changed();
			}
		} catch (Exception e) {
			workspace.showErrorMessage("Cannot reload " + location + ": " + e);
		}
	}
}
