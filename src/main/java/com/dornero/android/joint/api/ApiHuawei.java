/*
 * Connects host plugin calls to a channel SDK class named by getClassName, each routed through
 * invoke with the method getDeclaredMethod finds by name and parameter types. Unlike the
 * manifest-or-config lookup in ApiDK and ApiDL, credentials here come straight from SdkContext
 * config values. They are read again in each method that needs them and passed on without
 * validation. requestIdsOauth sends only the token from the login JSON, plus device identifiers,
 * to sns/huaweiLogin.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.utils.DeviceUtils;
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

public class ApiHuawei extends SdkPluginBase implements ProguardMethod {
    private final String pluginClassName = "com.huawei.idreamsky.plugin.HuaweiSdk";

    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 73;
    }

    @Override
    Class<?> getSonClass() {
        return this.getClass();
    }

    public void initialize(Context context, Map<String, Object> params, PluginResultHandler handler) {
        // Null config values are passed through unchecked; the handler goes with the call, so this
        // method sends no result itself.
        String appid = SdkContext.getInstance().getConfigValue("huawei_app_id");
        String appkey = SdkContext.getInstance().getConfigValue("huawei_app_secret");
        invoke(getDeclaredMethod("init", new Class[] { Activity.class, String.class, String.class, PluginResultHandler.class }),
                context,
                appid,
                appkey,
                handler);
    }

    public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler handler) {
        invoke(getDeclaredMethod("login", Activity.class, PluginResultHandler.class), context, handler);
    }

    public void showChargePage(Activity activity, Map<String, Object> params, PluginResultHandler handler) {

        String huaweiAppid = SdkContext.getInstance().getConfigValue("huawei_app_id");
        String huaweiPaymentid = SdkContext.getInstance().getConfigValue("huawei_payment_id");
        String huaweiPublicKey = SdkContext.getInstance().getConfigValue("huawei_RSA_public");
        String huaweiPrivateKey = SdkContext.getInstance().getConfigValue("huawei_RSA_private");

        // Writes into the caller's map, replacing any existing values under these four keys,
        // before the whole map goes to pay.
        params.put("appId", huaweiAppid);
        params.put("paymentId", huaweiPaymentid);
        params.put("publicKey", huaweiPublicKey);
        params.put("privateKey", huaweiPrivateKey);

        invoke(getDeclaredMethod("pay", new Class[] { Activity.class, Map.class, PluginResultHandler.class }),
                activity, params, handler);
    }

    public void logout(Context context, PluginResultHandler prh) {
        // The SDK's logout takes no arguments; OK is reported as soon as it returns.
        invoke(getDeclaredMethod("logout"));
        if (prh != null)
            prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    public void exit(Context context, PluginResultHandler handler) {
        invoke(getDeclaredMethod("exit", Context.class, PluginResultHandler.class), context, handler);
    }

    @Override
    public void requestIdsOauth(String data, final ApiCallback callback) {

        String token = "";

        // token is read first, so it is kept even when a later missing key throws JSONException.
        try {
            JSONObject json = new JSONObject(data);
            token = json.getString("token");
            json.getString("nick");
            json.getString("uid");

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

        // Only access_token and the device fields are sent, as a map rather than an encoded query.
        params.put("access_token", token);

        requestOauth("GET", "sns/huaweiLogin", params, callback);
    }

    @Override
    public HashMap<String, String> getExtParams(Activity activity) {
        // Returns null rather than an empty map, so callers must check for null.
        return null;
    }

    @Override
    public void showFloatView(Context context) {
        // The explicit cast throws ClassCastException when context is not an Activity.
        invoke(getDeclaredMethod("showFloatView", new Class[] { Activity.class }), (Activity) context);
    }

    @Override
    public void dismissFloatView(Context context) {
        invoke(getDeclaredMethod("dismissFloatView", new Class[] { Activity.class }), (Activity) context);
    }

}
