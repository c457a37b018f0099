/*
 * Connects a channel plugin to SdkPluginBase by calling its methods reflectively. All settings
 * come from SdkContext config values with a 91_ prefix. initialize requires an Activity and a
 * configured debug mode, and passes id, key, orientation and two boolean flags to the plugin. Exit
 * shows the plugin's exit page and then destroys its toolbar. The float view shows or hides that
 * toolbar at a configured position. requestIdsOauth maps the session, user id and nickname onto
 * sns/opLogin parameters and routes the reply through Api91LoginCallback.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api91 extends SdkPluginBase implements ProguardMethod {

    /**
     * Plugin class name returned by getClassName.
     */
    private static final String pluginClassName = "com.ninetyone.idreamsky.plugin.NintyOneSdk";


    @Override
    String getClassName() {
        return pluginClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 58;
    }


    @Override
    Class<?> getSonClass() {
        return Api91.this.getClass();
    }

    @Override
    public void initialize(final Context activity, Map<String, Object> configs, final PluginResultHandler prh) {
        // A non-Activity context throws IllegalArgumentException before any config is read.
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException("The args of context is not Activity instance.");
        }
        String appId = SdkContext.getInstance().getConfigValue("91_appid");
        String appKey = SdkContext.getInstance().getConfigValue("91_appkey");
        String oritation = SdkContext.getInstance().getConfigValue("91_orient_landscape");
        String debugMode = SdkContext.getInstance().getConfigValue("91_debugmode");
        String enterGameWhenVcf = SdkContext.getInstance().getConfigValue("91_enter_game_when_vcf");
        // A missing or empty 91_debugmode throws. Any non-empty value passes, but only "true", in
        // any letter case, enables debug: "TRUE" gives true and "no" gives false.
        if (TextUtils.isEmpty(debugMode)) {
            throw new RuntimeException("You must config the DebugMode at the file of skynet_config.txt");
        }
        boolean isDebugMode = !TextUtils.isEmpty(debugMode) && "true".equalsIgnoreCase(debugMode);
        // The same rule applies to 91_enter_game_when_vcf, where an empty value gives false.
        boolean forceClose = !TextUtils.isEmpty(enterGameWhenVcf) && "true".equalsIgnoreCase(enterGameWhenVcf);
        if (isDebugMode) {
            // The key is masked as "***" in the log, while the other values are printed as read.
            Log.d("91sdk", String.format("appId:%s, appKey:%s, orien:%s, debugMode:%s, forceClose:%s",
                    appId, "***", oritation, debugMode, enterGameWhenVcf));
        }

        // boolean.class matches primitive parameters; invoke unboxes the Boolean arguments passed
        // below.
        Method init = getDeclaredMethod("init", Context.class, String.class, String.class, String.class,
                boolean.class, boolean.class, PluginResultHandler.class);
        invoke(init, activity, appId, appKey, oritation, isDebugMode, forceClose, prh);
    }

    @Override
    public void showLoginView(Context context, Map<String, Object> configs, final PluginResultHandler prh) {
        Method m = getDeclaredMethod("login", Context.class, PluginResultHandler.class);
        invoke(m, context, prh);
    }


    @Override
    public void showChargePage(Activity context, Map<String, Object> charges, final PluginResultHandler mph) {
        String orderId = (String) charges.get("orderId");
        // wapMoney is unboxed to a primitive float, so a null value throws NullPointerException
        // and another type throws ClassCastException.
        float price = (Float) charges.get("wapMoney");
        String productName = (String) charges.get("productName");
        // Debug mode is re-read on each charge, and here a missing value simply disables logging
        // instead of throwing.
        String debugMode = SdkContext.getInstance().getConfigValue("91_debugmode");
        boolean isDebugMode = !TextUtils.isEmpty(debugMode) && "true".equalsIgnoreCase(debugMode);
        if (isDebugMode) {
            Log.d("91sdk", String.format("orderId:%s,wapMoney:%s,productName:%s",
                    orderId, price, productName));
        }


        // float.class matches a primitive float parameter, which is why price is unboxed above.
        Method payMethod = getDeclaredMethod("pay", Context.class, String.class, String.class, float.class,
                PluginResultHandler.class);
        invoke(payMethod, context, orderId, productName, price, mph);
    }


    @Override
    public void logout(Context context, final PluginResultHandler prh) {
        Method m = getDeclaredMethod("logout", Context.class, PluginResultHandler.class);
        invoke(m, context, prh);
    }

    @Override
    public void pause(Context context, final PluginResultHandler prh) {
        // Pause opens the plugin's pause page and hands it the handler.
        Method m = getDeclaredMethod("showPausePage", Context.class, PluginResultHandler.class);
        invoke(m, context, prh);
    }

    @Override
    public void exit(Context context, final PluginResultHandler prh) {
        // With a null handler nothing happens at all. Otherwise the exit page is shown first and
        // the toolbar is destroyed after it.
        if (prh != null) {
            Method m = getDeclaredMethod("showExitPage", Context.class, PluginResultHandler.class);
            invoke(m, context, prh);
            Method m2 = getDeclaredMethod("destroyNdToolBar");
            invoke(m2);
        }
    }

    @Override
    public void showFloatView(Context context) {
        // An empty setting defaults to "1". A value that does not parse leaves iPlace at 0, so ""
        // gives 1, "3" gives 3 and "abc" gives 0.
        String toolbarPlace = SdkContext.getInstance().getConfigValue("91_toolbar_place");
        if (TextUtils.isEmpty(toolbarPlace)) {
            toolbarPlace = "1";
        }
        int iPlace = 0;
        try {
            iPlace = Integer.valueOf(toolbarPlace);
        } catch (Exception e) {
        }
        Method m2 = getDeclaredMethod("showNdToolBar", Context.class, int.class);
        invoke(m2, context, iPlace);
    }

    @Override
    public void dismissFloatView(Context context) {
        // Runs the base behaviour first, then hides the plugin toolbar.
        super.dismissFloatView(context);
        Method m2 = getDeclaredMethod("hideNdToolBar", Context.class);
        invoke(m2, context);
    }


    /**
     * {sessionId:xxx, nickName:xxx, userId:xxx}
     */
    @Override
    public void requestIdsOauth(String accessToken, final ApiCallback cb) {
        // Empty defaults keep the request going. getString throws at the first missing key,
        // leaving the later fields empty.
        String sessionId = "";
        String nickName = "";
        String userId = "";

        try {
            JSONObject jobj = new JSONObject(accessToken);
            sessionId = jobj.getString("sessionId");
            nickName = jobj.getString("nickName");
            userId = jobj.getString("userId");
        } catch (JSONException e) {
            Log.d("91sdk", "Json exception at requestIdsOauth:" + e);
        }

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
        // sessionId is sent as access_token, userId as opid and nickName as opname. appid is
        // re-read from config instead of being kept from initialize.
        params.put("access_token", sessionId);
        params.put("opid", userId);
        params.put("opname", nickName);
        params.put("appid", SdkContext.getInstance().getConfigValue("91_appid"));

        // The server response reaches cb through Api91LoginCallback, which also receives this
        // adapter.
        Api91LoginCallback cbWraper = new Api91LoginCallback(this, cb);
        requestOauth("GET", "sns/opLogin", params, cbWraper);
    }

    @Override
    public void changeAccount(Context context, PluginResultHandler cb) {
        // Runs the base behaviour, then shows a fixed toast message.
        super.changeAccount(context, cb);
        makeToast(context, "这个方法没有出生耶！");
    }

}
