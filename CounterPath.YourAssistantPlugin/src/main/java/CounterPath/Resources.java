/*
 * Static accessors supply the plug-in's icons, its user-facing call and SIP status texts, and one
 * binary resource. Each image accessor passes a fixed file name to PluginActivator.loadImage. That
 * method resolves the name under the plug-in's icons/ folder and caches the result in a static map
 * keyed by that exact string. The first call creates the Image, and every later call returns the
 * same instance, or the same cached null. The text accessors return literal strings, and the
 * binary accessor goes through loadBinary.
 */
package CounterPath;

import org.eclipse.swt.graphics.Image;

/**
 * Collection of static accessor functions for loading icons and messages
 */
public class Resources {

	/**
	 * The returned Image is shared through the activator's cache, so callers must not dispose it.
	 * A disposed instance would stay in the map and be handed to every later caller of this
	 * accessor.
	 */
	public static Image aboutwindowlogo() {
		return PluginActivator.loadImage("aboutwindowlogo.png");
	}

	/**
	 * This accessor and audio_speaker_off use different file names, so they are separate cache
	 * entries. Toggling between the two states swaps two long-lived images rather than creating
	 * new ones each time.
	 */
	public static Image audio_speaker() {
		return PluginActivator.loadImage("audio_speaker.gif");
	}

	public static Image audio_speaker_off() {
		return PluginActivator.loadImage("audio_speaker_off.gif");
	}

	public static Image audio_volume() {
		return PluginActivator.loadImage("audio_volume.gif");
	}

	public static Image bannrbmp() {
		return PluginActivator.loadImage("bannrbmp.gif");
	}

	public static Image button_answer() {
		return PluginActivator.loadImage("button_answer.gif");
	}

	public static Image button_dropdown() {
		return PluginActivator.loadImage("button_dropdown.gif");
	}

	public static Image button_hangup() {
		return PluginActivator.loadImage("button_hangup.gif");
	}

	public static Image button_hold() {
		return PluginActivator.loadImage("button_hold.gif");
	}

	public static Image button_ignore() {
		return PluginActivator.loadImage("button_ignore.gif");
	}

	public static Image button_transfer() {
		return PluginActivator.loadImage("button_transfer.gif");
	}

	public static Image button_unhold() {
		return PluginActivator.loadImage("button_unhold.gif");
	}

	/**
	 * The literal keeps its capital letters, and it serves as both the lookup path and the cache
	 * key. Changing its case would look up a different file and start a separate cache entry.
	 */
	public static Image VolumeSlider() {
		return PluginActivator.loadImage("VolumeSlider.gif");
	}

	public static Image VolumeSliderButton() {
		return PluginActivator.loadImage("VolumeSliderButton.gif");
	}

	public static Image dlgbmp() {
		return PluginActivator.loadImage("dlgbmp.png");
	}

	/**
	 * Only the extension in the literal decides which file is looked up. This one is a .bmp while
	 * most neighbours are .gif or .png, so changing the format of this icon means editing this
	 * string.
	 */
	public static Image done() {
		return PluginActivator.loadImage("done.bmp");
	}

	public static Image filter_all() {
		return PluginActivator.loadImage("filter_all.gif");
	}

	public static Image filter_all_on() {
		return PluginActivator.loadImage("filter_all_on.gif");
	}

	public static Image filter_dialed() {
		return PluginActivator.loadImage("filter_dialed.gif");
	}

	public static Image filter_dialed_on() {
		return PluginActivator.loadImage("filter_dialed_on.gif");
	}

	public static Image filter_missed() {
		return PluginActivator.loadImage("filter_missed.gif");
	}

	public static Image filter_missed_on() {
		return PluginActivator.loadImage("filter_missed_on.gif");
	}

	/**
	 * The spelling in the literal is used verbatim as the file name and cache key. Renaming the
	 * method does not affect loading, but the string itself must match the file under icons/.
	 */
	public static Image filter_recieved() {
		return PluginActivator.loadImage("filter_recieved.gif");
	}

	public static Image filter_recieved_on() {
		return PluginActivator.loadImage("filter_recieved_on.gif");
	}

	public static Image filter_redirected() {
		return PluginActivator.loadImage("filter_redirected.gif");
	}

	public static Image filter_redirected_on() {
		return PluginActivator.loadImage("filter_redirected_on.gif");
	}

	public static Image icon_chevron() {
		return PluginActivator.loadImage("icon_chevron.gif");
	}

	public static Image icon_chevron_down() {
		return PluginActivator.loadImage("icon_chevron_down.gif");
	}

	public static Image icon_close() {
		return PluginActivator.loadImage("icon_close.gif");
	}

	public static Image icon_close_down() {
		return PluginActivator.loadImage("icon_close_down.gif");
	}

	public static Image icon_communicator_offline() {
		return PluginActivator.loadImage("icon_communicator_offline.gif");
	}

	public static Image icon_dialed() {
		return PluginActivator.loadImage("icon_dialed.gif");
	}

	public static Image icon_filter() {
		return PluginActivator.loadImage("icon_filter.png");
	}

	public static Image icon_headset() {
		return PluginActivator.loadImage("icon_headset.gif");
	}

	public static Image icon_headset_disabled() {
		return PluginActivator.loadImage("icon_headset_disabled.gif");
	}

	public static Image icon_idle() {
		return PluginActivator.loadImage("icon_idle.gif");
	}

	public static Image icon_idle1() {
		return PluginActivator.loadImage("icon_idle1.gif");
	}

	public static Image icon_microphone() {
		return PluginActivator.loadImage("icon_microphone.gif");
	}

	public static Image icon_microphone_off() {
		return PluginActivator.loadImage("icon_microphone_off.gif");
	}

	public static Image icon_missed() {
		return PluginActivator.loadImage("icon_missed.gif");
	}

	/**
	 * The .ico file goes through the same descriptor path as the other formats. If no descriptor
	 * is found, null is cached and this accessor returns null on every later call, without
	 * retrying.
	 */
	public static Image icon_msgwaiting() {
		return PluginActivator.loadImage("icon_msgwaiting.ico");
	}

	public static Image icon_offering() {
		return PluginActivator.loadImage("icon_offering.gif");
	}

	public static Image icon_offhook() {
		return PluginActivator.loadImage("icon_offhook.gif");
	}

	public static Image icon_offhook1() {
		return PluginActivator.loadImage("icon_offhook1.gif");
	}

	public static Image icon_offline() {
		return PluginActivator.loadImage("icon_offline.gif");
	}

	public static Image icon_onhold() {
		return PluginActivator.loadImage("icon_onhold.gif");
	}

	public static Image icon_recieved() {
		return PluginActivator.loadImage("icon_recieved.gif");
	}

	public static Image icon_ringback() {
		return PluginActivator.loadImage("icon_ringback.gif");
	}

	public static Image icon_ringback_noexpandbutton() {
		return PluginActivator.loadImage("icon_ringback_noexpandbutton.gif");
	}

	public static Image icon_ringing() {
		return PluginActivator.loadImage("icon_ringing.ico");
	}

	public static Image icon_speaker() {
		return PluginActivator.loadImage("icon_speaker.gif");
	}

	public static Image icon_speaker_off() {
		return PluginActivator.loadImage("icon_speaker_off.gif");
	}

	public static Image icon_speakerphone() {
		return PluginActivator.loadImage("icon_speakerphone.gif");
	}

	public static Image icon_speakerphone_disabled() {
		return PluginActivator.loadImage("icon_speakerphone_disabled.gif");
	}

	public static Image icon_talking() {
		return PluginActivator.loadImage("icon_talking.gif");
	}

	public static Image icon_talking_noexpandbutton() {
		return PluginActivator.loadImage("icon_talking_noexpandbutton.gif");
	}

	public static Image icon_x() {
		return PluginActivator.loadImage("icon_x.png");
	}

	public static Image lcs_offline() {
		return PluginActivator.loadImage("lcs_offline.png");
	}

	public static Image lcs_online() {
		return PluginActivator.loadImage("lcs_online.png");
	}

	/**
	 * The literal differs in case from the method name. Because the string is both the lookup path
	 * and the cache key, "messageboxwarning.gif" would be a different entry.
	 */
	public static Image messageboxwarning() {
		return PluginActivator.loadImage("MessageBoxWarning.gif");
	}

	public static Image msn_away() {
		return PluginActivator.loadImage("msn_away.png");
	}

	public static Image msn_busy() {
		return PluginActivator.loadImage("msn_busy.png");
	}

	public static Image msn_offline() {
		return PluginActivator.loadImage("msn_offline.png");
	}

	public static Image msn_online() {
		return PluginActivator.loadImage("msn_online.png");
	}

	public static Image optionsback() {
		return PluginActivator.loadImage("optionsback.png");
	}

	public static Image order_ascending() {
		return PluginActivator.loadImage("order_ascending.png");
	}

	public static Image order_descending() {
		return PluginActivator.loadImage("order_descending.png");
	}

	/**
	 * As with every image accessor, the name is prefixed with icons/. The resolved resource is
	 * therefore icons/profile_picture.png inside the plug-in identified by
	 * PluginActivator.PLUGIN_ID.
	 */
	public static Image profile_picture() {
		return PluginActivator.loadImage("profile_picture.png");
	}

	public static Image sbtitlebar() {
		return PluginActivator.loadImage("sbtitlebar.png");
	}

	public static Image sbtitlebar_gr() {
		return PluginActivator.loadImage("sbtitlebar_gr.png");
	}

	public static Image selectedcontact() {
		return PluginActivator.loadImage("selectedcontact.png");
	}

	public static Image selectedcontact_gr() {
		return PluginActivator.loadImage("selectedcontact_gr.png");
	}

	public static Image send_to_voicemail_black() {
		return PluginActivator.loadImage("send_to_voicemail_black.gif");
	}

	public static Image send_to_voicemail_grey() {
		return PluginActivator.loadImage("send_to_voicemail_grey.gif");
	}

	/**
	 * The status texts are fixed English literals with no lookup step, so each call returns the
	 * same text whatever the locale.
	 */
	public static String callStatus_AccountNotReady() {
		return "Your account is not ready";
	}

	/**
	 * This accessor and callStatus_HungupRemotely return identical text, so a caller cannot tell
	 * the two cases apart from the message alone.
	 */
	public static String callStatus_HungupLocally() {
		return "Call has ended";
	}

	public static String callStatus_HungupRemotely() {
		return "Call has ended";
	}

	public static String callStatus_InvalidAddress() {
		return "Invalid address";
	}

	public static String callStatus_LocalIpChanged() {
		return "Local IP has changed";
	}

	public static String callStatus_NoCodec() {
		return "No codec available";
	}

	public static String callStatus_SdkError() {
		return "Internal Error";
	}

	public static String callStatus_SdpNegotiationFailed() {
		return "Media negotiation failed";
	}

	public static String callStatus_SipError() {
		return "Sip Error";
	}

	public static String sipStatus_AddressIncomplete() {
		return "Address is incomplete";
	}

	public static String sipStatus_Ambiguous() {
		return "Address is ambiguous";
	}

	public static String sipStatus_BadExtension() {
		return "A SIP protocol extension was not understood";
	}

	public static String sipStatus_BadGateway() {
		return "Downstream server problem";
	}

	public static String sipStatus_BadRequest() {
		return "The server did not understand your call";
	}

	/**
	 * Busy and BusyEverywhere return the same text. So do NotAcceptable and GlobalNotAcceptable,
	 * and UnsupportedMedia and UnsupportedUriScheme. Keeping separate accessors lets one message
	 * change without touching the others.
	 */
	public static String sipStatus_Busy() {
		return "Busy";
	}

	public static String sipStatus_BusyEverywhere() {
		return "Busy";
	}

	public static String sipStatus_CallDoesNotExist() {
		return "Call is no longer valid";
	}

	public static String sipStatus_Decline() {
		return "Remote party declined the call";
	}

	public static String sipStatus_DoesNotExistAnywhere() {
		return "User does not exist";
	}

	public static String sipStatus_ExtensionRequired() {
		return "The server requires an unsupported extension";
	}

	public static String sipStatus_Forbidden() {
		return "The server forbids this operation";
	}

	public static String sipStatus_GlobalNotAcceptable() {
		return "The remote party cannot respond";
	}

	public static String sipStatus_Gone() {
		return "User no longer exists";
	}

	public static String sipStatus_InternalError() {
		return "Server internal error";
	}

	public static String sipStatus_IntervalTooBrief() {
		return "A subscription interval was too brief";
	}

	public static String sipStatus_LoopDetected() {
		return "Server has detected a loop";
	}

	public static String sipStatus_MessageTooLarge() {
		return "SIP message was too large";
	}

	public static String sipStatus_MethodNotAllowed() {
		return "Not allowed by the remote party";
	}

	public static String sipStatus_NotAcceptable() {
		return "The remote party cannot respond";
	}

	public static String sipStatus_NotAcceptableHere() {
		return "Remote party does not accept";
	}

	public static String sipStatus_NotFound() {
		return "User is unavailable or does not exist";
	}

	public static String sipStatus_NotImplemented() {
		return "Not supported on the server";
	}

	public static String sipStatus_PaymentRequired() {
		return "Payment required";
	}

	public static String sipStatus_ProxyAuthenticationRequired() {
		return "Authentication is required";
	}

	public static String sipStatus_RequestEntityTooLarge() {
		return "The request message is too large";
	}

	public static String sipStatus_RequestPending() {
		return "Duplicate request";
	}

	public static String sipStatus_RequestTerminated() {
		return "Request was terminated";
	}

	public static String sipStatus_RequestUriTooLong() {
		return "The address is too long";
	}

	public static String sipStatus_ServerTimeOut() {
		return "Downstream server timeout";
	}

	public static String sipStatus_ServiceUnavailable() {
		return "Service unavailable.  Try again later";
	}

	public static String sipStatus_TemporarilyUnavailable() {
		return "Temporarily Unavailable";
	}

	public static String sipStatus_Timeout() {
		return "The request has timed out";
	}

	public static String sipStatus_TooManyHops() {
		return "Too many hops";
	}

	public static String sipStatus_Unauthorized() {
		return "Unauthorized; check username and password";
	}

	public static String sipStatus_Undecipherable() {
		return "Remote party could not decrypt";
	}

	public static String sipStatus_UnsupportedMedia() {
		return "Call not supported by server";
	}

	public static String sipStatus_UnsupportedUriScheme() {
		return "Call not supported by server";
	}

	public static String sipStatus_VersionNotSupported() {
		return "SIP version is not supported";
	}

	public static String callFailed() {
		return "Call failed";
	}

	public static String uca_NotRunning() {
		return "UCA is not currently running. Launch UCA by clicking on the Northwind logo in the toolbar to enable dial and collab functionality.";
	}

	/**
	 * The result comes from loadBinary, which returns a new zero-length array on each call.
	 * Callers receive no bytes and must handle a length of 0.
	 */
	public static byte[] CounterPathSDKLicenseKey() {
		return loadBinary("CounterPathSDKLicenseKey");
	}

	// Returns a placeholder marking the requested resource id
	private static String loadString(String strResource) {
		// Wraps the id in markers on both sides; for example, loadString("Busy") yields
		// "XXXBusyXXX". The text accessors above return literals directly and do not pass through
		// here.
		return new StringBuffer("XXX").append(strResource).append("XXX").toString();
	}

	// No binary resources are embedded; always returns an empty array
	private static byte[] loadBinary(String strResource) {
		// A fresh array is allocated on each call, so a caller that writes into the result cannot
		// affect what later calls receive.
		return new byte[0];
	}
	
}
