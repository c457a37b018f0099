package com.dornero.android.impl;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.dornero.android.impl.bean.UpdateInfo;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.zx.lib.Game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SdkServer;

/**
 * The update check (SkynetPlugin.initialize → UpdateChecker → UpdateResponseCallback → UpdateInstaller),
 * with the server stand-in's newest version; the game's own is 1 (game_version), and the SD card is mounted
 * (Robolectric's default is "removed", where every download fails). Methods share the JVM's statics: the skynet
 * plugin keeps the application context of the class's first test (so the network and preferences are set on that
 * one), the server stand-in keeps its newest version, the SDK's storage folder stays where it was first put. The
 * installer is opened through the plugin's context, and Robolectric reports it only for the test that context
 * belongs to: so the test that opens it runs first (name order). The branch tests start the game up to date and
 * run the check again as SkynetPlugin.initialize does, with game_type 1 (no daily limit).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateCheckTest {

	/**
	 * The folder the installer downloads into. start() empties it, so each test begins with no
	 * finished file and no partial one.
	 */
	private static final File UPDATE_DIR = new File(SdkConfig.STORAGE_DIR, "update");
	private static final String INSTALL_TIPS = "新版本已下载完成，是否安装？";

	/** Starts the game, no check recorded and no update file, with the server offering newest. */
	private static SkynetPlugin start(int newest) {
		// Before the class's first Game.start the plugin holds no context, so there are no kept
		// preferences to clear.
		Context kept = SkynetPlugin.getInstance().getApplicationContext(); // null in a class's first test
		if (kept != null) {
			kept.getSharedPreferences("skynet", 0).edit().clear().commit();
		}
		// listFiles returns null while the folder does not exist yet, which is why the loop checks
		// for null.
		File[] old = UPDATE_DIR.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// Set before Game.start, because the start runs the first check against this version.
		SdkServer.setNewestVersion(newest, false, false, null);
		Game.start();
		return SkynetPlugin.getInstance();
	}

	/** The check again, as SkynetPlugin.initialize runs it, without the daily limit. */
	private static void checkAgain(SkynetPlugin plugin) {
		// game_type 1 lifts the once-a-day limit, so the check runs even though the start already
		// recorded one today.
		SdkContext.getInstance().setParam("game_type", "1");
		new UpdateChecker(plugin).checkForUpdate(new UpdateInstaller(plugin));
	}

	/** Waits for the one dialog titled 提示 (update or install) that shows; fails if two show. */
	private static AlertDialog awaitTips() {
		List<AlertDialog> tips = new ArrayList<AlertDialog>();
		// Dialogs from earlier steps stay in the shown list, so only those still showing count.
		// The title is compared as a string because getTitle returns a CharSequence.
		Game.idleUntil("a 提示 dialog shows", () -> {
			tips.clear();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && "提示".equals(String.valueOf(shadowOf(d).getTitle()))) {
					tips.add((AlertDialog) d);
				}
			}
			return !tips.isEmpty();
		});
		// Two showing at once would mean an update offer and an install prompt were both raised.
		assertEquals(1, tips.size());
		return tips.get(0);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The download progress dialog shown last, or null. */
	private static ProgressDialog progress() {
		// The loop keeps overwriting, so the last progress dialog shown wins when a test downloads
		// more than once.
		ProgressDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && "正在更新游戏".equals(String.valueOf(shadowOf(d).getTitle()))) {
				found = (ProgressDialog) d;
			}
		}
		return found;
	}

	private static Intent awaitInstall() {
		Application app = RuntimeEnvironment.getApplication();
		// Started activities are recorded on the application only. This is why the installer test
		// must own the plugin's context.
		Game.idleUntil("the installer is opened", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	private static byte[] serverFile(int version) throws IOException {
		// The expected bytes come from the server's own file, so the download is compared byte for
		// byte.
		try (InputStream in = new URL(new URL(SdkConfig.baseApiUrl), "/files/game-" + version + ".apk").openStream()) {
			return in.readAllBytes();
		}
	}

	private static void network(SkynetPlugin plugin, Integer type) {
		ConnectivityManager cm = (ConnectivityManager) plugin.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null type means no active network. It is set on the plugin's context, which is the one
		// the checker reads.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	@Test
	public void checkOffersNewerVersionThenDownloadsAndInstalls() throws IOException {
		// Taken before the start so the recorded check time can be bounded from both sides.
		long before = System.currentTimeMillis();
		SkynetPlugin plugin = start(2);
		// Holds only when this test runs first in name order, since the plugin keeps the first
		// test's context.
		assertSame("the class's first test", RuntimeEnvironment.getApplication(), plugin.getApplicationContext());
		AlertDialog offer = awaitTips();
		// No network was set, so Robolectric's default mobile network is the one named in the
		// offer.
		assertEquals("发现新版本2，当前网络：MOBILE，是否下载新版本？", message(offer));
		assertEquals("下载", offer.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", offer.getButton(BUTTON_NEGATIVE).getText().toString());
		long checked = plugin.getApplicationContext().getSharedPreferences("skynet", 0)
				.getLong("last_check_update_time", -1);
		assertTrue(before <= checked && checked <= System.currentTimeMillis());

		click(offer, BUTTON_POSITIVE);
		File apk = new File(UPDATE_DIR, "game-2.apk");
		// The installer gets the finished file, not its .tmp part.
		assertEquals(Uri.fromFile(apk), awaitInstall().getData());
		assertArrayEquals(serverFile(2), Files.readAllBytes(apk.toPath()));
		// The progress dialog is dismissed once the download completes.
		assertFalse(progress().isShowing());

		// The next check finds the file downloaded and asks to install it.
		checkAgain(plugin);
		AlertDialog install = awaitTips();
		assertEquals(INSTALL_TIPS, message(install));
		assertEquals("安装", install.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", install.getButton(BUTTON_NEGATIVE).getText().toString());
		click(install, BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(apk), awaitInstall().getData());
	}

	@Test
	public void downloadCancelStopsItAndOnWifiThePartOrAForcedDownloadRunsInBackground() throws Exception {
		SkynetPlugin plugin = start(1);
		SdkServer.setNewestVersion(3, false, false, null);
		checkAgain(plugin);
		AlertDialog offer = awaitTips();
		// The server stand-in holds the file back (its lock) until the player has cancelled.
		synchronized (SdkServer.class) {
			click(offer, BUTTON_POSITIVE);
			Game.idleUntil("the progress dialog shows", () -> progress() != null && progress().isShowing());
			click(progress(), BUTTON_POSITIVE);
			assertFalse(progress().isShowing());
		}
		// Joining the downloader threads fixes the partial file's length before it is measured.
		// The 10 s bound keeps a stuck thread from hanging the test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof UpdateInstaller.FileDownloader) {
				t.join(10000);
			}
		}
		File part = new File(UPDATE_DIR, "game-3.apk.tmp");
		File apk = new File(UPDATE_DIR, "game-3.apk");
		// A cancelled download leaves only a partial .tmp file, never a finished apk.
		assertTrue(part.length() > 0 && part.length() < serverFile(3).length);
		assertFalse(apk.exists());

		// On Wi-Fi the part is completed in the background, then the install dialog asks.
		network(plugin, ConnectivityManager.TYPE_WIFI);
		checkAgain(plugin);
		AlertDialog install = awaitTips();
		assertEquals(INSTALL_TIPS, message(install));
		assertArrayEquals(serverFile(3), Files.readAllBytes(apk.toPath()));
		// After completion no .tmp part remains.
		assertFalse(part.exists());
		click(install, BUTTON_NEGATIVE);

		// So is a forced download.
		SdkServer.setNewestVersion(4, false, true, null);
		checkAgain(plugin);
		assertEquals(INSTALL_TIPS, message(awaitTips()));
		assertArrayEquals(serverFile(4), Files.readAllBytes(new File(UPDATE_DIR, "game-4.apk").toPath()));
	}

	@Test
	public void forcedUpdateOffersExitAlsoWhenTheFileIsDownloaded() throws IOException {
		SkynetPlugin plugin = start(1);
		// The second flag forces the update, and the last argument becomes the offer's message.
		// The negative button then exits instead of cancelling.
		SdkServer.setNewestVersion(5, true, false, "请更新到新版本");
		checkAgain(plugin);
		AlertDialog offer = awaitTips();
		assertEquals("请更新到新版本", message(offer));
		assertEquals("退出", offer.getButton(BUTTON_NEGATIVE).getText().toString());
		click(offer, BUTTON_NEGATIVE);
		// Robolectric records the kill instead of ending the JVM, so the test can go on.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Cleared so the second assertion cannot pass on the first kill.
		ShadowProcess.clearKilledProcesses();
		// The folder may not exist yet, because no download has run in this test.
		UPDATE_DIR.mkdirs();
		// With the file already in place the check goes straight to the install prompt, and a
		// forced update still offers only exit.
		Files.write(new File(UPDATE_DIR, "game-5.apk").toPath(), serverFile(5));
		checkAgain(plugin);
		AlertDialog install = awaitTips();
		assertEquals(INSTALL_TIPS, message(install));
		assertEquals("退出", install.getButton(BUTTON_NEGATIVE).getText().toString());
		click(install, BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void dailyCheckNeedsNetworkAndServerErrorsAreReported() throws InterruptedException {
		SkynetPlugin plugin = start(1);
		SharedPreferences prefs = plugin.getApplicationContext().getSharedPreferences("skynet", 0);
		// The start's own check answers later. Waiting for its record puts the first call below
		// under the daily limit.
		Game.idleUntil("the start's check is recorded", () -> prefs.contains("last_check_update_time"));
		List<String> answers = new ArrayList<String>();
		UpdateChecker.UpdateCallback record = new UpdateChecker.UpdateCallback() {
			@Override
			public void onUpdate(UpdateInfo info) {
				answers.add(info.version);
			}

			@Override
			public void onError(ServerError error) {
				answers.add(error.toString());
			}
		};
		SdkContext context = SdkContext.getInstance();
		new UpdateChecker(plugin).checkForUpdate(record); // checked today, game type 0
		context.setParam("game_type", "1");
		network(plugin, null);
		new UpdateChecker(plugin).checkForUpdate(record); // no network
		network(plugin, ConnectivityManager.TYPE_MOBILE);
		new UpdateChecker(plugin).checkForUpdate(record); // game type 1
		Game.idleUntil("the check is answered", () -> !answers.isEmpty());
		// The pause gives any late answer from the first two calls time to arrive before the list
		// is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the game-type-1 call answers, with version "1". Today's record and the missing
		// network each stop a check without any callback.
		assertEquals(List.of("1"), answers);

		context.setParam("game_type", "0");
		// Recorded one day and one second ago (86400000 ms + 1000 ms), so the limit has passed
		// even for game type 0.
		prefs.edit().putLong("last_check_update_time", System.currentTimeMillis() - 86400000L - 1000).commit();
		new UpdateChecker(plugin).checkForUpdate(record); // a day later
		Game.idleUntil("the check a day later is answered", () -> answers.size() == 2);

		// The server refuses the check: ErrorReporter is told, and the check is not recorded.
		prefs.edit().remove("last_check_update_time").commit();
		// A version that is not a number makes the server answer 400.
		context.setParam("game_version", "x");
		new UpdateChecker(plugin).checkForUpdate(new UpdateInstaller(plugin));
		// ErrorReporter logs the package name in front of the error.
		String report = plugin.getApplicationContext().getPackageName()
				+ ": ServerError 400: internal_version is not a number: x";
		Game.idleUntil("the error is reported", () -> ShadowLog.getLogsForTag("ErrorReporter").stream()
				.anyMatch(item -> item.msg.equals(report)));
		// A refused check leaves no record, so the next start checks again.
		assertFalse(prefs.contains("last_check_update_time"));
	}

	@Test
	public void httpsUpdateAddressIsOfferedToo() {
		SkynetPlugin plugin = start(1);
		UpdateInfo info = new UpdateInfo();
		info.version = "6";
		// An https address is offered just like an http one.
		info.url = "https://localhost/files/game-6.apk";
		new UpdateInstaller(plugin).onUpdate(info);
		assertTrue(message(awaitTips()).startsWith("发现新版本6，"));
	}
}
