/*
 * Bridges the SdkPluginBase plugin calls to a channel SDK class that is loaded by name from
 * sdkClassName and driven only through reflection. Login, account switch, payment, exit,
 * showFloatView and the Android lifecycle hooks each resolve an SDK method by name and parameter
 * types and invoke it. logout and dismissFloatView only log an error. The login result is a plain
 * "userId-sessionId" string: requestIdsOauth sends both parts, with device and channel ids, in a
 * GET query to /sns/u96Login, and setSnsLoginInfo keeps the user id part.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ApiU96 extends SdkPluginBase implements ProguardMethod {
    private final static String sdkClassName = "com.u96.idreamsky.plugin.u96Sdk";
    private HashMap<String, String> loginInfo = new HashMap<String, String>();

    @Override
    String getClassName() {
        return sdkClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 116;
    }

    @Override
    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void initialize(Context context, Map<String, Object> info,
            PluginResultHandler callback) {
        Method m = getDeclaredMethod("init", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void showLoginView(Context context, Map<String, Object> info,
            PluginResultHandler callback) {
        Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
        // The cast makes showLoginView throw ClassCastException when context is not an Activity;
        // changeAccount below has the same requirement.
        invoke(m, (Activity) context, callback);
    }

    @Override
    public void changeAccount(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("changeAccount", Activity.class, PluginResultHandler.class);
        invoke(m, (Activity) context, callback);
    }

    @Override
    public void showChargePage(Activity context, Map<String, Object> info,
            PluginResultHandler callback) {
        String orderId = (String) info.get("orderId");
        String serverId = (String) info.get("serverId");
        String productName = (String) info.get("productName");
        // wapMoney must be a Float. The int cast drops the fraction, so 9.99f becomes 9, and pay
        // is looked up with a primitive int.class rather than Integer.class.
        float tp= (Float) (info.get("wapMoney"));
        int wapMoney=(int)tp;
        Method m = getDeclaredMethod("pay", Activity.class, String.class, String.class,
                String.class, int.class, PluginResultHandler.class);
        invoke(m, context, orderId, serverId, productName, wapMoney, callback);
    }

    @Override
    public void logout(Context context, PluginResultHandler callback) {
        // logout does not reach the SDK and never calls back, so callers get no result from it.
        Log.e(logTag, "logout is not existed");
    }

    @Override
    public void exit(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("exit", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void requestIdsOauth(String oauthResult, ApiCallback callback) {
        Context context = SdkContext.getInstance().getContext();
        String method = "GET";
        // the login result has the form "userId-sessionId"
        String[] parts = oauthResult.split("-");
        // The "% 3" has no effect: 0 % 3 is 0 and 1 % 3 is 1. If oauthResult has no "-", parts
        // has length 1 and the sessionId read throws ArrayIndexOutOfBoundsException.
        String userId = parts[0 % 3];
        String sessionId = parts[1 % 3];
        // The values are URL-encoded into the query, and a "-" inside the session id is cut off by
        // the split.
        String urlSgName = "/sns/u96Login?"
                + "udid=" + encode(DeviceUtils.getUdid(context))
                + "&nudid=" + encode(NudidUtils.getNudid(context))
                + "&channel_id=" + encode(SdkContext.getInstance().getChannelId())
                + "&imei=" + encode(DeviceUtils.getImei(context))
                + "&user_id=" + encode(userId)
                + "&session_id=" + encode(sessionId);
        // The query already carries every value, so no info map is passed and the caller's
        // ApiCallback is used directly, with no wrapper.
        requestOauth(method, urlSgName, null, callback);

    }

    @Override
    public void showFloatView(Context context) {
        Method m = getDeclaredMethod("showFloatView", Context.class);
        invoke(m, context);
    }

    @Override
    public void dismissFloatView(Context context) {
        Log.e(logTag, "dismissFloatView is not existed");
    }

    @Override
    public void setSnsLoginInfo(String jsonLoginInfo) {
        // The input is not parsed as JSON. Only the text before the first "-" is kept, so
        // "123-abc" stores the id "123"; with no "-" the whole string is stored.
        String userId = jsonLoginInfo.split("-")[0];
        loginInfo.put("id", userId);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        return loginInfo;
    }

    @Override
    public void setExtraBundle(Bundle bundle) {
        Method m = getDeclaredMethod("setExtraBundle", Bundle.class);
        // setExtraBundle, onRestart and onPause pass their argument unchanged to the SDK method of
        // the same name.
        invoke(m, bundle);
    }
    @Override
    public void onRestart(Context context) {
        Method m = getDeclaredMethod("onRestart", Context.class);
        invoke(m, context);
    }
    @Override
    public void onPause(Context context) {
        Method m = getDeclaredMethod("onPause", Context.class);
        invoke(m, context);
    }
}
