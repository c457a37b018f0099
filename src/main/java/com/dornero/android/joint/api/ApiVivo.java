/*
 * Adapts SdkPluginBase plugin calls to a channel SDK class named by sdkClassName and reached only
 * by reflection. initialize loads an app id, store id and store key from manifest meta-data or the
 * SDK config map into static fields. It answers ERROR and stops when the store id or app id is
 * empty or the read fails; otherwise it hands all three to the SDK's init. Later calls forward to
 * SDK methods, some under other names, such as pause to showPausePage and exit to showExitPage.
 * requestIdsOauth reads the JSON login result, adds device and channel ids plus the stored appId,
 * and sends a GET to sns/vivoLogin through a VivoCallback.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiVivo extends SdkPluginBase implements ProguardMethod {
    private final static String sdkClassName = "com.Vivo.idreamsky.plugin.VivoSdk";
    /**
     * These fields are static, so every instance shares the values read by the latest initialize.
     * appId is also sent by requestIdsOauth, which therefore needs initialize to have run.
     */
    private static String storeId = "";
    private static String appId = "";
    private static String storeKey ="";
    private HashMap<String, String> loginInfo = new HashMap<String, String>();

    @Override
    String getClassName() {
        return sdkClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 61;
    }

    @Override
    Class<?> getSonClass() {
        return getClass();
    }

    @Override
    public void initialize(Context context, Map<String, Object> info, PluginResultHandler callback) {
    	 try {
             String isReadFromAndroidManifest = FileUtils.getMetaData(context,
                     "IS_READ_FROM_ANDROIDMANIFEST");
             if (isReadFromAndroidManifest != null && isReadFromAndroidManifest.equals("true")) {
                 if (SdkConfig.DEBUG) {
                     Log.i(logTag, "开启Nimbus模式！");
                 }
                 Log.i("Nimbus", "开启Nimbus模式！");
                 appId = FileUtils.getMetaData(context, "VIVO_APP_ID");
                 storeId = FileUtils.getMetaData(context, "VIVO_STORE_ID");
                 storeKey = FileUtils.getMetaData(context, "VIVO_STORE_KEY");
             } else {
                 Log.i("Nimbus", "不开启Nimbus模式！");
                 appId = (String) SdkContext.getInstance().getConfigMap().get("VIVO_APP_ID");
                 storeId = (String) SdkContext.getInstance().getConfigMap().get("VIVO_STORE_ID");
                 storeKey = (String) SdkContext.getInstance().getConfigMap().get("VIVO_STORE_KEY");
             }

             // Only storeId and appId are required; an empty or null storeKey is still passed to
             // init.
             if (TextUtils.isEmpty(storeId) || TextUtils.isEmpty(appId)) {
                 Log.e(logTag, "初始化失败，请检查渠道appid或appkey的设置!");
                 makeToast(context, "初始化失败，请检查渠道appid或appkey的设置!");
                 answer(callback, Result.ResultCode.ERROR);
                 return;
             }
         } catch (Exception e) {
        	 // Any failure while reading the ids answers ERROR and returns, so the SDK's init is
        	 // not called.
        	 Log.e(logTag, "", e);
             answer(callback, Result.ResultCode.ERROR);
             return;
         }
        // init takes the callback first, then appId, storeId and storeKey in that order.
        Method m = getDeclaredMethod("init", PluginResultHandler.class, String.class, String.class,
                String.class);
        invoke(m, callback, appId, storeId, storeKey);

    }

    @Override
    public void showLoginView(Context context, Map<String, Object> info, PluginResultHandler callback) {
        Method m = getDeclaredMethod("login", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);

    }

    @Override
    public void changeAccount(Context context, PluginResultHandler callback) {
        // The base class handling runs before the SDK's own changeAccount.
        super.changeAccount(context, callback);
        Method m = getDeclaredMethod("changeAccount", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void showChargePage(Activity context, Map<String, Object> info, PluginResultHandler callback) {
        // The whole info map goes to the SDK unchanged, so pay reads its own keys from it.
        Method m = getDeclaredMethod("pay", Context.class, Map.class, PluginResultHandler.class);
        invoke(m, context, info, callback);
    }

    @Override
    public void logout(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("logout", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void pause(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("showPausePage", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void exit(Context context, PluginResultHandler callback) {
        // With a null callback, exit does nothing at all. Otherwise the exit page is shown,
        // destroyNdToolBar is invoked, and OK is sent to callback as soon as both invokes return.
        if (callback != null) {
            Method m = getDeclaredMethod("showExitPage", Context.class, PluginResultHandler.class);
            invoke(m, context, callback);
            m = getDeclaredMethod("destroyNdToolBar");
            invoke(m);
            callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
        }
       
        
    }

    @Override
    public void requestIdsOauth(String oauthResult, ApiCallback callback) {
        String method = "GET";
        String urlSgName = "sns/vivoLogin";
        HashMap<String, String> info = new HashMap<String, String>();
        String vivoUid =    "";
        String vivoname ="";
        String authtoken =    "";
        
        try {
            // The keys name, openid and authtoken are read in that order. A JSON error keeps the
            // empty defaults from the failing key on, and the request is still sent.
            JSONObject jsonObj = new JSONObject(oauthResult);
            vivoname = jsonObj.getString("name");
            vivoUid = jsonObj.getString("openid");
            authtoken = jsonObj.getString("authtoken");
        } catch (JSONException je) {
            Log.d("ApiVivo", ("Json exception at requestIdsOauth:" + je));
        }
        Context context = SdkContext.getInstance().getContext();

        String umid = DeviceUtils.getUdid(context);
        String nudid = NudidUtils.getNudid(context);
        String uch = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(context);
        info.put("udid", umid);
        info.put("nudid", nudid);
        info.put("channel_id", uch);
        info.put("imei", imei);
        info.put("access_token", authtoken);
        info.put("vivoid", vivoUid);
        info.put("vivoname", vivoname);
        info.put("appid", appId);

        VivoCallback uCallback = new VivoCallback(this, callback);
        requestOauth(method, urlSgName, info, uCallback);
    }

    @Override
    public void setSnsLoginInfo(String jsonLoginInfo) {
        String vivoUid = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonLoginInfo);
            // The stored id is the openid, the same value requestIdsOauth sends as vivoid; a parse
            // failure stores an empty id.
            vivoUid = jsonObj.getString("openid");
        } catch (Exception je) {
            Log.d(logTag, ("Json exception at setSnsLoginInfo:" + je));
        }
        loginInfo.put("id", vivoUid);
    }

    @Override
    public HashMap<String, String> getSnsLoginInfo() {
        return loginInfo;
    }

}
