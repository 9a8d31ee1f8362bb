/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: an element.
 */
package ro.sync.ecss.extensions.api.node;

import org.w3c.dom.Element;

public class AuthorElement extends AuthorParentNode
{
	AuthorElement(Element element, AuthorDocument document)
	{
		super(element, document);
	}

	/** The attribute's value, or null when the element has none. */
	public AttrValue getAttribute(String name)
	{
		Element e = (Element) node;
		return e.hasAttribute(name) ? new AttrValue(e.getAttribute(name)) : null;
	}

	public void removeAttribute(String name)
	{
		synchronized (document) {
			((Element) node).removeAttribute(name);
			document.changed();
		}
	}
}
