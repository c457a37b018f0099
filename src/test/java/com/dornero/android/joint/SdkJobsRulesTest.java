package com.dornero.android.joint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.s1.lib.internal.SdkContext;
import com.zx.lib.Game;
import com.zx.lib.ZxSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SdkServer;

/**
 * The rules that login and charge rest on: the login held until the channel's init answer,
 * the 2-second guard shared by login and charge, the saved account, the order that the server refuses.
 * Methods share the JVM's statics (JointManager's guard in real time, the server stand-in), hence the marks
 * and the waits past the guard.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsRulesTest {

	/**
	 * Prices of the orders placed after the given count. Orders from earlier tests in the shared
	 * list are skipped.
	 */
	private static List<String> pricesSince(int orders) {
		List<String> prices = new ArrayList<String>();
		for (SdkServer.Order order : SdkServer.orders().subList(orders, SdkServer.orders().size())) {
			prices.add(order.price());
		}
		return prices;
	}

	@Test
	public void loginBeforeInitAnswerRunsAfterIt() throws InterruptedException {
		Game.start();
		WandouGamesApi.signIn("wdj-early", "channel-token-early");
		// Marks the channel's init as unanswered, so the login is queued instead of run.
		JointManager.getInstance().finishedInit = false;
		// Waits out the 2-second guard, so a login or charge from an earlier test cannot drop this
		// one.
		Game.pastGuard();
		// Engine calls before the mark belong to earlier steps and are not looked at.
		int mark = Game.engineMark();
		ZxSDKHelper.sdkDoLogin();
		shadowOf(Looper.getMainLooper()).idle();
		// Skynet hands the login to its api thread: wait until that thread has queued it.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && "api_call_thread".equals(thread.getName())) {
				shadowOf(((HandlerThread) thread).getLooper()).idle();
			}
		}
		// Nothing reaches the engine while the init answer is outstanding.
		assertNull(Game.engineCall(mark, "nativeonLoginSuccess"));

		// The channel's init answers as at start (Skynet.initialize), within the 2-second guard of the queued
		// call: the init ends and the queue is run.
		JointManager.getInstance().setInitListener(null);
		Game.awaitEngineCall(mark, "nativeonLoginSuccess");
	}

	@Test
	public void loginAndChargeShareTheTwoSecondGuard() throws InterruptedException {
		Game.start();
		Game.login("wdj-guard");
		Game.pastGuard();
		int orders = SdkServer.orders().size();
		int mark = Game.engineMark();
		ZxSDKHelper.sdkDoLogin();
		ZxSDKHelper.sdkCharge("order-1", "", "extra-1", 10, ""); // right after the login: dropped
		Game.awaitEngineCall(mark, "nativeonLoginSuccess");
		Game.pastGuard();
		ZxSDKHelper.sdkCharge("order-2", "", "extra-2", 20, "");
		Game.awaitEngineCall(mark, "nativeonChargeNotify");
		// Only the second charge reached the server: its amount of 20 is sent as price "2.0".
		assertEquals(List.of("2.0"), pricesSince(orders));
	}

	@Test
	public void secondLoginOfTheSameAccountUsesTheSavedTokens() throws InterruptedException {
		Game.start();
		Game.login("wdj-saved");
		String token = SdkContext.getInstance().getAccessToken();
		// Every sns/wdjLogin issues a new token: the same one means the second login used the saved one.
		Game.login("wdj-saved");
		assertEquals(token, SdkContext.getInstance().getAccessToken());
	}

	@Test
	public void refusedOrderStillEndsTheCharge() throws InterruptedException {
		Game.start();
		Game.login("wdj-refused");
		Game.pastGuard();
		int orders = SdkServer.orders().size();
		int mark = Game.engineMark();
		// The server refuses a price of 0: payments/create fails, and the charge ends in ERROR.
		ZxSDKHelper.sdkCharge("order-0", "", "extra-0", 0, "");
		// 退出支付 with callbackCode 4 is how the ERROR end reaches the engine.
		assertEquals("nativeonChargeNotify order=退出支付 callbackCode=4 sdkType=0",
				Game.awaitEngineCall(mark, "nativeonChargeNotify"));
		// No order is recorded for the refused price.
		assertEquals(orders, SdkServer.orders().size());
	}
}
