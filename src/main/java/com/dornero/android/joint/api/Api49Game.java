/*
 * Connects a channel plugin to SdkPluginBase through reflective calls. initialize reads the app
 * id, key, orientation and game name from one of two sources, chosen by the
 * IS_READ_FROM_ANDROIDMANIFEST meta-data flag: manifest meta-data or the SDK config map. It keeps
 * appId and gameName in fields. showChargePage later passes gameName to the plugin's pay method,
 * so initialize must run first or the game name is null. requestIdsOauth sends the login fields to
 * sns/49appLogin through Api49LoginCallback. setSnsLoginInfo stores the uid under "id" in the
 * inherited snsLoginInfo map, which getSnsLoginInfo returns.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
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

public class Api49Game extends SdkPluginBase implements ProguardMethod {
    /**
     * Plugin class name returned by getClassName.
     */
    private final String pluginClassName = "com.sj.idreamsky.plugin.SjSdk";
    /**
     * Set by initialize, and null until then.
     */
    private String appId = null;
    /**
     * Set by initialize and read by showChargePage.
     */
    private String gameName=null;


    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 115;
    }

    @Override
    Class<?> getSonClass() {
        return Api49Game.this.getClass();
    }

    @Override
    public void initialize(Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "initialize()");
        }
        // Only the exact string "true" selects manifest meta-data; null or any other value falls
        // back to the config map.
        String isFromAndroid = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");
        // Config values for orientation and game name take precedence. The 49Y_* sources are
        // consulted only when a config value is null or empty.
        String oritation =  SdkContext.getInstance().getConfigValue("sj_oritation");
        String gnConfig =  SdkContext.getInstance().getConfigValue("sj_gameName");

        String apiKey = "";
        if (isFromAndroid != null && isFromAndroid.equals("true")) {
            Log.d("IDreamsky", "开启乐逗模式!");
            // In manifest mode the key and id always come from meta-data, with no config override.
            apiKey = FileUtils.getMetaData(context, "49Y_APP_KEY");
            appId = FileUtils.getMetaData(context, "49Y_APP_ID");
            if (oritation == null || "".equals(oritation)) {
                oritation = FileUtils.getMetaData(context, "49Y_APP_ORITATION");
            }
            if (gnConfig==null||"".equals(gnConfig)){
                gnConfig=FileUtils.getMetaData(context, "49Y_APP_GAMENAME");
            }
        } else {
            Log.d("IDreamsky", "不开启乐逗模式！");
            // The map values are cast to String, so a stored value of another type throws
            // ClassCastException.
            appId = (String) SdkContext.getInstance().getConfigMap().get("49Y_APP_ID");
            apiKey = (String) SdkContext.getInstance().getConfigMap().get("49Y_APP_KEY");
            if (oritation == null || "".equals(oritation)) {
                oritation = (String) SdkContext.getInstance().getConfigMap().get("49Y_APP_ORITATION");
            }
            if (gnConfig==null ||"".equals(gnConfig)){
                gnConfig=(String) SdkContext.getInstance().getConfigMap().get("49Y_APP_GAMENAME");
            }
        }
        // Stored even when null, which leaves showChargePage sending a null game name.
        gameName=gnConfig;

        if (SdkConfig.DEBUG) {
            Log.d(tag, "appid=" + appId + " appKey=***" + "read from manifest=" + isFromAndroid);
        }
        // Both id and key must be non-null and non-empty, while orientation and game name may be
        // null. Otherwise ERROR is sent to prh, which must then be non-null.
        if (!"".equals(appId) && appId != null && !"".equals(apiKey) && apiKey != null) {
            Method init = getDeclaredMethod("init", Context.class, PluginResultHandler.class, String.class,
                    String.class, String.class, String.class);
            // Argument order is context, handler, appId, apiKey, orientation, game name, matching
            // the six-parameter lookup above.
            invoke(init, context, prh, appId, apiKey, oritation,gnConfig);
        } else {
            prh.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
        }

    }


    @Override
    public void showLoginView(Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "showLoginView()");
        }
        Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
        // The context must be an Activity at runtime to match the looked-up signature.
        invoke(m, context, prh);
    }


    @Override
    public void showChargePage(Activity context, Map<String, Object> charges, final PluginResultHandler mph) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "showChargePage()");
        }
        // wapMoney must be a Float: another type throws ClassCastException, and null throws
        // NullPointerException. The value goes through its string form into BigDecimal and back,
        // so 6.0f becomes "6.0" and then 6.0f, which is autoboxed for the Float parameter.
        String wapMoneyStr = ((Float) charges.get("wapMoney")).toString();
        float wapMoney = new BigDecimal(wapMoneyStr).floatValue();
        String orderId = (String) charges.get("orderId");
        String productName = (String) charges.get("productName");
        // A missing product name becomes an empty string; orderId gets no such default.
        if (productName == null) {
            productName = "";
        }
        float price = (Float) charges.get("wapMoney");
        Method payMethod = getDeclaredMethod("pay", Activity.class, String.class, String.class, String.class, Float.class,
                PluginResultHandler.class);
        // Arguments go in as orderId, gameName, productName, then amount, matching the lookup
        // order.
        invoke(payMethod, context, orderId, gameName, productName, wapMoney, mph);
    }


    @Override
    public void exit(Context context, final PluginResultHandler prh) {
        if (SdkConfig.DEBUG) {
            Log.d(tag, "exit()");
        }
        Method m = getDeclaredMethod("exit", Context.class, PluginResultHandler.class);
        invoke(m, context, prh);

    }

    @Override
    public void logout(Context activity, PluginResultHandler prh) {
        // Only logs an error; prh is never called.
        Log.e(tag, "logout->该渠道还未实现此方法！");
    }

    /**
     * {userName:xxx ； uid:xxx ； sign:xxx}
     */
    @Override
    public void requestIdsOauth(String authorizationCode,final ApiCallback cb) {
        // Empty defaults keep the request going when parsing fails. getString throws at the first
        // missing key, and any later fields stay empty.
        String userName = "";
        String uid = "";
        String sign = "";
        try {
            // Any exception from parsing is caught and logged, and the partially filled values are
            // sent.
            JSONObject jobj = new JSONObject(authorizationCode);
            userName = jobj.getString("userName");
            uid = jobj.getString("uid");
            sign = jobj.getString("sign");
            if (SdkConfig.DEBUG) {
                Log.d(tag, "requestIdsOauth() username:/uid:/" + userName + "/" + uid);
            }
        } catch (Exception e) {
            Log.d(tag, "Json exception at requestIdsOauth:" + e);
        }
        if (SdkConfig.DEBUG) {
            Log.d(tag, "requestIdsOauth()");
        }
        Context cxt = SdkContext.getInstance().getContext();
        String udid = DeviceUtils.getUdid(cxt);
        String nudid = NudidUtils.getNudid(cxt);
        String channelid = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(cxt);
        // Initial capacity 0 just means the map grows as the seven entries are added.
        HashMap<String, String> params = new HashMap<String, String>(0);
        params.put("udid", udid);
        params.put("nudid", nudid);
        params.put("imei", imei);
        params.put("channel_id", channelid);
        // The server key is "username", while the JSON field read above is "userName".
        params.put("username", userName);
        params.put("uid", uid);
        params.put("sign", sign);
        // The server response reaches cb through Api49LoginCallback, which is given this adapter
        // as well.
        requestOauth("GET", "sns/49appLogin", params, new Api49LoginCallback(this, cb));

    }


    @Override
    public void setSnsLoginInfo(String str) {
        // If parsing fails, an empty string is stored as the id.
        String user_id = "";
        try {
            JSONObject jobj = new JSONObject(str);
            user_id = jobj.getString("uid");
            if (SdkConfig.DEBUG) {
                Log.d(tag, "setSnsLoginInfo->user_id:" + user_id);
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
