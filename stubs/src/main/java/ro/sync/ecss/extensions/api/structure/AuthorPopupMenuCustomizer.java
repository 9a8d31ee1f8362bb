/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: changes an Author page's
 * pop-up menu before it is shown.
 */
package ro.sync.ecss.extensions.api.structure;

import ro.sync.ecss.extensions.api.AuthorAccess;

public interface AuthorPopupMenuCustomizer
{
	void customizePopUpMenu(Object popUp, AuthorAccess authorAccess);
}
