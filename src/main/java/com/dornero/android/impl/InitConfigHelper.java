/*
 * Fetches the app's init configuration from the server and acts on it. requestInitConfig posts the
 * app key and the app's signing signature to app/init, and its callback then calls
 * applyInitConfig. When the config is flagged fake, applyInitConfig shows a blocking
 * download-or-exit dialog. In every case it stores the config as encrypted JSON in the app's files
 * directory. showReinstallDialog offers a single button that starts uninstalling the app.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.s1.lib.config.InitConfig;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public final class InitConfigHelper {

	private static final String CONFIG_FILE_NAME = "server_config.data";
	/**
	 * Crypter built with a fixed label; it encrypts the config before the config is written to
	 * disk.
	 */
	static com.s1.lib.utils.Crypter configStore = new com.s1.lib.utils.Crypter(
			"initconfig");

	public static void requestInitConfig() {
		SkynetPlugin plugin = SkynetPlugin.getInstance();
		HashMap<String, Object> bizParams = new HashMap<String, Object>();
		bizParams.put("appkey", SdkContext.getInstance().getAppKey());
		bizParams.put("sign",
				DeviceUtils.getSignature(plugin.getApplicationContext()));
		// 4352 is the same flag requestApi uses when no access token is needed.
		ApiClient.request("POST", SdkConfig.SERVER_URL + "app/init",
				bizParams, 4352, InitConfig.class, new InitConfigCallback());
	}

	@SuppressWarnings("deprecation")
	static void applyInitConfig(InitConfig config) {
		SkynetPlugin plugin = SkynetPlugin.getInstance();
		Activity activity = SdkContext.getInstance().getActivity();
		if (config.fake) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(plugin.getString("dialog_initconfig_msg"));
			// The dialog is not cancelable, so the user has to press one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(plugin.getString("DOWNLOAD"), new ConfigDownloadListener(config, plugin));
			builder.setNegativeButton(plugin.getString("EXIT"), new AppExitListener());
			// A BadTokenException from a finishing activity is swallowed; the config is still
			// saved below.
			try {
				builder.show();
			} catch (WindowManager.BadTokenException e) {

			}
		}

		//create server_config.data
		File configFile = new File(plugin.getApplicationContext().getFilesDir(), CONFIG_FILE_NAME);
		try {
			// Deleting the old file first means a failed write leaves no earlier config behind.
			if(configFile.exists()){
				configFile.delete();
			}
			
			// The config is serialized to JSON with Gson and encrypted. It is then written as the
			// encrypted string's bytes in the platform default charset.
			Gson mapper = new Gson();
			String configInJSON = mapper.toJson(config);
			String pwd = configStore.encrypt(configInJSON);
			FileUtils.write(configFile, pwd.getBytes());
		} catch (Exception e) {
			if (SdkConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	static void showReinstallDialog() {

		SkynetPlugin plugin = SkynetPlugin.getInstance();
		Activity activity = SdkContext.getInstance().getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(plugin.getString("dialog_initconfig_msg_2"));
		builder.setCancelable(false);
		// The dialog's only button starts the uninstall, and the dialog cannot be dismissed any
		// other way.
		builder.setPositiveButton(plugin.getString("chat_btn_sure"), new UninstallClickListener(plugin));
		builder.show();
	}

}
