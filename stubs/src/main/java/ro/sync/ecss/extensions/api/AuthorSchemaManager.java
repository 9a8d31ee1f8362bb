/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: what the document's
 * schema allows where. The stand-in has no schema: anything may go inside an element, nothing
 * outside the root.
 */
package ro.sync.ecss.extensions.api;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.sync.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.sync.ecss.extensions.api.node.AuthorDocument;

public class AuthorSchemaManager
{
	private final AuthorDocument document;

	AuthorSchemaManager(AuthorDocument document)
	{
		this.document = document;
	}

	public WhatElementsCanGoHereContext createWhatElementsCanGoHereContext(int offset) throws BadLocationException
	{
		return new WhatElementsCanGoHereContext(document.getNodeAt(offset));
	}

	/** No schema names the elements: none is offered, and none refused. */
	public List<Object> whatElementsCanGoHere(WhatElementsCanGoHereContext context)
	{
		return new ArrayList<Object>();
	}

	public boolean canInsertText(int offset)
	{
		try {
			return document.getNodeAt(offset).getType() == 0;
		} catch (BadLocationException e) {
			return false;
		}
	}
}
