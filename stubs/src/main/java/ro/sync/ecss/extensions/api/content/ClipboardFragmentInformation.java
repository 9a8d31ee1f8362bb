/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a fragment being pasted or
 * dropped, and why (its purpose id; 3 a drag and drop).
 */
package ro.sync.ecss.extensions.api.content;

public class ClipboardFragmentInformation
{
	private final int purposeID;

	public ClipboardFragmentInformation(int purposeID)
	{
		this.purposeID = purposeID;
	}

	public int getPurposeID()
	{
		return purposeID;
	}
}
