package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;

/**
 * Immutable pair of a label and an address. Null arguments are logged, not rejected.
 */
public class Email
{
	public final String name;
	public final String address;
	
	public Email(String name, String address)
	{
		if (name == null || address == null)
			LogFacility.LogError("ERROR: Phone created with nulll arguments!");
		
		this.name = name;
		this.address = address;
	}

	/**
	 * Two Emails are equal only if both fields match, and a null field matches only null. There is
	 * a matching hashCode override, so equal Emails hash alike.
	 */
	@Override
	public boolean equals(Object that)
	{
		    if ( this == that )
		      return true;

		    if ( that == null )
		      return false;

		    if ( ! ( that instanceof Email ) )
		      return false;

		    Email p = (Email)that;
		    
		    //compare fields for equality
		    //note: fields may be null
		    if (name == null && p.name != null)
		      return false;
		    if (address == null && p.address != null)
		      return false;

		    if (name != null && p.name == null)
			    return false;
		    if (address != null && p.address == null)
			    return false;
		    
		    if (name == null && p.name == null && address == null && p.address == null)
		      return true;

		    if ((name != null && ! name.equals(p.name)) ||
		    	(address != null && ! address.equals(p.address)))
		   		return false;
		    
		    return true;
	}

	@Override
	public int hashCode()
	{
		int result = 17;
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (address == null ? 0 : address.hashCode());
		return result;
	}
	
	/**
	 * Falls back to the bare address when there is no label; this may be null.
	 */
	@Override
	public String toString()
	{
		if (name != null && name.length() > 0)
			return name + ": " + address;
		return address;
	}
}
