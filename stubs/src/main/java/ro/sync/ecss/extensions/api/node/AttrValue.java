/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: an attribute value.
 */
package ro.sync.ecss.extensions.api.node;

public class AttrValue
{
	private final String value;

	public AttrValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
