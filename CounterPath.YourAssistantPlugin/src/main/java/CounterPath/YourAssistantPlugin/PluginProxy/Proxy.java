/*
 * Gives the rest of the plugin static calls into the COM object that never throw. One shared
 * ICommunicationInitiator is created lazily by whichever entry point runs first and is then
 * reused. If creation fails, the field stays null and creation is tried again on the next call.
 * COM errors are logged and swallowed, so callers learn of failure only from the log, or from the
 * false returned by IsYARunning.
 */
package CounterPath.YourAssistantPlugin.PluginProxy;

import CounterPath.YourAssistantPlugin.Util.LogFacility;

import com.pelririo.Apartment;
import com.pelririo.COMClassObject;
import com.pelririo.COMException;
import com.pelririo.COMIUnknown;

public class Proxy
{	
	/**
	 * Shared by every entry point and assigned only by their lazy creation checks.
	 */
	private static ICommunicationInitiator proxy = null;
	
	static public void Dial( String number)
	{
		// If creation fails the field stays null, so the call is skipped and
		// logged as failed instead of throwing NullPointerException.
		if (proxy == null)
			proxy = CreateCommClass();
		if (proxy == null)
		{
			LogFacility.LogInfo( "Dial failed");
			return;
		}
		try
		{
			proxy.Dial( number);
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "Dial failed");
			LogFacility.LogException( ex);
		}
	}
	
	static public void VideoCollab( String emailList)
	{
		if (proxy == null)
			proxy = CreateCommClass();
		if (proxy == null)
		{
			LogFacility.LogInfo( "VideoCollab failed");
			return;
		}
		try
		{
			proxy.InviteToVideoCollab( emailList);
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "VideoCollab failed");
			LogFacility.LogException( ex);
		}
	}

	/**
	 * Desktop collaboration is carried out by the object's web collaboration call.
	 */
	static public void DesktopCollab( String emailList)
	{
		if( proxy == null)
			proxy = CreateCommClass();
		if( proxy == null)
		{
			LogFacility.LogInfo( "DesktopCollab failed");
			return;
		}
		try
		{
			proxy.InviteToWebCollab( emailList);
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "DesktopCollab failed");
			LogFacility.LogException( ex);
		}
	}
	
	static public void CustomCollab( String emailList)
	{
		if( proxy == null)
			proxy = CreateCommClass();
		if( proxy == null)
		{
			LogFacility.LogInfo( "CustomCollab failed");
			return;
		}
		try
		{
			proxy.InviteToCustomCollab( emailList);
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "CustomCollab failed");
			LogFacility.LogException( ex);
		}
	}

	static public void LaunchYA()
	{
		if( proxy == null)
			proxy = CreateCommClass();
		if( proxy == null)
		{
			LogFacility.LogInfo( "LaunchYA failed");
			return;
		}
		try
		{
			LogFacility.LogInfo( "LaunchYA success");
			proxy.LaunchYA();
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "LaunchYA failed");
			LogFacility.LogException( ex);
		}
	}

	static public boolean IsYARunning()
	{
		if( proxy == null)
			proxy = CreateCommClass();
		if( proxy == null)
		{
			LogFacility.LogInfo( "IsYARunning failed");
			return false;
		}
		try
		{
			return proxy.IsYARunning();
		}
		catch( COMException ex)
		{
			LogFacility.LogInfo( "IsYARunning failed");
			LogFacility.LogException( ex);
		}
		// Reached only when the COM call threw, so a failed check reads the same as a false
		// answer.
		return false;
	}

	/**
	 * Initializes COM and the Apartment package on the calling thread before it creates the
	 * instance. Any COMException is logged and turned into a null return.
	 */
	static public ICommunicationInitiator CreateCommClass()
	{
		int step = 0;
		try
		{
			// Initialize COM for this thread.
			COMClassObject.CoInitialize();
			// Initialize the neva package.
			Apartment.initialize();
			// Create CommunicationInitiator instance
			ICommunicationInitiator commClass = new ICommunicationInitiator();
			commClass.CoCreateInstance( ICommunicationInitiator._CLSID, 1);
			return commClass;
		}
		catch (COMException ex)
		{
			LogFacility.LogInfo( "CreatePhoneClass failed at step " + step);
			LogFacility.LogException( ex);
		}
		return null;
	}

}
