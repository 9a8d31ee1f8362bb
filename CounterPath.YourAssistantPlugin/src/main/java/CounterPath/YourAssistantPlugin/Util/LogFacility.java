/*
 * Thin static logging layer over java.util.logging. The first log call builds one named logger
 * with a size-rotating file handler in the local application data folder. Every LogInfo,
 * LogWarning and LogError variant ends in WriteLine, which prefixes the text with a component name
 * that defaults to the product id. Other helpers turn exceptions, the current call stack, the
 * version and all JVM system properties into ordinary log lines.
 */
package CounterPath.YourAssistantPlugin.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogFacility
{
	public static class CPFormatter extends Formatter 
	{
		public String format(LogRecord record) 
		{
			// Each record becomes one line, such as "<date>: INFO: <component>: <text>", ended
			// with CRLF. getMessage is used raw, so log parameters are not substituted.
			Date date = new Date(record.getMillis());
			String retString = date.toString();
			
			retString += ": ";
			retString += record.getLevel().getName();
			retString += ": ";
			retString += record.getMessage();
			retString += "\r\n";
			return retString;
		}
	}

	
	/**
	 * FileHandler caps each file at this many bytes and rotates across MaxNumberOfFiles files. The
	 * pattern has no %g, so java.util.logging appends the generation number, giving Plugin.log.0
	 * to Plugin.log.9.
	 */
	private static int MaxFileSize = 500000;			// limiting the size of the log file to 0.5MB for each file
	private static int MaxNumberOfFiles = 10;			// allowing 10 files
	
	
	/**
	 * Definition of trace levels.
	 */
	public static class TraceLevel
	{
		public static final Level Error = Level.SEVERE;
		public static final Level Warning = Level.WARNING;
		public static final Level Info = Level.INFO;
	}
	
	private static Logger logger = null;
	/**
	 * The logger is assigned before its handler is attached. If creating the handler fails, later
	 * calls log without a file and creation is not tried again.
	 */
	private static Logger getLogger()
	{
		if (logger == null)
		{
			logger = Logger.getLogger("CounterPath.YourAssistantPlugin");
			
			// write everything into the file
			logger.setLevel(Level.ALL);
			
			// find the root logger
			Logger rootLogger = logger;
			// The loop stops after one step, because once rootLogger holds the parent the test
			// fails. The handler therefore goes on this logger's direct parent, or on the logger
			// itself if it has none.
			while (logger.getParent() != null && logger.getParent() != rootLogger)
				rootLogger = logger.getParent();
			
			try
			{
				// limit maximum size of log file
				FileHandler fh = new FileHandler(AppInfo.getLocalApplicationDataPath() + "Plugin.log", MaxFileSize, MaxNumberOfFiles, true);
				rootLogger.addHandler(fh);
				
				// use a custom formatter
				CPFormatter formatter = new CPFormatter();
				fh.setFormatter(formatter);    
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return logger;
	}

	private static String GetComponent()
	{
		return AppInfo.getProductId();
	}
	
	private static void WriteLine( Level level, String component, String messageText)
	{
		// The component travels inside the message text, so component C and text "Dial failed"
		// become "C: Dial failed".
		getLogger().logp(level, "", "", component + ": " + messageText);
	}

	
	//*******************************************************************
	// PUBLIC METHODS
	//*******************************************************************

	public static Level TraceLevel()
	{
		return getLogger().getLevel();
	}
	
	public static void LogInfo( String messageText)
	{
		LogInfo( GetComponent(), messageText);
	}
	
	public static void LogInfo( String component, String messageText)
	{
		WriteLine( TraceLevel.Info, component, messageText);
	}
	
	public static void LogError( String messageText)
	{
		LogError( GetComponent(), messageText);
	}

	public static void LogError( String component, String messageText)
	{
		WriteLine( TraceLevel.Error, component, messageText);
	}
	
	public static void LogWarning( String messageText)
	{
		LogWarning( GetComponent(), messageText);
	}
	
	public static void LogWarning( String component, String messageText)
	{
		WriteLine( TraceLevel.Warning, component, messageText);
	}
	
	public static void LogException( Exception ex)
	{
		String stacktrace = GetExceptionStackTrace( ex);
		// Falls back to the exception's toString when the trace could not be captured.
		LogError( GetComponent(), (stacktrace != null ? stacktrace : ex.toString()));
	}
	
	public static void LogCallStack()
	{
		try
		{
			// Throwing and catching a fresh exception is how the current call stack is captured.
			throw new Exception("Call Stack");
		}
		catch (Exception ex)
		{
			LogError( GetExceptionStackTrace( ex));
		}
	}
	
	private static String GetExceptionStackTrace( Exception ex)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream( os);
			// Printing into an in-memory stream turns the whole trace, causes included, into one
			// string that is logged as a single multi-line record.
			ex.printStackTrace( ps);
			ps.close();
			return os.toString();
		}
		catch (Exception e)
		{
			// Give up on logging the stack trace
			return null;
		}
	}
	
	public static void OutputAppVersion()
	{
		String msg = "Version: " + AppInfo.getVersion() + " " + AppInfo.getProductType();
		LogInfo( AppInfo.getProductId(), msg);
	}
	
	// Write details of all JVM system properties to the persistent log
	public static void OutputSystemProperties()
	{
		Set<Map.Entry<Object, Object>> entrySet = System.getProperties().entrySet();
		Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Object, Object> entry = iterator.next();
			String prop = (String) entry.getKey();
			String value = (String) entry.getValue();
			String msg = "PROPERTY " + prop + "=" + value;
			LogInfo( "SYSINFO", msg);
		}
	}
	
	public static void OutputSystemInfo()
	{
		OutputAppVersion();
		OutputSystemProperties();
	}
}
