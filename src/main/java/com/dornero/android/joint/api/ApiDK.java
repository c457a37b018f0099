/*
 * Adapts the host plugin calls to a channel SDK class whose name getClassName returns. Initialize,
 * login, charge, logout and exit each go to invoke, together with what getDeclaredMethod returns
 * for a method name and parameter types. initialize resolves app id, app key and orientation from
 * either manifest metadata or the SDK config map, chosen by the IS_READ_FROM_ANDROIDMANIFEST flag,
 * and it reports ERROR before init is reached when they are missing. requestIdsOauth parses
 * session, nickname and user id from a JSON string and forwards them with device identifiers to
 * sns/duokuLogin. setSnsLoginInfo keeps the user id in the map that getSnsLoginInfo returns.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiDK extends SdkPluginBase implements ProguardMethod {
    private final String pluginClassName = "com.duoku.idreamsky.plugin.DuokuSdk";
    /**
     * Holds at most the single key "id"; getSnsLoginInfo hands out this same instance, so later
     * setSnsLoginInfo calls are visible to earlier callers.
     */
    private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        // Fixed payment-method code for this channel; ApiDL, ApiGfan and ApiHuawei return 40, 20
        // and 73.
        return 55;
    }

    @Override
    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void initialize(Context context, Map<String, Object> params,
            PluginResultHandler handler) {
        // A null handler is rejected up front because every failure path below reports through it.
        if (handler == null) {
            throw new NullPointerException("initialize error, for  PluginResultHandler is null");
        }

        String appId = null;
        String appKey = null;
        String orientation = null;
        try {
            // Only the exact string "true" selects manifest metadata; null or any other value
            // falls through to the config map.
            String readManifest = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");
            // The config value is read before the branch and wins in both; DK_APP_ORITATION is
            // consulted only when it is null or empty.
            orientation  = SdkContext.getInstance().getConfigValue("dk_orient_landscape");
            if (readManifest != null && readManifest.equals("true")) {
                if (SdkConfig.DEBUG) {
                    Log.i(logTag, "开启星云模式！");
                }
                Log.i("SdkHost", "开启星云模式！");
                appKey = FileUtils.getMetaData(context, "DK_APP_KEY");
                appId = FileUtils.getMetaData(context, "DK_APP_ID");

                if (orientation == null || "".equals(orientation)) {
                    orientation = FileUtils.getMetaData(context, "DK_APP_ORITATION");
                }
            } else {
                Log.i("SdkHost", "不开启星云模式！");
                appId = (String) (SdkContext.getInstance().getConfigMap().get("DK_APP_ID"));
                appKey = (String) (SdkContext.getInstance().getConfigMap().get("DK_APP_KEY"));
                if (orientation == null || "".equals(orientation)) {
                    orientation = (String) (SdkContext.getInstance().getConfigMap().get("DK_APP_ORITATION"));
                }
            }
            if (SdkConfig.DEBUG) {
                Log.d(logTag, "appid=" + appId + " appKey=" + appKey
                        + "read from manifest=" + readManifest);
            }
            // A null or empty id or key ends here with ERROR, a log line and a toast, so init is
            // never invoked; orientation is not checked and may still be null.
            if ("".equals(appId) || appId == null || "".equals(appKey) || appKey == null) {
                handler.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
                Log.e(logTag, "初始化失败，请检查渠道appid或appkey的设置!");
                makeToast(context, "初始化失败，请检查渠道appid或appkey的设置!");
                return;
            }
        } catch (Exception e) {
            // Any exception while reading settings also reports ERROR and returns before init.
            Log.e(logTag, "", e);
            handler.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
            return;
        }

        // Context is passed where an Activity parameter is declared, so callers must supply an
        // Activity; no OK is sent from here, and the handler travels with the call.
        invoke(getDeclaredMethod("init", Activity.class, String.class, String.class, String.class, PluginResultHandler.class),
                context, appId, appKey, orientation, handler);

    }

    @Override
    public void showLoginView(Context context, Map<String, Object> params,
            PluginResultHandler handler) {
        invoke(getDeclaredMethod("login", Activity.class, PluginResultHandler.class),
                context, handler);
    }

    @Override
    public void showChargePage(Activity context, Map<String, Object> params,
            PluginResultHandler handler) {
        // Any key missing from params gives null here; productName alone gets an empty-string
        // fallback.
        String orderId = (String) params.get("orderId");
        String productName = (String) params.get("productName");
        String gameId = (String) params.get("gameId");
        if (productName == null)
            productName = "";
        // params must hold a Float under wapMoney, or unboxing null throws NullPointerException;
        // negative amounts are clamped, e.g. -3.5 becomes 0.
        float money = (Float) params.get("wapMoney");
        if (money <= 0)
            money = 0;

        // Argument order is orderId, money, productName, gameId, matched to the declared types by
        // position.
        invoke(getDeclaredMethod("pay", Activity.class, String.class, float.class,
                String.class, String.class, PluginResultHandler.class),
                context, orderId, money, productName, gameId, handler);
    }

    @Override
    public void logout(Context context, PluginResultHandler prh) {
        // Only the handler is forwarded; the context argument is not used.
        invoke(getDeclaredMethod("logout", PluginResultHandler.class), prh);
    }

    @Override
    public void exit(Context context, PluginResultHandler handler) {
        invoke(getDeclaredMethod("exit", Activity.class, PluginResultHandler.class),
                context, handler);
    }

    @Override
    public void requestIdsOauth(String data, final ApiCallback callback) {
        // 对DK的json对象进行解析
        String sessionId = "";
        String userId = ""; // 用户id
        String userName = "";

        // Fields are assigned in order, so a JSONException keeps earlier values and leaves later
        // ones empty: with no nickName, sessionId is set while nick_name and user_id go out as "".
        try {
            JSONObject json = new JSONObject(data);
            sessionId = json.getString("sessionId");
            userName = json.getString("nickName");
            userId = json.getString("userId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = SdkContext.getInstance().getContext();
        HashMap<String, String> params = new HashMap<String, String>();
        String udid = DeviceUtils.getUdid(context);
        String nudid = NudidUtils.getNudid(context);
        String channelId = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(context);
        params.put("udid", udid);
        params.put("nudid", nudid);
        params.put("channel_id", channelId);
        params.put("imei", imei);

        params.put("session_id", sessionId);
        params.put("nick_name", userName);
        params.put("user_id", userId);

        // Parameters go as a map rather than as an encoded query string, and the caller's callback
        // is wrapped in DuokuLoginCallback together with this adapter.
        requestOauth("GET", "sns/duokuLogin", params, new DuokuLoginCallback(this, callback));
    }

    @Override
    public void setSnsLoginInfo(String data) {
        String open_id = "";
        // A parse failure or missing userId is only logged, and "id" is still overwritten with an
        // empty string.
        try {
            JSONObject json = new JSONObject(data);
            open_id = json.getString("userId");
        } catch (Exception e) {
            Log.d(logTag, "Json exception at setSnsLoginInfo:" + e);
        }

        snsLoginInfo.put("id", open_id);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        return this.snsLoginInfo;
    }
}
