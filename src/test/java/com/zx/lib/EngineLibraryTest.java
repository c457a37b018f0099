package com.zx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The engine library patch picked by initso, and restartApplication; the game data copied at the start. */
@RunWith(RobolectricTestRunner.class)
public class EngineLibraryTest {

	/** The engine stand-in built for this run (libxgame.so on java.library.path). */
	private static Path engineLibrary() {
		// The first directory in path order that holds the library wins.
		for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
			Path lib = Paths.get(dir, "libxgame.so");
			if (Files.exists(lib)) {
				return lib;
			}
		}
		throw new IllegalStateException("no libxgame.so on java.library.path");
	}

	/** libversion.so: the library's version as a big-endian int. */
	private static void writeVersion(File file, int version) throws IOException {
		// The parent may not exist yet, as with filesDir/../lib.
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// writeInt is big-endian: 0x100 is written as the bytes 00 00 01 00.
			out.writeInt(version);
		}
	}

	private static int readVersion(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			return in.readInt();
		}
	}

	private static File userLibDir() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "lib");
	}

	/** The version of the library installed with the app, at filesDir/../lib/libversion.so. */
	private static void setSystemVersion(int version) throws IOException {
		// "../lib" resolves beside the files directory, not inside it.
		writeVersion(new File(RuntimeEnvironment.getApplication().getFilesDir(), "../lib/libversion.so"), version);
	}

	private static boolean isLoaded(File library) throws IOException {
		// A library shows in the process's memory map, under its canonical path, only while it is
		// mapped.
		return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(library.getCanonicalPath());
	}

	/*
	 * A patch is fetched while the game runs and taken on the next start. The first start of a game version
	 * copies its resources and clears any patch, so each case starts the game once before placing one.
	 */

	@Test
	public void aPendingNewerLibraryIsMovedIntoPlaceAndLoaded() throws IOException {
		Game.start();
		File dir = userLibDir();
		// an older patch in place, and a newer one downloaded next to it
		dir.mkdirs();
		// A one-byte file differs from the real library, so the byte comparison below tells old
		// from new.
		Files.write(new File(dir, "libxgame.so").toPath(), new byte[] { 1 });
		writeVersion(new File(dir, "libversion.so"), 1);
		Files.copy(engineLibrary(), new File(dir, "libxgame.so.tmp").toPath());
		// 0x100 (256) is newer than the installed version 2, so the pending patch must win.
		writeVersion(new File(dir, "libversion.so.tmp"), 0x100);
		setSystemVersion(2);

		Game.start();

		File library = new File(dir, "libxgame.so");
		assertFalse(new File(dir, "libxgame.so.tmp").exists());
		assertFalse(new File(dir, "libversion.so.tmp").exists());
		assertTrue("moved into place", library.isFile());
		assertArrayEquals(Files.readAllBytes(engineLibrary()), Files.readAllBytes(library.toPath()));
		assertEquals(0x100, readVersion(new File(dir, "libversion.so")));
		assertTrue("the patch is the engine that runs", isLoaded(library));
	}

	@Test
	public void aLibraryNoNewerThanTheSystemOneIsDropped() throws IOException {
		Game.start();
		File dir = userLibDir();
		dir.mkdirs();
		File library = new File(dir, "libxgame.so");
		Files.copy(engineLibrary(), library.toPath());
		writeVersion(new File(dir, "libversion.so"), 2);
		// The installed library (256) is newer than the patch (2), so the patch is dropped.
		setSystemVersion(0x100);
		// The path is built now, while mSdAppRoot still holds its value. It is cleared before the
		// second start.
		File patchList = new File(ZxResUtill.sSdcardPath + ZxResUtill.mSdAppRoot + "patch.txt");
		patchList.getParentFile().mkdirs();
		Files.write(patchList.toPath(), new byte[] { 1 });
		ZxResUtill.mSdAppRoot = null; // as a new process has it

		Game.start();

		assertFalse(isLoaded(library));
		// The folder is kept but empty: list() gives an empty array, not null.
		assertArrayEquals("the patch folder is emptied", new String[0], dir.list());
		assertFalse(patchList.exists());
	}

	@Test
	public void gameDataThatCannotBeCopiedIsTold() throws IOException {
		File sdcard = new File(ZxResUtill.sSdcardPath);
		// The card's folder is removed so that a plain file can take its path.
		ZxResUtill.deleteDir(sdcard);
		Files.write(sdcard.toPath(), new byte[0]); // the card can't be written: a file stands in its folder's place
		try {
			Game.start();
		} finally {
			sdcard.delete();
			sdcard.mkdirs();
		}
		// Any shown dialog may carry the message, so all of them are searched.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
				dialog -> String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("sd卡存储空间不足")));
	}

	@Test
	public void restartSchedulesTheLauncherAndEndsTheProcess() {
		ZxActivity activity = Game.start();
		GLSurfaceView glView = activity.getGlSurfaceView();
		long now = System.currentTimeMillis();

		// Built the way the GLThread builds it, so the restart acts on the running activity.
		new JNIInterface(activity, glView.getGLThread(), glView).restartApplication();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The launch is set on the wall clock, between 100 ms and 5 s ahead, with room for timing.
		assertTrue(alarm.getTriggerAtMs() >= now + 100 && alarm.getTriggerAtMs() < now + 5000);
		Intent launch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ZxActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
