/*
 * Keeps the game's resource files on external storage: it reads native-provided folder paths,
 * checks storage state and free space, copies bundled assets out, deletes file trees and stores a
 * version number. initResStaticData must run before the config methods, because mSdAppResRoot
 * stays null until then and a null joined into a path becomes the text "null".
 * saveGameVersionToFile and readGameVersionFromFile share one config file, written with writeInt
 * and read back with readInt as four big-endian bytes.
 */
package com.zx.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.zx.sdk.ResPlatformUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZxResUtill {
	public static String mSdAppResRoot;
	public static String mSdAppRoot;
	/**
	 * Evaluated once when the class loads, while sdcardPath2AssetPath looks up the storage
	 * directory again on each call.
	 */
	public static final String sSdcardPath = Environment
			.getExternalStorageDirectory().getPath();

	public static int mGameVersion;
	public final static String assetResFilePath = ("res.jar");

	public static void initResStaticData() {
		mGameVersion = GLThread.nativeGameVersion();
		mSdAppResRoot = GLThread.nativeFileRootExt(ResPlatformUtil.sResRootFolderName);
		mSdAppRoot = GLThread.nativeFileAppRootExt(ResPlatformUtil.sResRootFolderName);

	}

	public static boolean isSpaceEnough() {
		File path = new File(sSdcardPath);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks() - 4;
		long availableBytes = (availableBlocks * blockSize);
		// The threshold is 20 × 1024 × 1024 = 20,971,520 bytes; e.g. 4096-byte blocks with 5,124
		// available leave 5,120 after the four held back, giving exactly 20,971,520, which returns
		// false because the test is strict.
		return availableBytes > 1024 * 1024 * 20;
	}

	public static boolean isHaveSdCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveGameVersionToFile(int version) {
		FileOutputStream fileOutput = null;
		DataOutputStream dataOutput = null;
		try {
			// The SD root, mSdAppResRoot and "config" are joined with no separator between the
			// last two, and readGameVersionFromFile builds the same path, so both expressions must
			// stay identical.
			File SDFile = new File(sSdcardPath + "/" + mSdAppResRoot
					+ "config");
			fileOutput = new FileOutputStream(SDFile);
			dataOutput = new DataOutputStream(fileOutput);
			dataOutput.writeInt(version);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}

		} finally {
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (dataOutput != null) {
					dataOutput.close();
				}
			} catch (Exception ex) {
				if (ex != null) {
					ex.printStackTrace();
				}
			}

		}
	}

	public static String sdcardPath2AssetPath(String sdcardPath) {
		String appRoot = GLThread.nativeFileAppRootExt(ResPlatformUtil.sResRootFolderName);
		String sdcardRoot = Environment.getExternalStorageDirectory()
				.getPath();
		// String.replace removes every occurrence of the SD root plus app root plus "/", not only
		// a prefix; e.g. with root "/mnt/sdcard" and app root "/g", "/mnt/sdcard/g/a/b.png"
		// becomes "a/b.png", and a path without that text comes back unchanged.
		return sdcardPath.replace(sdcardRoot + appRoot + "/", "");

	}

	/**
	 * Tries oldPath as a file first. If opening it fails, it is listed as an asset directory, and
	 * each entry is copied under the same relative name. A file whose copy fails is removed, and the
	 * error is printed.
	 */
	public static void copyResToSdCard(Context activity, String oldPath,
			String newPath) {
		try {
			String resource[] = null;
			AssetManager aManager = activity.getAssets();
			InputStream assetStream = null;
			FileOutputStream fileoutputStream = null;

			try {
				// Only the parent of the target is created here, so a directory from the assets
				// appears on the SD card only once one of its files is copied, and an empty one
				// leaves nothing behind.
				File fileToMake = new File(sSdcardPath + "/" + newPath);
				if ((fileToMake.getParentFile() != null)
						&& (!fileToMake.getParentFile().exists())) {
					fileToMake.getParentFile().mkdirs();
				}
				assetStream = aManager.open(oldPath);
				fileoutputStream = new FileOutputStream(
						sSdcardPath + "/" + newPath);
				byte buffer[] = new byte[1024];
				int bytes = 0;
				while ((bytes = assetStream.read(buffer)) != -1) {
					fileoutputStream.write(buffer, 0, bytes);
				}
				assetStream.close();
				fileoutputStream.close();
			} catch (IOException e) {
				if (assetStream != null) {
					// the asset is a file, and its copy failed: no part-written file is left
					assetStream.close();
					if (fileoutputStream != null) {
						fileoutputStream.close();
						new File(sSdcardPath + "/" + newPath).delete();
					}
					throw e;
				}
				// the asset path is a directory: copy its entries recursively
				resource = aManager.list(oldPath);
				int i = 0;
				// Each recursive call catches its own IOException, so a failing entry is printed
				// and its siblings are still copied.
				for (i = 0; i < resource.length; i++) {
					copyResToSdCard(activity, oldPath + "/" + resource[i],
							newPath + "/" + resource[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDir(files[i]);
				} else if (files[i].isFile()) {
					deleteFile(files[i]);
				}
			}
		}
		dir.delete();
		// Returns true whatever dir.delete reports.
		return true;
	}

	public static boolean deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			deleteDir(file);
		}
		return true;
	}

	public static int readGameVersionFromFile() {
		// Stays -1 when the config file does not exist or reading fails, for example when the file
		// is shorter than four bytes.
		int oldGameVersion = -1;
		File SDFile;
		FileInputStream fileInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			SDFile = new File(sSdcardPath + "/" + mSdAppResRoot + "config");
			if (SDFile.exists()) {
				fileInputStream = new FileInputStream(SDFile);
				dataInputStream = new DataInputStream(fileInputStream);
				oldGameVersion = dataInputStream.readInt();
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dataInputStream != null) {
					dataInputStream.close();
				}

			} catch (Exception ex) {
				if (ex != null) {
					ex.printStackTrace();
				}
			}
		}
		return oldGameVersion;
	}

}
