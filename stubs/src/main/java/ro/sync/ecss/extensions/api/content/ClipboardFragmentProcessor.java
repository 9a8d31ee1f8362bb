/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: sees a fragment before it
 * is pasted or dropped into an Author page.
 */
package ro.sync.ecss.extensions.api.content;

public interface ClipboardFragmentProcessor
{
	void process(ClipboardFragmentInformation clipboardFragmentInformation);
}
