package com.zx.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubs.engine.EngineLog;
import stubs.server.SdkServer;

/**
 * Starts the game in its host as the device would: the SD card mounted with room to spare, the SDK's server
 * stand-in up, the Application and ZxActivity created and set going, the main looper run until the resources
 * are copied and the GL view is up.
 */
public final class Game {
	private Game() {
	}

	public static ZxActivity start() {
		SdkServer.start(serverPort());
		// the device's SD card: mounted, with 400 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 200000 blocks, 100000 free and available. At 4096-byte blocks that is about 400 MB free.
		ShadowStatFs.registerStats(ZxResUtill.sSdcardPath, 200000, 100000, 100000);
		ZxActivity activity = Robolectric.buildActivity(ZxActivity.class).setup().get();
		// Returns only once the engine is initialised, so callers can send input straight away.
		idleUntil("the GL view is up", () -> activity.getGlSurfaceView() != null
				&& activity.getGlSurfaceView().getGLThread().hasEngineInited());
		return activity;
	}

	/** The port of the server addresses in the SDK config. */
	static int serverPort() {
		Properties config = new Properties();
		// Read relative to the working directory, so the server listens on the port the SDK's
		// config names.
		try (FileInputStream in = new FileInputStream("src/main/assets/skynet/config.properties")) {
			config.load(in);
			// getPort() gives -1 if the address names no port.
			return new URL(config.getProperty("base_api_url")).getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, and waits for other threads, until done holds (20 s at most). */
	public static void idleUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass first runs what other threads queued on the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			try {
				// A short sleep lets other threads progress between passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The first call the engine was told since the mark (a count of EngineLog.calls()) that starts with call. */
	public static String engineCall(int mark, String call) {
		List<String> calls = EngineLog.calls();
		// Only calls after the mark are searched. Returns null if none matches.
		for (String line : calls.subList(mark, calls.size())) {
			if (line.startsWith(call)) {
				return line;
			}
		}
		return null;
	}

	/** Waits until the engine is told call after the mark, and returns that report. */
	public static String awaitEngineCall(int mark, String call) {
		idleUntil("the engine is told " + call, () -> engineCall(mark, call) != null);
		return engineCall(mark, call);
	}

	public static int engineMark() {
		return EngineLog.calls().size();
	}

	/** JointManager drops a login or charge call within 2 s of the last one: this waits that out. */
	public static void pastGuard() throws InterruptedException {
		// 2100 ms is 100 ms past the 2 s guard.
		Thread.sleep(2100);
	}

	/** Signs uid in at the channel stand-in, logs in as the engine does, and returns what the engine is told. */
	public static String login(String uid) throws InterruptedException {
		pastGuard();
		WandouGamesApi.signIn(uid, "channel-token-" + uid);
		// Marked after sign-in, so only this login's report is found.
		int mark = engineMark();
		ZxSDKHelper.sdkDoLogin();
		return awaitEngineCall(mark, "nativeonLoginSuccess");
	}

	/** The JNIInterface that the started game's GLThread hands the engine, built the same way. */
	public static JNIInterface engineInterface(ZxActivity activity) {
		GLSurfaceView glView = activity.getGlSurfaceView();
		return new JNIInterface(activity, glView.getGLThread(), glView);
	}
}
