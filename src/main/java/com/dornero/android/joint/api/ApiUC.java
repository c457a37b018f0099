/*
 * Connects SdkPluginBase plugin calls to a channel SDK whose class is named by sdkClassName and
 * reached only by reflection. initialize must run first. It reads three numeric ids from manifest
 * meta-data or from the SDK config map, answers ERROR when any is missing or empty, and stores
 * them parsed in fields. Those fields feed both the SDK's init call and the query that
 * requestIdsOauth builds for the login check, so a login request sent before initialize carries
 * zeros. Login, logout, exit, payment and the dashboard are plain reflective forwards; pause
 * answers OK without touching the SDK.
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

import java.lang.reflect.Method;
import java.util.Map;

public class ApiUC extends SdkPluginBase implements ProguardMethod {
    private final String sdkClassName = "cn.uc.idreamsky.plugin.SdkPluginUC";
    /**
     * Parsed copies of the three *String ids, set only after initialize passes its checks.
     */
    private int ucCpId;
    private int ucGameId;
    private int ucServerId;
    private String cpIdString;
    private String gameIdString;
    private String serverIdString;

    @Override
    public void initialize(Context context, Map<String, Object> info,
            PluginResultHandler callback) {
        try {
            // When the meta-data flag IS_READ_FROM_ANDROIDMANIFEST is exactly "true", the ids come
            // from the app manifest. Any other value or a missing key reads them from the config
            // map instead.
            String isReadFromAndroidManifest = FileUtils.getMetaData(context,
                    "IS_READ_FROM_ANDROIDMANIFEST");
            if (isReadFromAndroidManifest != null && isReadFromAndroidManifest.equals("true")) {
                if (SdkConfig.DEBUG) {
                    Log.i(logTag, "开启Nimbus模式！");
                }
                Log.i("Nimbus", "开启Nimbus模式！");
                cpIdString = FileUtils.getMetaData(context, "UC_CP_ID");
                gameIdString = FileUtils.getMetaData(context, "UC_APP_GAME_ID");
                serverIdString = FileUtils.getMetaData(context, "UC_SERVERID");
            } else {
                Log.i("Nimbus", "不开启Nimbus模式！");
                // The casts assume the config map holds Strings for these keys.
                cpIdString = (String) SdkContext.getInstance().getConfigMap().get("UC_CP_ID");
                gameIdString = (String) SdkContext.getInstance().getConfigMap().get("UC_APP_GAME_ID");
                serverIdString = (String) SdkContext.getInstance().getConfigMap().get("UC_SERVERID");
            }

            // Missing or empty ids stop initialize before the native init, so the plugin stays
            // uninitialized and the callback gets ERROR.
            if (cpIdString == null || gameIdString == null || serverIdString == null
                    || cpIdString.equals("") || gameIdString.equals("") || serverIdString.equals("")) {
                Log.e(logTag, "初始化失败，请检查渠道UC_CP_ID或UC_APP_GAME_ID或UC_SERVERID的设置!");
                makeToast(context, "初始化失败，请检查渠道UC_CP_ID或UC_APP_GAME_ID或UC_SERVERID的设置!");
                answer(callback, Result.ResultCode.ERROR);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsing runs after the try, so a non-numeric id throws NumberFormatException out of
        // initialize instead of being logged by the catch.
        ucCpId = Integer.valueOf(cpIdString);
        ucGameId = Integer.parseInt(gameIdString);
        ucServerId = Integer.parseInt(serverIdString);

        Method m = getDeclaredMethod("init", Activity.class, boolean.class, int.class, int.class,
                int.class, PluginResultHandler.class);
        // false is passed for the boolean parameter of the SDK's init, and context must be an
        // Activity to match the Activity.class signature.
        invoke(m, context, false, ucCpId, ucGameId, ucServerId, callback);

    }

    @Override
    public void showLoginView(Context context, Map<String, Object> info,
            PluginResultHandler callback) {
        Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void exit(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("exit", Activity.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void logout(Context context, PluginResultHandler callback) {
        Method m = getDeclaredMethod("logout", Activity.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void showChargePage(Activity context, Map<String, Object> info,
            PluginResultHandler callback) {

        String orderId = (String) info.get("orderId");
        // The amount is forwarded as a float with no conversion; wapMoney must be a Float or
        // unboxing fails.
        float wapMoney = (Float) (info.get("wapMoney"));
        Method m = getDeclaredMethod("pay", Context.class, String.class, float.class,
                PluginResultHandler.class);
        invoke(m, context, orderId, wapMoney, callback);
    }

    @Override
    String getClassName() {
        return sdkClassName;
    }

    @Override
    public int getPaymentMethod() {
        return 38;
    }

    @Override
    public void showDashboard(Context context, Map<String, Object> info,
            PluginResultHandler callback) {
        // The dashboard maps to the SDK's enterPlatform method.
        Method m = getDeclaredMethod("enterPlatform", Context.class, PluginResultHandler.class);
        invoke(m, context, callback);
    }

    @Override
    public void pause(Context context, PluginResultHandler callback) {
        // pause reports OK at once and never reaches the SDK; with a null callback it does
        // nothing.
        if (callback != null) {
            callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
        }

    }

    @Override
    public void requestIdsOauth(String oauthResult, ApiCallback callback) {
        Context context = SdkContext.getInstance().getContext();
        String method = "GET";
        String urlSgName = "sns/ucLogin";
        String sessionId = oauthResult;
        String umid = DeviceUtils.getUdid(context);
        String nudid = NudidUtils.getNudid(context);
        String uch = SdkContext.getInstance().getChannelId();
        String imei = DeviceUtils.getImei(context);
        // Unlike the relative paths used elsewhere, the full URL is built from SdkConfig.baseUrl.
        // ucChannelId is always "2". The string values are URL-encoded.
        urlSgName = SdkConfig.baseUrl
                + urlSgName
                + "?" + "udid" + "=" + encode(umid)
                + "&" + "nudid" + "=" + encode(nudid)
                + "&" + "access_token" + "=" + encode(sessionId)
                + "&" + "channel_id" + "=" + encode(uch)
                + "&" + "imei" + "=" + encode(imei)
                + "&" + "ucGameId" + "=" + ucGameId
                + "&" + "ucChannelId" + "=" + "2"
                + "&" + "ucServerId" + "=" + ucServerId;
        // ucGameId and ucServerId in the query above are the ints parsed in initialize, appended
        // as plain digits without encoding.
        requestOauth(method, urlSgName, null, callback);

    }

    @Override
    public void showFloatView(Context context) {

    }

    @Override
    Class<?> getSonClass() {
        return getClass();
    }
}
