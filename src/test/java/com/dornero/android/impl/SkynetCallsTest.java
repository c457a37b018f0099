/*
 * Robolectric tests that start the game through Game.start and drive the skynet layer: the
 * init-config request, the dialog its answer opens and that dialog's buttons, the other public
 * Skynet calls and their callbacks, and SkynetPlugin.requestApi's success and error answers.
 * Helpers find a dialog by its message and read the saved config file, and Game.idleUntil is
 * handed each condition to wait for. Because statics persist between methods, a repeated dialog is
 * checked by being a different instance, not by none having shown before.
 */
package com.dornero.android.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.dornero.android.Skynet;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Result;
import com.sun.net.httpserver.HttpServer;
import com.zx.lib.Game;
import com.zx.lib.ZxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The init config, Skynet's other public calls and SkynetPlugin.requestApi on a started game with the server
 * stand-in. Methods share the JVM's statics (the SDK's singletons and the plugin's application context).
 */
@RunWith(RobolectricTestRunner.class)
public class SkynetCallsTest {

	/** The last shown dialog, still showing, whose message is message; null if none. */
	private static AlertDialog shown(String message) {
		// A later match replaces an earlier one, so of several showing dialogs with this message
		// the one found last is returned.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private static File configFile() {
		// The file lives in the files directory of the plugin's application context, which is
		// shared by every method.
		return new File(SkynetPlugin.getInstance().getApplicationContext().getFilesDir(), "server_config.data");
	}

	private static String savedConfig() {
		try {
			return Files.readString(configFile().toPath());
		} catch (IOException e) {
			// A missing file gives null, so a caller's contains or decrypt then fails with
			// NullPointerException.
			return null;
		}
	}

	@Test
	public void initConfigIsAskedWithKeyAndSignatureAndSavedCiphered() throws Exception {
		Game.start();
		SkynetPlugin plugin = SkynetPlugin.getInstance();
		// At start the stand-in answers app/init with fake: the dialog shows and the answer is saved ciphered.
		String message = plugin.getString("dialog_initconfig_msg");
		Game.idleUntil("the fake package dialog", () -> shown(message) != null);
		AlertDialog first = shown(message);
		String saved = savedConfig();
		// The file must not hold the plain word, yet decrypt gives back exactly the inner object:
		// the server sends {"result":{"fake":true}} and only {"fake":true} is saved.
		assertFalse(saved.contains("fake"));
		assertEquals("{\"fake\":true}", InitConfigHelper.configStore.decrypt(saved));

		// A server that records the request and answers as the stand-in does: the dialog shows again and
		// the file is written anew.
		byte[] cert = "installed certificate".getBytes(UTF_8);
		// Replaces the package's signatures with known bytes so the expected sign can be computed
		// below.
		shadowOf(plugin.getApplicationContext().getPackageManager())
				.getInternalMutablePackageInfo(plugin.getApplicationContext().getPackageName()).signatures =
				new Signature[] {new Signature(cert)};
		AtomicReference<String> asked = new AtomicReference<String>();
		// Port 0 lets the system pick a free loopback port, read back for SERVER_URL.
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", ex -> {
			// Records path and form body joined by "?", e.g. "/app/init?appkey=...&sign=...",
			// which is split apart after the request.
			asked.set(ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] body = "{\"result\":{\"fake\":true}}".getBytes(UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		recorder.start();
		// SERVER_URL is a static shared with later tests, so it is restored in the finally block
		// even if the wait fails.
		String serverUrl = SdkConfig.SERVER_URL;
		SdkConfig.SERVER_URL = "http://localhost:" + recorder.getAddress().getPort() + "/";
		// Deleting first shows the file is written anew; assertTrue also fails if it was never
		// written.
		assertTrue(configFile().delete());
		try {
			InitConfigHelper.requestInitConfig();
			// The first dialog may still be showing, so only a different instance proves a new
			// answer arrived.
			Game.idleUntil("the fake package dialog again", () -> shown(message) != null && shown(message) != first);
		} finally {
			SdkConfig.SERVER_URL = serverUrl;
			recorder.stop(0);
		}
		String[] request = asked.get().split("\\?");
		assertEquals("/app/init", request[0]);
		// The sign is the lowercase hex MD5 of the certificate bytes set above.
		String sign = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(cert));
		// Compared as sets, so the order of the form fields does not matter.
		assertEquals(Set.of("appkey=mrj_wdj_app_key", "sign=" + sign), Set.of(request[1].split("&")));
		assertEquals("{\"fake\":true}", InitConfigHelper.configStore.decrypt(savedConfig()));
	}

	@Test
	public void fakePackageDialogExitsOrOpensTheStoreAndAsksToUninstall() {
		ZxActivity game = Game.start();
		SkynetPlugin plugin = SkynetPlugin.getInstance();
		String message = plugin.getString("dialog_initconfig_msg");
		Game.idleUntil("the fake package dialog", () -> shown(message) != null);
		AlertDialog first = shown(message);
		// ShadowProcess only records the kill, so the test goes on running.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // EXIT
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Cleared so the later wasKilled checks reflect only the store and uninstall buttons.
		ShadowProcess.clearKilledProcesses();

		InitConfigHelper.requestInitConfig(); // asked again: fake again
		Game.idleUntil("the fake package dialog again", () -> shown(message) != null && shown(message) != first);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Emptied so getNextStartedActivity returns the store intent rather than an earlier start.
		app.clearNextStartedActivities();
		shown(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // DOWNLOAD
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// A second dialog, with dialog_initconfig_msg_2, follows the store; its positive button
		// opens the uninstall screen and kills the process.
		shown(plugin.getString("dialog_initconfig_msg_2")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent uninstall = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + game.getPackageName(), uninstall.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void otherSkynetCallsCompleteAndAnswerTheirCallbacks() {
		ZxActivity game = Game.start();
		// Synchronized because the callbacks may arrive on other threads while the test thread
		// polls the size.
		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		Skynet.showDashboard(game, () -> answers.add("dashboard"));
		Skynet.showPausePage(game, () -> answers.add("pause"));
		Skynet.antiAddictionQuery(game, value -> answers.add("anti-addiction " + value));
		Skynet.realNameRegister(game, value -> answers.add("real name " + value));
		Game.idleUntil("every callback is answered", () -> answers.size() == 4);
		// Wandoujia has no dashboard, anti-addiction or real-name feature: the pause is OK, the others ERROR.
		assertEquals(List.of("dashboard", "pause", "anti-addiction Error", "real name Error"), answers);

		// Only what ApiWanDouJia declares itself.
		assertTrue(Skynet.isNeedAchieveMethod("showChargePage"));
		// The answers depend on which methods the platform's API class declares itself, not on
		// which Skynet methods exist.
		assertTrue(Skynet.isNeedAchieveMethod("onResume"));
		assertFalse(Skynet.isNeedAchieveMethod("showDashboard"));
		assertFalse(Skynet.isNeedAchieveMethod("realNameRegister"));

		// These calls are checked only for completing without an exception, apart from
		// setExtraObject's log below.
		Skynet.setApiCurrentContext(game);
		Skynet.onRestart(game);
		Skynet.setExtraBundle(new Bundle());
		Skynet.setExtraObject("extra");
		// ApiWanDouJia passes it on to WanDouJiaSdk.setExtraObject, a method that WanDouJiaSdk does not have.
		assertTrue(ShadowLog.getLogsForTag("ApiWanDouJia").stream().anyMatch(item -> item.msg.equals(
				"plugin method not found: com.brarofen.idreamsky.plugin.WanDouJiaSdk.setExtraObject")));

		assertEquals("WanDouJia", Skynet.getSkynetConfig(game, "platform_type"));
		// A key missing from the config gives null rather than an exception.
		assertNull(Skynet.getSkynetConfig(game, "no_such_key"));

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Skynet.setCurrentActivity(other);
		// setCurrentActivity takes effect asynchronously, so the test waits for SdkContext to
		// report the new activity.
		Game.idleUntil("the current activity is set", () -> SdkContext.getInstance().getActivity() == other);
	}

	@Test
	public void requestApiGivesTheBodyOrTheErrorAsJson() {
		Game.start();
		List<Result> results = Collections.synchronizedList(new ArrayList<Result>());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", "mrj_wdj_app_key");
		// An unsigned POST with only the app key; the answer arrives through the callback.
		SkynetPlugin.getInstance().requestApi("POST", "app/init", false, params, results::add);
		Game.idleUntil("the answer", () -> results.size() == 1);
		assertEquals(Result.ResultCode.OK, results.get(0).getStatus());
		// On success the whole response body is passed on as the text, not just its result field.
		assertEquals("{\"result\":{\"fake\":true}}", results.get(0).getText());

		// Signed without a user token: the server refuses it (again after the one retry of a 401).
		SkynetPlugin.getInstance().requestApi("GET", "account/basic_info", true, null, results::add);
		Game.idleUntil("the error", () -> results.size() == 2);
		assertEquals(Result.ResultCode.ERROR, results.get(1).getStatus());
		// On failure the text is the server's error as JSON with its code and detail.
		assertEquals("{\"err_code\":401,\"err_detail\":\"unknown or missing oauth_token\"}", results.get(1).getText());
	}
}
