/*
 * Stand-in for the XML editor's content completion API (ro.sync), which is not here: the place in
 * a document where the schema is asked what may be inserted.
 */
package ro.sync.contentcompletion.xml;

import ro.sync.ecss.extensions.api.node.AuthorNode;

public class WhatElementsCanGoHereContext
{
	public WhatElementsCanGoHereContext(AuthorNode parent) { }
}
