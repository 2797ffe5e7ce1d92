/*
 * Exercises the TYGGlobalClass and SmsPlugin plugins through Host.exec, which returns the
 * javascript: URL the page last received. Each assertion therefore checks the status and message a
 * callback sees, the status being the result's ordinal. The tests cover MD5 hashing, the SIM
 * country, unknown actions and SMS sending to a list of numbers.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void md5HashOfThePassword() throws Exception {
		ThankYouGramActivity app = Host.launch(folder.getRoot());
		// Each byte is two hex digits: 0x01 as "01".
		assertEquals("javascript:cordova.callbackFromNative('cb', {\"status\":1,\"message\":{\"password\":"
				+ "\"900150983cd24fb0d6963f7d28e17f72\"},\"keepCallback\":false});",
				Host.exec(app, "TYGGlobalClass", "calculateMD5Hash", "[\"password\",\"abc\"]"));
		// A key other than "password" sends no new callback, so the page still shows the earlier
		// URL.
		String before = Host.page(app);
		assertEquals(before, Host.exec(app, "TYGGlobalClass", "calculateMD5Hash", "[\"user\",\"abc\"]"));
	}

	@Test
	public void simCountry() throws Exception {
		ThankYouGramActivity app = Host.launch(folder.getRoot());
		// The country comes from the TelephonyManager's SIM country ISO, set here on its shadow.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nz");
		assertTrue(Host.exec(app, "TYGGlobalClass", "countrycode", "[\"countrycode\"]")
				.contains("\"status\":1,\"message\":{\"countrycode\":\"nz\"}"));
	}

	@Test
	public void unknownActionsGiveErrors() throws Exception {
		ThankYouGramActivity app = Host.launch(folder.getRoot());
		// Status 9 is ERROR, the reply to an action TYGGlobalClass does not know.
		assertTrue(Host.exec(app, "TYGGlobalClass", "share", "[]")
				.contains("\"status\":9,\"message\":\"Oops, Error :(\""));
		// For SmsPlugin, 7 is INVALID_ACTION, and 8 is JSON_EXCEPTION, here from a SendSMS
		// argument array with no message.
		assertTrue(Host.exec(app, "SmsPlugin", "SendMMS", "[]").contains("\"status\":7,"));
		assertTrue(Host.exec(app, "SmsPlugin", "SendSMS", "[\"5550001111\"]").contains("\"status\":8,"));
	}

	@Test
	public void smsToEachLongEnoughNumber() throws Exception {
		ThankYouGramActivity app = Host.launch(folder.getRoot());
		// The shadow records what SmsManager sends, so nothing leaves the test.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The device's SMS service, which splits long messages: Robolectric has none.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
		// Eight copies of the 27-character phrase make 216 characters, more than one SMS holds, so
		// the text must go out in parts.
		String message = "Thanks for the lovely flowers! ".repeat(8);
		// The first argument lists the numbers separated by commas.
		assertTrue(Host.exec(app, "SmsPlugin", "SendSMS", "[\"5550001111,123456\",\"" + message + "\"]")
				.contains("\"status\":1,"));
		// The last one sent went to the 10-digit number: the 6-digit one was skipped. A message
		// longer than one SMS is sent whole, in parts.
		assertEquals("5550001111", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		List<String> parts = sms.getLastSentMultipartTextMessageParams().getParts();
		assertTrue(parts.size() > 1);
		assertEquals(message, String.join("", parts));
		// After clearing, a send addressed only to a 6-digit number must send nothing, so the
		// recorded params stay null.
		sms.clearLastSentMultipartTextMessageParams();
		Host.exec(app, "SmsPlugin", "SendSMS", "[\"123456\",\"Thanks!\"]");
		assertNull(sms.getLastSentMultipartTextMessageParams());
	}
}
