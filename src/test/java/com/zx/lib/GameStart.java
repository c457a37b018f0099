/*
 * Runs the game from start through a login and one charge in a single test, printing each stage.
 * It checks that no storage dialog appeared, that the engine was told the SDK init result, and
 * that the resources folder holds as many entries as ZxActivity.mFilterFileName has names. The
 * mark taken before Game.start lets every later engine report be found from that point.
 */
package com.zx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.server.SdkServer;

/**
 * The README's start: the game starts in Robolectric with the stand-ins, then, doing the engine's part and no
 * more, asks for a login and a charge; the engine stand-in prints what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws InterruptedException {
		int mark = Game.engineMark();
		Game.start();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) { // no storage dialog
			String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
			assertFalse(message, message.contains("sd卡"));
		}
		assertTrue(Game.engineCall(mark, "nativeonInitSDKNotify message=初始化成功").endsWith("sdkType=0"));
		File data = new File(ZxResUtill.sSdcardPath + ZxResUtill.mSdAppResRoot + "/XGame/Resources");
		assertEquals(ZxActivity.mFilterFileName.length, data.list().length);
		System.out.println("== resources copied to " + data + ": " + data.list().length + " files");

		System.out.println("== the player signs in at the channel; the engine asks for a login");
		WandouGamesApi.signIn("wdj-player-1", "channel-token-1");
		ZxSDKHelper.sdkDoLogin();
		String login = Game.awaitEngineCall(mark, "nativeonLoginSuccess");
		assertTrue(login.contains("userID=" + ZxSDKHelper.getUserInfo().getUserID()));

		// The login above was just made, and JointManager drops a charge within 2 s of it.
		Game.pastGuard();
		System.out.println("== the engine asks for a charge of 60 (6 yuan)");
		ZxSDKHelper.sdkCharge("order-1", "", "extra-1", 60, "");
		Game.awaitEngineCall(mark, "nativeonChargeNotify");
		// The engine's amount of 60 reaches the server as price "6.0", a tenth of that amount.
		assertEquals("6.0", SdkServer.orders().get(0).price());
	}
}
