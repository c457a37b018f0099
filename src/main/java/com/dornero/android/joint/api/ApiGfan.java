/*
 * Maps the host plugin calls onto a channel SDK class named by getClassName, passing each to
 * invoke with the method getDeclaredMethod finds by name and parameter types. Login data for this
 * channel arrives as a single dash-separated string, not JSON. requestIdsOauth splits it and sends
 * a URL-encoded sns/gfanLogin query, and setSnsLoginInfo reduces it to the user id. Init, exit and
 * logout answer OK from this side once the SDK call returns.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.util.HashMap;
import java.util.Map;

public class ApiGfan extends SdkPluginBase implements ProguardMethod {
    private final String pluginClassName = "com.gfan.sdk.idreamsky.plugin.SdkPluginGfan";
    private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

    public void initialize(Context context, Map<String, Object> params, PluginResultHandler handler) {
        invoke(getDeclaredMethod("init", Context.class), context);
        if (handler != null)
            handler.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    public void exit(Context context, PluginResultHandler handler) {
        // The cast requires an Activity; any other Context throws ClassCastException.
        invoke(getDeclaredMethod("exit", Activity.class), (Activity) context);
        if (handler != null)
            handler.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler handler) {
        invoke(getDeclaredMethod("login", Activity.class, PluginResultHandler.class), (Activity) context, handler);
    }

    public void logout(Context context, PluginResultHandler prh) {
        invoke(getDeclaredMethod("logout", Activity.class), (Activity) context);
        if (prh != null)
            prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    /**
     * Empty, as are pause and showFloatView: no SDK call is made and no handler is answered.
     */
    public void showDashboard(Context context, Map<String, Object> params, PluginResultHandler handler) {
    }

    public void pause(Context context, PluginResultHandler handler) {
    }

    public void showChargePage(Activity context, Map<String, Object> params,
                               PluginResultHandler handler) {
        // params is passed through whole, so its keys are whatever the SDK class reads.
        invoke(getDeclaredMethod("pay", Activity.class, Map.class, PluginResultHandler.class),
               context, params, handler);
    }

    String getClassName() {
        return pluginClassName;
    }

    public int getPaymentMethod() {
        return 20;
    }

    public void showFloatView(Context context) {
    }

    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void requestIdsOauth(String data, final ApiCallback callback) {
        // Expects token-id-name, e.g. "tok-123-Bob" gives token tok, gfanid 123, gfanname Bob;
        // fewer than three parts throws ArrayIndexOutOfBoundsException, and a name containing '-'
        // keeps only its first piece, so "tok-123-a-b" gives a.
        String[] gfanInfo = data.split("-");
        String access_token = gfanInfo[0]; // token
        String gfanid = gfanInfo[1]; // 机锋id
        String gfanname = gfanInfo[2]; // 机锋name

        Context context = SdkContext.getInstance().getContext();
        String udid = DeviceUtils.getUdid(context);
        String nudid = NudidUtils.getNudid(context);
        String channelId = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(context);

        StringBuffer sb = new StringBuffer();
        sb.append("sns/gfanLogin");
        sb.append("?udid=").append(encode(udid));
        sb.append("&nudid=").append(encode(nudid));
        // Values are URL-encoded into the query.
        sb.append("&token=").append(encode(access_token));
        sb.append("&gfanid=").append(encode(gfanid));
        sb.append("&gfanname=").append(encode(gfanname));
        sb.append("&channel_id=").append(encode(channelId));
        sb.append("&imei=").append(encode(imei));

        requestOauth("GET", sb.toString(), null, callback);
    }

    @Override
    public void setSnsLoginInfo(String data) {
        String[] gfanInfo = data.split("-");
        // Takes the second dash-separated part, the same gfanid sent by requestIdsOauth; a string
        // with no '-' makes this index throw.
        String open_id = gfanInfo[1]; // 机锋id

        if (SdkConfig.DEBUG) {
            Log.d(logTag, "setSnsLoginInfo->openId:" + open_id);
        }
        snsLoginInfo.put("id", open_id);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        return this.snsLoginInfo;
    }
}
