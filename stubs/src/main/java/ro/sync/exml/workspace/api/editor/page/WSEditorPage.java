/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: a page of an editor
 * (its Author page here).
 */
package ro.sync.exml.workspace.api.editor.page;

public interface WSEditorPage
{
}
