/*
 * Each test starts the game, takes marks of the engine log and of the server's orders, makes one
 * ZxSDKHelper call, and waits through Game.awaitEngineCall or idleUntil for the engine report or
 * log line that shows its effect. Effects at the channel are read from ShadowLog entries under
 * tags such as WandouGamesApi, matched by prefix in logged(). Channel settings changed by a test,
 * such as the pay switch, outlive it, so that switch is turned back off in a finally block.
 */
package com.zx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.zx.lib.Game;
import com.zx.lib.ZxActivity;
import com.zx.lib.ZxSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;

import stubs.engine.EngineLog;
import stubs.server.SdkServer;

/**
 * The lifecycle, then login, charge (with the zone of a custom action), logout and change of account, float
 * view, exit and quit as the engine runs them: ZxSDKHelper's static calls on a started game. Methods share the
 * JVM's statics (the SDK's singletons, the 2-second guard of JointManager, the server stand-in), so each test
 * waits out the guard before a login or a charge and reads the engine and the server from its marks.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	/**
	 * True when any entry under the tag starts with text. Matching a prefix lets a check ignore
	 * the rest of the line, such as a trailing result.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pauseAndResumeReachTheChannelAndTheEngine() {
		ZxActivity activity = Game.start();
		// Clears earlier logs, so the onPause and onResume checks match only what this pause and
		// resume produce.
		ShadowLog.clear();
		int mark = Game.engineMark();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		Game.awaitEngineCall(mark, "nativeOnPause");
		String game = ZxActivity.class.getName();
		Game.idleUntil("the channel is told onPause", () -> logged("WandouGamesApi", "onPause: " + game));
		// Resume must not be reported before the test resumes the activity.
		assertNull(Game.engineCall(mark, "nativeOnResume"));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		Game.awaitEngineCall(mark, "nativeOnResume");
		Game.idleUntil("the channel is told onResume", () -> logged("WandouGamesApi", "onResume: " + game));
	}

	@Test
	public void loginWithNobodySignedInIsClosed() throws InterruptedException {
		Game.start();
		WandouGamesApi.signOut();
		Game.pastGuard();
		int mark = Game.engineMark();
		// With nobody signed in at the channel, the login ends as a failure with callbackCode 2
		// and not as a success.
		ZxSDKHelper.sdkDoLogin();
		assertEquals("nativeonLoginFailedNotify message=关闭登陆框 callbackCode=2 sdkType=0",
				Game.awaitEngineCall(mark, "nativeonLoginFailedNotify"));
	}

	@Test
	public void chargeBeforeLoginIsCancelled() throws InterruptedException {
		Game.start();
		// The order count before the charge shows that a charge without a login creates no order.
		int orders = SdkServer.orders().size();
		int mark = Game.engineMark();
		ZxSDKHelper.sdkCharge("order-x", "", "extra-x", 60, "");
		assertEquals("nativeonChargeNotify order=退出支付 callbackCode=4 sdkType=0",
				Game.awaitEngineCall(mark, "nativeonChargeNotify"));
		assertEquals(orders, SdkServer.orders().size());
	}

	@Test
	public void chargeRecordsZoneAndProductAndPaysInFen() throws InterruptedException {
		Game.start();
		Game.login("wdj-charge");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("zoneId", "7");
		// Action 1 with zoneId 7 sets the zone that the order records. Action 2 carries no zone
		// and leaves it at 7.
		ZxSDKHelper.sdkCustomAction(1, data);
		ZxSDKHelper.sdkCustomAction(2, new HashMap<String, String>()); // an action without a zone keeps it
		Game.pastGuard();
		int orders = SdkServer.orders().size();
		int mark = Game.engineMark();
		// The amount 65 becomes price 6.5 at the server and 650 in the channel's pay call. Payment
		// is refused, so the engine hears code 4, but the order is still created first.
		ZxSDKHelper.sdkCharge("order-2", "", "extra-2", 65, "");
		assertEquals("nativeonChargeNotify order=退出支付 callbackCode=4 sdkType=0",
				Game.awaitEngineCall(mark, "nativeonChargeNotify"));
		List<SdkServer.Order> made = SdkServer.orders().subList(orders, SdkServer.orders().size());
		assertEquals(1, made.size());
		SdkServer.Order order = made.get(0);
		assertEquals("6.5", order.price());
		assertEquals("7", order.serverId());
		assertEquals("元宝", order.productName());
		assertTrue(logged("WandouGamesApi", "pay: order=" + order.id() + ", desc=元宝, money=650 "));

		// The same charge paid at the channel: the order is reported created before the page finishes.
		Game.pastGuard();
		// Lets this charge be paid. It is turned back off in the finally block so later tests meet
		// refused payments again.
		WandouGamesApi.setPayAllowed(true);
		int paidMark = Game.engineMark();
		try {
			ZxSDKHelper.sdkCharge("order-3", "", "extra-3", 65, "");
			Game.idleUntil("the order is reported created", () -> logged("Wdj", "onOrderCreated:"));
		} finally {
			WandouGamesApi.setPayAllowed(false);
		}
		// A further looper pass lets any late result arrive before the count below.
		shadowOf(Looper.getMainLooper()).idle();
		// One payment, one result: the page finishes once, with no CANCEL after the OK.
		assertEquals(1, EngineLog.calls().subList(paidMark, Game.engineMark()).stream()
				.filter(call -> call.startsWith("nativeonChargeNotify")).count());
		// One order for each of the two charges made since the count was taken.
		assertEquals(orders + 2, SdkServer.orders().size());
		String paid = SdkServer.orders().get(orders + 1).id();
		assertTrue(logged("WandouGamesApi", "pay: order=" + paid + ", desc=元宝, money=650 -> paid"));
	}

	@Test
	public void logoutIsNotToldAsPlatformLogout() throws InterruptedException {
		Game.start();
		Game.login("wdj-out");
		int mark = Game.engineMark();
		// The logout reaches the channel, as the log shows, but the engine gets no platform logout
		// report.
		ZxSDKHelper.skdLoginOut();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("WandouGamesApi", "logout"));
		assertNull(Game.engineCall(mark, "nativeonSDKLoginoutNotify"));
	}

	@Test
	public void changeAccountLogsInTheAccountSignedInNow() throws InterruptedException {
		Game.start();
		String first = Game.login("wdj-first");
		int mark = Game.engineMark();
		ZxSDKHelper.sdkChangeAccount();
		// The player enters another account in the channel's login that the change of account shows.
		WandouGamesApi.signIn("wdj-second", "channel-token-wdj-second");
		String second = Game.awaitEngineCall(mark, "nativeonLoginSuccess");
		// The open id (token=) is the server's id of the channel account's player.
		assertNotEquals(openId(first), openId(second));
	}

	/**
	 * Takes the token field of a login report: the text after " token=" up to the next space.
	 */
	private static String openId(String loginSuccess) {
		return loginSuccess.split(" token=")[1].split(" ")[0];
	}

	@Test
	public void floatViewShowAndHideComplete() {
		Game.start();
		int mark = Game.engineMark();
		ZxSDKHelper.sdkShowSprite();
		ZxSDKHelper.sdkHideSprite();
		shadowOf(Looper.getMainLooper()).idle();
		// Neither call reports anything to the engine, so the engine log keeps its length.
		assertEquals(mark, Game.engineMark());
	}

	@Test
	public void exitOpensHomeTellsEngineAndEndsProcess() {
		Game.start();
		int mark = Game.engineMark();
		SecurityManager saved = System.getSecurityManager();
		// Turns System.exit into an exception that carries the status, so the test survives
		// sdkExit. Every other permission check passes, and the old manager is restored in the
		// finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ZxSDKHelper.sdkExit();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(saved);
		}
		assertTrue(logged("DsStateAPI", "exit"));
		// Before exiting, the game opens the home screen.
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals("nativeonSdkQuitApp", Game.engineCall(mark, "nativeonSdkQuitApp"));
	}

	@Test
	public void quitAsksAndOnlyConfirmTellsEngine() {
		Game.start();
		int mark = Game.engineMark();
		ZxSDKHelper.sdkQuitApp();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining the dialog tells the engine nothing. The mark taken before both dialogs means
		// the final check covers reports since the first one too.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Game.engineCall(mark, "nativeonSdkQuitApp"));

		ZxSDKHelper.sdkQuitApp();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeonSdkQuitApp", Game.engineCall(mark, "nativeonSdkQuitApp"));
	}
}
