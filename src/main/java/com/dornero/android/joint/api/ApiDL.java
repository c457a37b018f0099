/*
 * Bridges the host plugin calls to a channel SDK class named by getClassName, sending each to
 * invoke along with the method getDeclaredMethod finds by name and parameter types. initialize
 * gathers app id, app key, merchant id and server sequence number from manifest metadata or the
 * SDK config map. It validates them and only then invokes the SDK's init and reports OK. exit and
 * pause answer the handler with OK from this side, while login, logout, pay and the dashboard pass
 * it on. requestIdsOauth turns a JSON login payload into a URL-encoded sns/dlLogin query, and
 * setSnsLoginInfo keeps the member id under "id".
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

import org.json.JSONObject;
import org.json.JSONStringer;

public class ApiDL extends SdkPluginBase implements ProguardMethod {
    private final String pluginClassName = "com.downjoy.hj.idreamsky.plugin.SdkPluginDL";
    /**
     * Holds only the "id" entry written by setSnsLoginInfo; getSnsLoginInfo returns this instance
     * itself.
     */
    private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

    @Override
    public void initialize(Context context, Map<String, Object> params,
            PluginResultHandler handler) {

        // Start as empty strings so an exception part way through leaves "" for the unread values,
        // which the checks below reject.
        String appId = "";
        String appKey = "";
        String merchantId = "";
        String serverSeqNum = "";

        try {
            String readManifest = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");
            // Only the exact string "true" selects manifest metadata; anything else, including
            // null, uses the config map.
            if (readManifest != null && readManifest.equals("true")) {
                if (SdkConfig.DEBUG) {
                    Log.i(logTag, "开启星云模式！");
                }
                Log.i("SdkHost", "开启星云模式！");
                appId = FileUtils.getMetaData(context, "DL_APP_ID");
                appKey = FileUtils.getMetaData(context, "DL_APP_KEY");
                merchantId = FileUtils.getMetaData(context, "DL_MERCHANT_ID");
                FileUtils.getMetaData(context, "DL_PAYMENT_KEY");

                // In both branches the dl_serverSeqNum config value takes priority over the
                // DL_SERVERSEQNUM entry; it is fetched twice, once to test and once to assign.
                if (SdkContext.getInstance().getConfigValue("dl_serverSeqNum") != null) {
                    serverSeqNum = SdkContext.getInstance().getConfigValue("dl_serverSeqNum");
                } else {
                    serverSeqNum = FileUtils.getMetaData(context, "DL_SERVERSEQNUM");
                }
            } else {
                Log.i("SdkHost", "不开启星云模式！");
                appId = (String) (SdkContext.getInstance().getConfigMap().get("DL_APP_ID"));
                appKey = (String) (SdkContext.getInstance().getConfigMap().get("DL_APP_KEY"));
                merchantId = (String) (SdkContext.getInstance().getConfigMap().get("DL_MERCHANT_ID"));
                SdkContext.getInstance().getConfigMap().get("DL_PAYMENT_KEY");
                if (SdkContext.getInstance().getConfigValue("dl_serverSeqNum") != null) {
                    serverSeqNum = SdkContext.getInstance().getConfigValue("dl_serverSeqNum");
                } else {
                    serverSeqNum = (String) (SdkContext.getInstance().getConfigMap().get("DL_SERVERSEQNUM"));
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; unlike ApiDK, validation below still runs and turns
            // missing values into an ERROR answer.
            Log.e(logTag, "", e);
        }

        // When a check fails, a log line and a toast are produced and the handler gets ERROR.
        if (appId == null || appKey == null || merchantId == null
                || appId.equals("") || appKey.equals("") || merchantId.equals("")) {

            Log.e(logTag, "初始化失败，请检查渠道appid或appkey或merchantId的设置!");
            makeToast(context, "初始化失败，请检查渠道appid或appkey或merchantId的设置!");
            answer(handler, Result.ResultCode.ERROR);

        } else if (serverSeqNum == null || serverSeqNum.equals("")) {

            Log.e(logTag, "初始化失败，请检查serverSeqNum的设置!");
            makeToast(context, "初始化失败，请检查serverSeqNum的设置!");
            answer(handler, Result.ResultCode.ERROR);

        } else {
            // All four are Strings matched by position (merchantId, appId, serverSeqNum, appKey),
            // so swapping two still matches the signature but sends the wrong values.
            invoke(getDeclaredMethod("init", Context.class, String.class, String.class,
                    String.class, String.class), context, merchantId, appId, serverSeqNum, appKey);
            // OK is sent right after the call returns and only when a handler exists.
            if (handler != null)
                handler.onHandlePluginResult(new Result(Result.ResultCode.OK));

        }
    }

    @Override
    public void showLoginView(Context context, Map<String, Object> params,
            PluginResultHandler handler) {
        invoke(getDeclaredMethod("login", Activity.class, PluginResultHandler.class),
                context, handler);
    }

    @Override
    public void exit(Context context, PluginResultHandler handler) {
        // The SDK's exit takes no arguments, and OK is reported whatever it does.
        invoke(getDeclaredMethod("exit"));

        if (handler != null)
            handler.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    @Override
    public void logout(Context context, PluginResultHandler prh) {
        invoke(getDeclaredMethod("logout", Context.class, PluginResultHandler.class),
                context, prh);
    }

    @Override
    public void showChargePage(Activity context, Map<String, Object> params,
            PluginResultHandler handler) {
        // wapMoney must be a Float in params; a missing key throws NullPointerException on
        // unboxing.
        float wapMoney = (Float) params.get("wapMoney");
        String productName = (String) params.get("productName");
        String orderId = (String) params.get("orderId");
        String gameId = (String) params.get("gameId");

        JSONStringer jo = null;
        try {
            // Builds a small payload, e.g. orderId "A1" and gameId "7" give
            // {"orderId":"A1","gameId":"7"}; any exception leaves jo null so an empty string is
            // sent instead.
            jo = new JSONStringer().object().key("orderId").value(orderId)
                    .key("gameId").value(gameId).endObject();
        } catch (Exception e) {
        }
        String json = "";
        if (jo != null)
            json = jo.toString();
        // The order id reaches the SDK only inside the JSON string; the context is declared as
        // Context, not Activity.
        invoke(getDeclaredMethod("pay", Context.class, float.class, String.class,
                String.class,
                PluginResultHandler.class),
                context, wapMoney, productName, json, handler);
    }

    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 40;
    }

    @Override
    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void showDashboard(Context context, Map<String, Object> params,
            PluginResultHandler handler) {
        // 目前是调用Platform而不是Dashboard
        invoke(getDeclaredMethod("enterPlatform", Context.class, PluginResultHandler.class),
                context, handler);
    }

    @Override
    public void pause(Context context, PluginResultHandler handler) {
        // No SDK work is done; a given handler is simply answered OK.
        if (handler != null)
            handler.onHandlePluginResult(new Result(Result.ResultCode.OK));
    }

    @Override
    public void showFloatView(Context context) {
        // The method is looked up with an Activity parameter, so context must be an Activity.
        invoke(getDeclaredMethod("showFloatView", Activity.class), context);
    }

    @Override
    public void dismissFloatView(Context context) {
        invoke(getDeclaredMethod("dismissFloatView", Activity.class), context);
    }

    @Override
    public void requestIdsOauth(String data, final ApiCallback callback) {
        String memberId = "";
        String dlname = "";
        String access_token = "";
        // Keys are read in order memberId, nickname, token; a missing key leaves it and the later
        // ones empty, and the error is logged only in debug builds.
        try {
            JSONObject json = new JSONObject(data);
            memberId = json.getString("memberId");
            dlname = json.getString("nickname");
            access_token = json.getString("token");

        } catch (Exception e) {
            if (SdkConfig.DEBUG) {
                Log.e("ApiDL", "", e);
            }
        }

        Context context = SdkContext.getInstance().getContext();
        String udid = DeviceUtils.getUdid(context);
        String nudid = NudidUtils.getNudid(context);
        String channelId = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(context);

        // Each value is URL-encoded into the query, and a missing field is sent as an empty value.
        StringBuffer sb = new StringBuffer();
        sb.append("sns/dlLogin");
        sb.append("?udid=").append(encode(udid));
        sb.append("&nudid=").append(encode(nudid));
        sb.append("&access_token=").append(encode(access_token));
        sb.append("&channel_id=").append(encode(channelId));
        sb.append("&imei=").append(encode(imei));
        sb.append("&dlname=").append(encode(dlname));
        sb.append("&dlid=").append(encode(memberId));

        // The query is already part of the path, so the parameter map is null; the callback is
        // passed unwrapped.
        requestOauth("GET", sb.toString(), null, callback);
    }

    @Override
    public void setSnsLoginInfo(String data) {
        String open_id = "";
        try {
            JSONObject json = new JSONObject(data);
            // Uses memberId, the same value sent as dlid in requestIdsOauth; on failure "id"
            // becomes an empty string.
            open_id = json.getString("memberId");
        } catch (Exception e) {
            Log.d("ApiDL", "Json exception at setSnsLoginInfo:" + e);
        }

        snsLoginInfo.put("id", open_id);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        // Returns the live field, not a copy.
        return this.snsLoginInfo;
    }
}
