package com.zx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.EngineLog;

/** The device services the engine asks JNIInterface for. */
@RunWith(RobolectricTestRunner.class)
public class EngineDeviceTest {
	/**
	 * Set by engineInterface and read by setNetwork and the assertions for system services and the
	 * window, so engineInterface must run first in every test.
	 */
	private ZxActivity activity;

	/** The game started, and the JNIInterface its GLThread hands the engine. */
	private JNIInterface engineInterface() {
		activity = Game.start();
		return Game.engineInterface(activity);
	}

	/**
	 * Runs the tasks queued on the main looper. Tests call it before reading anything that
	 * setBrightness or a fired SMS intent changes.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The active network as the system describes it: its type name, and for mobile data the APN name. */
	private void setNetwork(int type, String extraInfo) {
		// A connected network of the given type with subtype 0, marked available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// the shadow leaves the type name unset
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(info).setExtraInfo(extraInfo);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void deviceServicesAnswerFromTheDevice() {
		JNIInterface jni = engineInterface();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("863151026712345");
		shadowOf(telephony).setSubscriberId("460001234567890");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		setNetwork(ConnectivityManager.TYPE_WIFI, null);

		// The level maps to (5 + 250 * level) / 250, so 0.5 gives 130 / 250 = 0.52. The window
		// attribute is read only after the idle.
		jni.setBrightness(0.5f);
		idle();
		assertEquals((5 + 250 * 0.5f) / 250, activity.getWindow().getAttributes().screenBrightness, 1e-6);

		// Keeping the screen on takes a wake lock, seen here as the latest one created.
		jni.xSetKeepScreenOn(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// true requests landscape and false requests portrait.
		jni.setOrientation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		jni.setOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// With Wi-Fi active the type is 8. The MAC address comes back in capitals, with 0a:1b
		// becoming 0A:1B, and the data directory is the app's files dir.
		assertEquals("APNTYPE_WIFI", 8, jni.getApnType());
		assertTrue(jni.xIsWifiEnabled());
		assertEquals("863151026712345", jni.xGetDeviceIMEI());
		assertEquals("460001234567890", jni.xGetDeviceIMSI());
		assertEquals("0A:1B:2C:3D:4E:5F", jni.xGetMacAddress());
		assertEquals(activity.getFilesDir().getPath(), jni.xGetDataDirectory());

		// The size is that of the window's decor view. The width is first checked to be above 0,
		// so the comparison is not 0 against 0.
		View content = activity.getWindow().getDecorView();
		assertTrue(content.getWidth() > 0);
		assertEquals(content.getWidth(), jni.getScreenWidth());
		assertEquals(content.getHeight(), jni.getScreenHeight());

		assertEquals(ZxSDKConstDefines.SDK_WDJ, jni.xGetSDKInterfaceType());
		assertEquals(1008, jni.xGetSDKInterfaceID());
		assertEquals("Wdj", jni.xGetSDKInterfaceName());
		assertTrue("the folder the engine roots its files in", ZxResUtill.mSdAppRoot.contains(jni.xGetResFolderName()));
	}

	@Test
	public void brightnessKeepsAFloorAndIsClampedAtFull() {
		JNIInterface jni = engineInterface();
		// At 0 only the floor term remains: 5 / 250 = 0.02. At 1 the formula gives 255 / 250 =
		// 1.02, which is clamped to exactly 1.0, hence the zero tolerance.
		jni.setBrightness(0f);
		idle();
		assertEquals(0.02f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		jni.setBrightness(1f);
		idle();
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void keepScreenOnTakesTheWakeLockOnceAndReleasesItOnce() {
		JNIInterface jni = engineInterface();
		// Two requests to keep the screen on take the lock only once, and two releases release it
		// only once, so the lock's count of times held stays at 1.
		jni.xSetKeepScreenOn(true);
		jni.xSetKeepScreenOn(true);
		jni.xSetKeepScreenOn(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		jni.xSetKeepScreenOn(false); // a second release would throw "under-locked"
		assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
	}

	@Test
	public void apnTypeFollowsTheNetworkName() {
		JNIInterface jni = engineInterface();
		// The APN name of a mobile network picks the type: "CMWAP" gives 4, "epc.tmobile.com" 2
		// and "3gnet" 8192. A mobile network without an APN name and no active network at all both
		// give 0.
		setNetwork(ConnectivityManager.TYPE_MOBILE, "CMWAP");
		assertEquals("APNTYPE_CMWAP", 4, jni.getApnType());
		setNetwork(ConnectivityManager.TYPE_MOBILE, "epc.tmobile.com");
		assertEquals("APNTYPE_CMNET", 2, jni.getApnType());
		setNetwork(ConnectivityManager.TYPE_MOBILE, "3gnet");
		assertEquals("APNTYPE_UNI3GNET", 8192, jni.getApnType());
		setNetwork(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("no APN name", 0, jni.getApnType());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("no network", 0, jni.getApnType());
	}

	@Test
	public void apnIsNotSetOnAnOlderSystemWithoutTheApnProvider() {
		JNIInterface jni = engineInterface();
		// The level is read through the old string field Build.VERSION.SDK. It is saved and put
		// back in finally, so the changed static does not outlive this assertion.
		String sdk = Build.VERSION.SDK;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10"); // a level that still writes the APN tables
		try {
			assertFalse("APNTYPE_CMNET", jni.setApnType(2));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
	}

	@Test
	public void wifiIsSwitchedAndItsNetworkNamed() {
		JNIInterface jni = engineInterface();
		// xGetApnInfo(1) names the Wi-Fi network, and the name comes back inside double quotes.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("zx-office");
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		assertEquals("\"zx-office\"", jni.xGetApnInfo(1));

		// Once Wi-Fi is off, xGetApnInfo(1) falls through to "UNKNOWN". Switching to the state
		// already set still returns true.
		assertTrue(jni.xSetWifiEnabled(false, true));
		assertFalse(jni.xIsWifiEnabled());
		assertEquals("APN tables are not read on this system level", "UNKNOWN", jni.xGetApnInfo(1));
		assertTrue("already off", jni.xSetWifiEnabled(false, false));
		assertTrue(jni.xSetWifiEnabled(true, false));
		assertTrue(jni.xIsWifiEnabled());
	}

	@Test
	public void imeiAndImsiFallBackToSixteenDigits() {
		JNIInterface jni = engineInterface();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// When the system gives no device or subscriber id, each getter returns a made-up 16-digit
		// number instead of null.
		shadowOf(telephony).setDeviceId(null);
		shadowOf(telephony).setSubscriberId(null);
		assertTrue(jni.xGetDeviceIMEI(), jni.xGetDeviceIMEI().matches("[0-9]{16}"));
		assertTrue(jni.xGetDeviceIMSI(), jni.xGetDeviceIMSI().matches("[0-9]{16}"));
	}

	@Test
	public void smsIsSentAndEachResultReachesTheEngineOnce() throws Exception {
		JNIInterface jni = engineInterface();
		int mark = Game.engineMark();
		// The shadow records the last text message sent along with its sent intent, which the test
		// fires by hand in place of the radio.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		jni.xSendMessage("10086", "CXYE");
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		assertEquals("CXYE", sent.getText());
		// the radio reports the send result through the sent intent
		sent.getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		// The same intent is fired a second time, with RESULT_OK. Only the first result reaches
		// the engine: generic failure, passed on as 1.
		sent.getSentIntent().send(activity, Activity.RESULT_OK, null);
		idle();
		assertEquals("nativeOnSmsSendResult resultCode=1", Game.engineCall(mark, "nativeOnSmsSendResult"));
		assertNull("the receiver answers once", Game.engineCall(mark, "nativeOnSmsSendResult resultCode=-1"));

		// A second message gets its own answer: its RESULT_OK is passed on as -1, exactly once
		// between the new marks.
		mark = Game.engineMark();
		jni.xSendMessage("10086", "CXYE");
		sms.getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
		idle();
		assertEquals("nativeOnSmsSendResult resultCode=-1", Game.engineCall(mark, "nativeOnSmsSendResult"));
		assertEquals(1, EngineLog.calls().subList(mark, Game.engineMark()).stream()
				.filter(call -> call.startsWith("nativeOnSmsSendResult")).count());
	}
}
