/*
 * Connects a channel plugin to SdkPluginBase by calling its methods reflectively. initialize loads
 * an app id and key from manifest meta-data or the SDK config map and keeps them in static fields.
 * If either is empty it reports ERROR with a toast instead of calling the plugin. Those static
 * values are reused later: showChargePage prefixes the order id with appId, and requestIdsOauth
 * sends appId with the login token to sns/s37wanLogin through Api5LoginCallback. Lifecycle,
 * logout, exit and account-change calls are forwarded, and setSnsLoginInfo stores the user_id
 * under "id" for getSnsLoginInfo.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Api5Gwan extends SdkPluginBase implements ProguardMethod {

    /**
     * Plugin class name returned by getClassName.
     */
    private final String pluginClassName = "com.fivegwan.idreamsky.plugin.FiveGwanSDK";

    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 82;
    }


    @Override
    Class<?> getSonClass() {
        return Api5Gwan.this.getClass();
    }

    // 服务器配置
    private static String appKey = "";
    /**
     * Both credentials are static, so every instance shares the values from the most recent
     * initialize. They start as empty strings.
     */
    private static String appId = "";

    @Override
    public void initialize(final Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        try {
            if (SdkConfig.DEBUG) {
                Log.d(tag, "initialize()");
            }

            // Only the exact string "true" reads from manifest meta-data; anything else, including
            // null, uses the config map.
            String isFormAndroid = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");
            try {
                if (isFormAndroid != null && isFormAndroid.equals("true")) {
                    if (SdkConfig.DEBUG) {
                        Log.i(tag, "开启乐逗模式！");
                    }
                    Log.i("IDreamsky", "开启乐逗模式！");
                    // Meta-data lookups here may return null, and the emptiness check below treats
                    // null the same as an empty string.
                    appId = FileUtils.getMetaData(context, "5GWAN_APP_ID");
                    appKey = FileUtils.getMetaData(context, "5GWAN_APP_KEY");
                } else {
                    // Config map values are cast to String, and a value of another type throws
                    // into the inner catch below.
                    appId = (String) SdkContext.getInstance().getConfigMap().get("5GWAN_APP_ID");
                    appKey = (String) SdkContext.getInstance().getConfigMap().get("5GWAN_APP_KEY");
                }

                // Missing credentials stop init before the plugin is called, and the prh handler
                // gets ERROR.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    // The same message is logged and shown as a toast before ERROR is answered.
                    String logTitle = "初始化失败，请检查渠道appid或appkey的设置";
                    Log.e(tag, logTitle);
                    makeToast(context, logTitle);
                    answer(prh, Result.ResultCode.ERROR);
                    return;
                }
            } catch (Exception ex) {
                // The exception message is logged only in debug builds and only when it is
                // non-null. The user still sees the toast, and prh gets ERROR.
                String logTitle = ex.getMessage();
                if (SdkConfig.DEBUG && logTitle != null) {
                    Log.e(tag, logTitle);
                }
                String title = "初始化失败，请检查渠道appid或appkey的设置";
                makeToast(context, title);
                answer(prh, Result.ResultCode.ERROR);
                return;
            }
        } catch (Exception e) {
        }
        // The plugin's init takes Activity, id, key, handler in that order, so the context must be
        // an Activity at runtime.
        Method m = getDeclaredMethod("init", Activity.class, String.class, String.class, PluginResultHandler.class);
        invoke(m, context, appId, appKey, prh);
    }


    @Override
    public void showLoginView(Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "showLoginView()");
        }
        Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
        invoke(m, context, prh);
    }


    @Override
    public void showChargePage(Activity context, Map<String, Object> charges, final PluginResultHandler mph) {
        // The order reference sent to the plugin is appId, an underscore, then orderId. For
        // example, appId "100" and orderId "A9" give "100_A9", and a null appId gives "null_A9".
        StringBuilder sb = new StringBuilder();

        String wapMoneyStr = ((Float) charges.get("wapMoney")).toString();
        // intValue drops the fraction, so a wapMoney of 6.5 becomes 6 and 0.99 becomes 0. A
        // missing or non-Float value throws.
        int wapMoney = new BigDecimal(wapMoneyStr).intValue();

        String orderId = (String) charges.get("orderId");
        sb.append(appId).append("_").append(orderId);

        String productName = (String) charges.get("productName");
        if (productName == null) {
            productName = "";
        }

        Method payMethod = getDeclaredMethod("pay", Activity.class, String.class, Integer.class, String.class,
                PluginResultHandler.class);

        // Arguments go in as product name, integer amount, then the prefixed order reference.
        invoke(payMethod, context, productName, wapMoney, sb.toString(), mph);
    }


    @Override
    public void logout(Context activity, final PluginResultHandler prh) {
        // The handler is forwarded, so the plugin alone decides the logout result.
        Method logoutMethod = getDeclaredMethod("logout", Activity.class, PluginResultHandler.class);
        invoke(logoutMethod, activity, prh);
    }

    @Override
    public void exit(Context context, final PluginResultHandler prh) {
        Method m = getDeclaredMethod("exit", Activity.class, PluginResultHandler.class);
        invoke(m, context, prh);
    }

    @Override
    public void changeAccount(Context activity, final PluginResultHandler prh) {
        // The looked-up name is used exactly as written; a name the plugin does not declare makes
        // the lookup fail.
        Method changeAccountMethod = getDeclaredMethod("changeAcount", Activity.class, PluginResultHandler.class);
        invoke(changeAccountMethod, activity, prh);
    }


    /**
     * {token:xxx ； user_id:xxx}
     */
    @Override
    public void requestIdsOauth(String accessToken, final ApiCallback cb) {
        // Only token is sent, as access_token; user_id is parsed for the debug log alone.
        String token = "";
        String user_id = "";
        try {
            // A parse failure or missing key is caught and logged, leaving the remaining values
            // empty.
            JSONObject jobj = new JSONObject(accessToken);
            token = jobj.getString("token");
            user_id = jobj.getString("user_id");
            if (SdkConfig.DEBUG) {
                Log.d(tag, "requestIdsOauth() user_id:" + user_id);
            }
        } catch (Exception e) {
            Log.d("Api5Gwan", "Json exception at requestIdsOauth:" + e);
        }
        Context cxt = SdkContext.getInstance().getContext();
        String udid = DeviceUtils.getUdid(cxt);
        String nudid = NudidUtils.getNudid(cxt);
        String channelid = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(cxt);
        if (SdkConfig.DEBUG) {
            Log.d(tag, "requestIdsOauth()->appid:" + appId);
        }
        HashMap<String, String> params = new HashMap<String, String>(0);
        params.put("udid", udid);
        params.put("nudid", nudid);
        params.put("imei", imei);
        // Read from the static field, so it is an empty string if initialize has never run.
        params.put("appid", appId);
        params.put("channel_id", channelid);
        params.put("access_token", token);
        // The server response reaches cb through Api5LoginCallback, which also receives this
        // adapter.
        requestOauth("GET", "sns/s37wanLogin", params, new Api5LoginCallback(this, cb));
    }

    @Override
    public void onResume(Context context) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "onResume()");
        }
        // Lifecycle events are forwarded with the context, which must be an Activity at runtime.
        Method m = getDeclaredMethod("onResume", Activity.class);
        invoke(m, context);
    }

    @Override
    public void onStop(Context context) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "onStop()");
        }
        Method m = getDeclaredMethod("onStop", Activity.class);
        invoke(m, context);
    }

    @Override
    public void setSnsLoginInfo(String str) {
        // If parsing fails, an empty string is stored as the id.
        String user_id = "";
        try {
            JSONObject jobj = new JSONObject(str);
            user_id = jobj.getString("user_id");
            if (SdkConfig.DEBUG) {
                Log.d(tag, "user_id" + user_id);
            }
        } catch (Exception e) {
            Log.d(tag, "Json exception at setSnsLoginInfo:" + e);
        }
        // Overwrites any id stored by an earlier call.
        this.snsLoginInfo.put("id", user_id);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        return snsLoginInfo;
    }
}
