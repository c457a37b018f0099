/*
 * Connects a channel login and payment plugin to the SdkPluginBase contract by calling the
 * plugin's methods reflectively. Each method is looked up through getDeclaredMethod by name and
 * exact parameter types, then called through invoke. Initialization, login, payment and float-view
 * calls pass the caller's context and result handler straight through. logout answers OK itself
 * after the plugin call, and pause and exit do nothing. requestIdsOauth combines the plugin's JSON
 * login result with device and channel identifiers and sends them as a GET to sns/tgpLogin.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api2324 extends SdkPluginBase implements ProguardMethod {

    /**
     * Plugin class name handed to the base class through getClassName.
     */
    private static final String pluginClassName = "com.game2324.idreamsky.plugin.SdkPlugin2324";

    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 76;
    }

    /**
     * Returns the runtime class, so a subclass of this adapter is reported as itself.
     */
    @Override
    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void initialize(Context activity, Map<String, Object> configs, final PluginResultHandler prh) {
        // The parameter types must match the plugin's declaration exactly for the lookup to
        // succeed; the configs map is not passed on.
        Method m = getDeclaredMethod("init", Context.class, PluginResultHandler.class);
        invoke(m, activity, prh);
    }


    @Override
    public void showLoginView(Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
        // A context that is not an Activity throws ClassCastException here, before the plugin is
        // called.
        Activity activity = (Activity) context;
        invoke(m, activity, prh);
    }


    @Override
    public void showChargePage(Activity context, Map<String, Object> charges, final PluginResultHandler mph) {
        // The charges map is handed over unchanged, so the plugin reads its keys itself.
        Method payMethod = getDeclaredMethod("pay", Activity.class, Map.class, PluginResultHandler.class);
        invoke(payMethod, context, charges, mph);
    }

    @Override
    public void logout(Context activity, final PluginResultHandler prh) {
        // The plugin's logout takes no arguments. The handler is told OK whatever the plugin did,
        // and a null handler is skipped.
        invoke(getDeclaredMethod("logout"));
        if (prh != null) {
            prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
        }
    }

    @Override
    public void pause(Context context, final PluginResultHandler prh) {

    }

    @Override
    public void exit(Context context, final PluginResultHandler prh) {

    }

    @Override
    public void showFloatView(Context context) {
        Method method = getDeclaredMethod("showFloatView", Activity.class);
        // The lookup expects an Activity parameter, so the context passed in must be an Activity
        // at runtime for reflection to accept it.
        invoke(method, context);
    }

    @Override
    public void dismissFloatView(Context context) {
        Method method = getDeclaredMethod("dismissFloatView", Activity.class);
        invoke(method, context);
    }

    /**
     * {sid:xxx,access_token:xxx}
     */
    @Override
    public void requestIdsOauth(String accessToken, ApiCallback cb) {
        // Both values default to empty strings, so the request is still sent when parsing fails.
        // getString throws at the first missing key, so {"sid":"a"} yields sid "a" and
        // access_token "".
        String access_token = "";
        String sid = "";
        try {
            JSONObject jobj = new JSONObject(accessToken);
            sid = jobj.getString("sid");
            access_token = jobj.getString("access_token");
        } catch (JSONException e) {
            Log.d("2324sdk", "Json exception at requestIdsOauth:" + e);
        }

        // Device and channel identifiers come from the global SdkContext rather than from the
        // caller.
        Context cxt = SdkContext.getInstance().getContext();
        HashMap<String, String> params = new HashMap<String, String>();
        String udid = DeviceUtils.getUdid(cxt);
        String nudid = NudidUtils.getNudid(cxt);
        String channelid = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(cxt);

        params.put("udid", udid);
        params.put("nudid", nudid);
        params.put("channel_id", channelid);
        params.put("imei", imei);
        params.put("sid", sid);
        params.put("access_token", access_token);

        // cb is passed on unwrapped, so it receives the server response directly.
        requestOauth("GET", "sns/tgpLogin", params, cb);
    }
}
