/*
 * Reads an app key and a security key from the package's manifest meta-data and passes them to
 * WandouGamesApi.initPlugin before the Application's base context is attached.
 */
package com.zx.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

public class MarioPluginApplication extends Application {
    private static WandouGamesApi wandouGamesApi;
    private String TAG = "application";

    /**
     * 获取wandouGamesApi
     */
    public static WandouGamesApi getWandouGamesApi() {
        return wandouGamesApi;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG, "attachBaseContext");
        // These defaults are passed on if the package lookup fails: a key of 0 and a null security
        // key.
        long app_key = 0;
        String security_key = null;

        try {
            // Without GET_META_DATA the returned metaData would be null.
            ApplicationInfo info = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            app_key = info.metaData.getInt("WDJ_APP_KEY");
            security_key = info.metaData.getString("WDJ_SECURITY_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The plugin is started before super.attachBaseContext runs.
        WandouGamesApi.initPlugin(base, app_key, security_key);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }
}
