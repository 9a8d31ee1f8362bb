/*
 * Stand-in for the mail client's DocumentSummary (not here): what its views put in a selection for
 * a document, its runtime URL and its key.
 */
package com.ibm.csi.types;

public class DocumentSummary
{
	private final String runtimeUrl;
	private final Key key;

	public DocumentSummary(String runtimeUrl, String uniqueId)
	{
		this.runtimeUrl = runtimeUrl;
		this.key = new Key(uniqueId);
	}

	public String getRuntimeUrl()
	{
		return runtimeUrl;
	}

	public Key getDocumentKey()
	{
		return key;
	}

	public static class Key
	{
		private final String uniqueId;

		Key(String uniqueId)
		{
			this.uniqueId = uniqueId;
		}

		public String getUniqueId()
		{
			return uniqueId;
		}
	}
}
