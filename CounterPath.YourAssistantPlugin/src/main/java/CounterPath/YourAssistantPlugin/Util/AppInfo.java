/*
 * Static branding and location helpers. IsNotes reads a JVM system property to decide which of two
 * hosts is running, and the name, type and data-path getters choose their Notes or Sametime value
 * from it on every call. getVersion reads the version string from a packaged file. The two path
 * getters build per-user folders and create them on disk.
 */
package CounterPath.YourAssistantPlugin.Util;

import CounterPath.PluginActivator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Miscellaneous and static application/product/branding information.
 */
public class AppInfo
{
	//=========================================================
	// Constants

	private static final String VersionFileName = "version.txt";
    private static final String CompanyName = "Acme Telecom";
    private static final String ProductName = "SCS500 Multimedia Client Plug-in";
    private static final String ProductNameNotes = "SCS500 Multimedia Client Plug-in for IBM Lotus Notes";
    private static final String ProductNameSametime = "SCS500 Multimedia Client Plug-in for IBM SameTime Connect";
    private static final String ShortProductNameNotes = "SMC Plug-in";
    private static final String ShortProductNameSametime = "SMC Plug-in";
    private static final String ProductId = "PALS";
    private static final String ProductTypeNotes = "IBM Lotus Notes";
    private static final String ProductTypeSametime = "IBM Sametime Connect";
	
    //=========================================================
	// Static methods
	
	// Is this product Notes or Sametime Connect?
	public static boolean IsNotes()
	{
		final String product = System.getProperty("eclipse.commands");
		if( product == null)
			return true;	// if we can't tell then assume Notes
		// Matches only when a -product argument is followed on the next line by the Notes branding
		// id. The (?s) flag lets .* cross the line breaks around them.
		return product.matches( "(?s).*-product\ncom\\.ibm\\.notes\\.branding\\.notes.*");
	}

    public static String getProductName() { return AppInfo.IsNotes() ?AppInfo.ProductNameNotes : AppInfo.ProductNameSametime; }
    public static String getShortProductName() { return AppInfo.IsNotes() ? AppInfo.ShortProductNameNotes : AppInfo.ShortProductNameSametime; }
    public static String getCompanyName() { return AppInfo.CompanyName;	}
    public static String getProductId() { return AppInfo.ProductId;	}
    public static String getProductType() { return AppInfo.IsNotes() ? AppInfo.ProductTypeNotes : AppInfo.ProductTypeSametime; }
    public static String getProductNameWithoutType() { return AppInfo.ProductName; }
    
    /**
	 * Get a version number from the version text file, if it exists.
	 */
	public static String getVersion()
	{
		// This default is kept when the file is missing or reading throws. If the file exists but
		// is empty, readLine returns null and null is returned instead.
		String version = "1.0";
		
		// Load the version file from the JAR archive.
		try 
		{
			InputStream stream = PluginActivator.loadStream( AppInfo.VersionFileName);
			if( stream != null)
			{
				BufferedReader reader = new BufferedReader( new InputStreamReader( stream));
				// Only the first line is used; the rest of the file is ignored.
				version = reader.readLine();
				reader.close();
			}
			else
			{
				LogFacility.LogWarning( "Couldn't open " + AppInfo.VersionFileName + " from JAR!");
			}
		} 
		catch (Exception e) 
		{
			LogFacility.LogWarning( "Unable to load version information: " + e.toString());
		}

		return version;
	}

	public static String getApplicationDataPath()
	{
		// Use <UserProfile>\Application Data\<CompanyName>\<ProductName>
		String distinguisher = AppInfo.IsNotes() ? "Notes " : "Sametime ";
	    // Example: with home directory H under Sametime, this yields H\Application
	    // Data\<company>\Sametime <short name>\. The trailing separator lets callers append a file
	    // name directly.
	    String path = System.getProperty( "user.home") + File.separator
			+ "Application Data" + File.separator
			+ AppInfo.getCompanyName() + File.separator
			+ distinguisher + AppInfo.getShortProductName() + File.separator;

	    // Create folder(s) if absent
	    new File( path).mkdirs();

	    return path;
	}
	
	public static String getLocalApplicationDataPath()
	{
		// Use <UserProfile>\Local Settings\Application Data\<CompanyName>\<ProductName>
		String distinguisher = AppInfo.IsNotes() ? "Notes " : "Sametime ";
	    // Same layout as getApplicationDataPath but under Local Settings. LogFacility appends its
	    // log file name to this path.
	    String path = System.getProperty( "user.home") + File.separator
			+ "Local Settings" + File.separator
			+ "Application Data" + File.separator
			+ AppInfo.getCompanyName() + File.separator
			+ distinguisher + AppInfo.getShortProductName() + File.separator;

	    // Create folder(s) if absent
	    new File( path).mkdirs();

	    return path;
	}
}
