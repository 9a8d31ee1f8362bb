package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.YourAssistantPlugin.Util.LogFacility;

/**
 * Immutable pair of a label and a number. Null arguments are logged, not rejected.
 */
public class Phone
{
	public final String name;
	public final String number;

	public Phone(String name, String number)
	{
		if (name == null || number == null)
			LogFacility.LogError("ERROR: Phone created with nulll arguments!");
		
		this.name = name;
		this.number = number;
	}

	/**
	 * Two Phones are equal only if both fields match, and a null field matches only null. There is
	 * a matching hashCode override, so equal Phones hash alike.
	 */
	@Override
	public boolean equals(Object that)
	{
		    if ( this == that )
		      return true;

		    if ( that == null )
		      return false;

		    if ( ! ( that instanceof Phone ) )
		      return false;

		    Phone p = (Phone)that;

		    //compare fields for equality
		    //note: fields may be null
		    if (name == null && p.name != null)
		      return false;
		    if (number == null && p.number != null)
		      return false;

		    if (name != null && p.name == null)
			    return false;
		    if (number != null && p.number == null)
			    return false;
		    
		    if (name == null && p.name == null && number == null && p.number == null)
			      return true;
		    
		    if ((name != null && ! name.equals(p.name)) ||
		    	(number != null && ! number.equals(p.number)))
		   		return false;

		    return true;
	}

	@Override
	public int hashCode()
	{
		int result = 17;
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (number == null ? 0 : number.hashCode());
		return result;
	}
	
	/**
	 * Gives "Label: number", or the bare number when there is no label.
	 */
	@Override
	public String toString()
	{
		if (name != null && name.length() > 0)
			return name + ": " + number;
		return number;
	}
}
