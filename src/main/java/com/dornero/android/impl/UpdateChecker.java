/*
 * Decides whether to ask the server for a game update. If so, it sends a GET to
 * version/checkupdate carrying the package name, the configured game version and the channel id.
 * checkForUpdate first requires a network connection, then asks checkUpdateInDay, which reads a
 * last-check timestamp from the "skynet" preferences. The reply goes to UpdateResponseCallback
 * together with the caller's UpdateCallback.
 */
package com.dornero.android.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.util.NetworkUtils;
import com.dornero.android.impl.bean.UpdateInfo;

import java.util.HashMap;

public final class UpdateChecker {
    private static final String LOG_TAG = "UpdateChecker";
    SkynetPlugin plugin;

    public UpdateChecker(SkynetPlugin plugin) {
        this.plugin = plugin;
    }

    interface UpdateCallback {
        void onUpdate(UpdateInfo info);

        void onError(ServerError error);
    }

    /**
     * When offline, or when the daily limit refuses, the method only writes a debug log and the
     * callback is never called.
     */
    public final void checkForUpdate(UpdateCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(this.plugin.getApplicationContext())) {
            if (SdkConfig.DEBUG) {
                Log.d(LOG_TAG, "network no available, checking is aborted");
            }
        } else if (!checkUpdateInDay()) {
            if (SdkConfig.DEBUG) {
                Log.d(LOG_TAG, "update checked in less than a day");
            }
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("game_uri", this.plugin.getApplicationContext().getPackageName());
            params.put("internal_version", SdkContext.getInstance().getConfigValue("game_version"));
            params.put("channel_id", SdkContext.getInstance().getChannelId());
            // The reply is parsed as UpdateInfo and delivered through UpdateResponseCallback,
            // which is built from this checker and the caller's callback.
            ApiClient.request("GET", "version/checkupdate", params, 256, UpdateInfo.class, new UpdateResponseCallback(this, callback));
        }
    }

    // Game type "1" always checks; otherwise at most once a day.
    private boolean checkUpdateInDay() {
        String gameType = SdkContext.getInstance().getConfigValue("game_type");
        SharedPreferences sp = this.plugin.getApplicationContext().getSharedPreferences("skynet", Context.MODE_PRIVATE);
        // A value of -1 means no check time has been stored yet, which always allows a check.
        long last = sp.getLong("last_check_update_time", -1);
        long current = System.currentTimeMillis();
        if (gameType.trim().equals("1") || last == -1) {
            return true;
        }
        // 86400000 ms is 24 hours. A check stored 23 hours ago gives 82800000, which is below the
        // limit, so no request is made; at 25 hours the check goes ahead.
        if (current - last < 86400000) {
            return false;
        }
        return true;
    }
}
