/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: changes the host's
 * main menu bar.
 */
package ro.sync.exml.workspace.api.standalone;

import javax.swing.JMenuBar;

public interface MenuBarCustomizer
{
	void customizeMainMenu(JMenuBar mainMenuBar);
}
