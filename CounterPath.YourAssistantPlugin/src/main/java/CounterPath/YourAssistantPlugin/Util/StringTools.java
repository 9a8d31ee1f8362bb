package CounterPath.YourAssistantPlugin.Util;

import java.util.regex.Pattern;

public class StringTools
{
	/**
	 * Null, empty and unparsable input all give 0, so 0 cannot be told apart from a failure.
	 */
	public static int ToInt( String value)
	{
		if ( value == null ) return 0;
		int result = 0;
		if ( value.length() == 0 ) return result;
		try
		{
			result = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			// bad format, just return 0
		}
		return result;
	}

	public static double ToDouble( String value)
	{
		if ( value == null ) return 0;
		double result = 0;
		if ( value.length() == 0 ) return result;
		try
		{
			result = Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			// bad format, just return 0
		}
		return result;
	}

	/**
	 * Accepts "1"/"0" and, through Boolean.valueOf, "true" in any case; null gives false through
	 * the caught exception.
	 */
	public static boolean ToBoolean( String value)
	{
		boolean result = false;
		try
		{
			if( value.trim().equals("1"))
				return true;
			if( value.trim().equals("0"))
				return false;
			if( value.trim().length() == 0)
				return false;
			result =  Boolean.valueOf(value).booleanValue();
		}
		catch( Exception ex)
		{
		}
		return result;
	}

	public static String FromBoolean( boolean value)
	{
		return value ? "1" : "0";
	}

	public static String join(String[] delimitees, String delimiter) 
	{
		StringBuffer retval = new StringBuffer();
		// Throws for an empty array; a single element is returned without any delimiter.
		retval.append(delimitees[0]);
		for (int i = 1; i < delimitees.length; i++) {
			retval.append(delimiter);
			retval.append(delimitees[i]);
		}
		return retval.toString();
	}

	private static final java.util.regex.Pattern phoneRegExp = java.util.regex.Pattern
			.compile("^(\\[[0-9]+\\])?(\\(?\\+?[0-9]*\\)?)?[0-9\\.\\- \\(\\)]*([0-9]*)?" +
					"((\\^([0-9]){2,11}(#){1})|(\\^([0-9]){2,12}))?$");
	private static final java.util.regex.Pattern digitRegExp = java.util.regex.Pattern
			.compile("([0-9]+)");
	private static final java.util.regex.Pattern ipRegExp = java.util.regex.Pattern
			.compile("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b");
	
	// dates of the form yyyy-m-d, which are not phone numbers
	private static final java.util.regex.Pattern dateRegExp = java.util.regex.Pattern
	.compile("^\\d{4}-(\\d{2}|\\d{1})-(\\d{2}|\\d{1})$");

	public static boolean IsValidPhone( String number) 
	{
		number = CompressBlanks( number);
		
		// Length is checked after blanks are compressed, so the limit of 30 applies to the
		// normalised text.
		if ( number == null || number.length() == 0 || number.length() > 30 ) return false;
		
		if (ipRegExp.matcher(number).find()) return false;
		if (! phoneRegExp.matcher(number).find()) return false;
		// Needed because the phone pattern also matches strings made only of separators.
		if (! digitRegExp.matcher(number).find()) return false;
		if (dateRegExp.matcher(number).find()) return false;
		return true;
	}

	public static int NumberOfDigits( String value) 
	{
		return ExtractDigits( value).length();
	}

	public static String ExtractDigits( String value)
	{
		if( value == null)
			return "";
		return  value.replaceAll("[^0123456789]", "");
	}

	/**
	 * Strips dashes, dots and blanks from a phone number. Leaves addresses and numbers containing letters alone.
	 */
	public static String GetDialableNumber( String number)
	{
		// == compares references, so only a literal empty string is caught here; other empty
		// strings fall through and give "".
		if( number == null || number == "")
			return "";
		
		if(  number.indexOf( "@") != -1)
			return number;
		
		// The class A-z also covers [ \ ] ^ _ and backtick, so "[1]555" is returned unchanged.
		if( number.matches(".*[a-zA-z].*"))
			return number;
		
		// For example "555-123.4567" becomes "5551234567"; parentheses and + are kept.
		return number.replaceAll( "[-. ]", "");
	}

	/**
	 * Will return a string that does not have any sequence of blanks in the string, nor at the begin or end of the string
	 * @param value
	 * @return String that does not have any leading or trailing blanks and does not have series of 2 or more blanks in the middle
	 */
	public static String CompressBlanks( String value)
	{
		if ( value == null )
			return "";

		// Only spaces are collapsed; tabs remain, for example "  a   b " becomes "a b".
		return value.trim().replaceAll( "[ ]+", " ");
	}

	public static String Pluralize( String value, int number)
	{
		if( number == 1)
			return value;
		if( "is".equals( value))
			return "are";
		return value + "s";
	}
	
	/**
	 * Return a modified string with single ampersands replaced by triple. 
	 * For APIs which only show one ampersand.
	 */
	public static String fixAmpersands(String s)
	{
		if (s == null || s.length() == 0)
			return "";
		
		String regex = "&";
		String rep = "&&&";
		// For example "A&B" becomes "A&&&B".
		return s.replaceAll(regex, rep);
	}
}
