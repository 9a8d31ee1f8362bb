/*
 * Tests the plug-in's log file location and its phone number string helpers. The first test writes
 * a warning and reads it back from the first rotating log file under the application data path.
 * The others feed IsValidPhone, NumberOfDigits and GetDialableNumber sample strings and check what
 * each keeps or rejects.
 */
package CounterPath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CounterPath.YourAssistantPlugin.Util.AppInfo;
import CounterPath.YourAssistantPlugin.Util.LogFacility;
import CounterPath.YourAssistantPlugin.Util.StringTools;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The log file and the phone number helpers. */
public class UtilTest
{
	@Test
	public void theLogLandsUnderTheUserHome() throws Exception
	{
		LogFacility.LogWarning("a line for the log file");
		// Ten rotating files: the first one is Plugin.log.0.
		File log = new File(AppInfo.getLocalApplicationDataPath(), "Plugin.log.0");
		// The application data path must sit inside the user.home directory.
		assertTrue(log.getPath().startsWith(System.getProperty("user.home")));
		// The record ends in "\r\n" whatever the platform's line separator.
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("WARNING: PALS: a line for the log file\r\n"));
	}

	@Test
	public void phoneNumbersAreToldFromDatesAndAddresses()
	{
		// Leading and trailing spaces, doubled spaces and parentheses still count as a phone
		// number.
		assertTrue(StringTools.IsValidPhone("  +1 (555)  123-4567 "));
		assertTrue(StringTools.IsValidPhone("[9]555-1234^123#"));
		// A date, a dotted address and plain words are all rejected, even though the first two
		// hold only digits and separators.
		assertFalse(StringTools.IsValidPhone("2024-01-02"));
		assertFalse(StringTools.IsValidPhone("10.0.0.1"));
		assertFalse(StringTools.IsValidPhone("call me"));
		// Only the digits count: 1 + 3 + 7 = 11.
		assertEquals(11, StringTools.NumberOfDigits("+1 (555) 123-4567"));
	}

	@Test
	public void aDialableNumberKeepsOnlyWhatIsDialed()
	{
		// Spaces and the dot are dropped, while "+" and the parentheses are kept.
		assertEquals("+1(555)1234567", StringTools.GetDialableNumber("+1 (555) 123.4567"));
		// A string with letters, such as an email address or a lettered number, comes back
		// unchanged.
		assertEquals("ann@acme.example", StringTools.GetDialableNumber("ann@acme.example"));
		assertEquals("555-CALL", StringTools.GetDialableNumber("555-CALL"));
	}
}
