/*
 * Routes ZxSDKHelper's platform calls for one Activity to the Skynet SDK. initSDK registers
 * initListener and starts Skynet. Login and account change register the shared loginListener,
 * whose callbacks fill the helper's SDKUserInfo and report login, cancel, logout or switch through
 * the helper's native notify methods. mIsLogOut marks a logout the game itself requested, so the
 * listener does not report it back, and mZoneId, set by sdkCustomAction, is the zone used by later
 * charges.
 */
package com.zx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.zx.lib.SDKErrorCode;
import com.zx.lib.SDKUserInfo;
import com.zx.lib.ZxSDKHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKImp implements ZxSDKHelper.ZxSDKImp {
    private Activity mContext = null;// 接入平台的Activity
    private ZxSDKHelper mSDKHelper = null;
    /**
     * Set to true only by sdkLoginOut, and cleared by initSDK, sdkDoLogin and a successful login.
     * The login listener reads it to tell a requested logout from one the platform started.
     */
    private boolean mIsLogOut = false;
    /**
     * This zone is sent with every charge and stays "1" until sdkCustomAction supplies a zoneId.
     */
    private String mZoneId = "1";

    public SDKImp(Activity activity, ZxSDKHelper sdkHelper) {
        mContext = activity;
        mSDKHelper = sdkHelper;
        mIsLogOut = false;
    }

    @Override
    public void initSDK() {
        mIsLogOut = false;

        // The listener is registered before Skynet.initialize, so the init result can reach it.
        Skynet.setInitListener(initListener);
        SkynetSettings settings = new SkynetSettings();
        settings.getParams();
        settings.setLedou_consumer_key("YOUR_LEDOU_CONSUMER_KEY");
        settings.setLedou_consumer_secret("YOUR_LEDOU_CONSUMER_SECRET");
        Skynet.initialize(mContext, settings);
    }

    @Override
    public void sdkExtraProcess(Intent data) {

    }

    @Override
    public void sdkDoLogin() {
        mIsLogOut = false;
        // The listener is set again before each login view, as sdkChangeAccount also does.
        Skynet.setLoginListener(loginListener);
        Skynet.showLoginView(mContext, null);
    }

    /**
     * 显示悬浮框
     */
    @Override
    public void sdkShowSprite() {
        Skynet.showFloatView(mContext);
    }

    /**
     * 隐藏悬浮框
     */
    @Override
    public void sdkHideSprite() {
        Skynet.dismissFloatView(mContext);
    }

    @Override
    public void sdkonActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void sdkCharge(String order, String serverURL,
            String callBack, int count, String strExtra) {
        android.util.Log.e("Wdj", "sdkCharge()");

        // zoneId: 发起支付的区服 ID
        // fee: 商品价格，以元为单位，一乐豆等于0.1元
        // fee_desc: 商品描述
        float fMoney = count / 10f;
        Skynet.showChargePage(callBack, mZoneId, fMoney, "元宝",
                new Skynet.ChargeCallback() {
                    @Override
                    public void onOrderCreated(String extraInfo, String serverId,
                            String orderId) {
                        android.util.Log.e("Wdj", "onOrderCreated:" + orderId);
                    }

                    @Override
                    public void onChargePageFinished() {
                        android.util.Log.e("Wdj", "onChargePageFinished");
                        // Closing the charge page always reports SDK_ERROR_CHARGE_OVER with 0, and
                        // the payment outcome is not checked here.
                        mSDKHelper.nativeonChargeNotify("退出支付",
                                SDKErrorCode.SDK_ERROR_CHARGE_OVER, 0);
                    }
                });
    }

    @Override
    public void sdkExit() {
        // The work below runs only when Skynet reports completion. It sends the user to the home
        // screen, tells the native side the app is quitting, and then ends the process.
        Skynet.exit(mContext, new Skynet.OnCallBack() {

            @Override
            public void onComplete() {
                android.util.Log.e("Wdj", "exit");

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(homeIntent);
                mSDKHelper.nativeonSdkQuitApp();
                // This stops the JVM, so any code placed after it in the callback would never run.
                System.exit(0);
            }
        });
    }

    @Override
    public void sdkLoginOut() {
        // The flag is set before Skynet.logout so that a code 3 callback from this logout is not
        // reported as a logout the platform started.
        mIsLogOut = true;
        Skynet.logout(mContext);
    }

    @Override
    public void sdkChangeAccount() {
        Skynet.setLoginListener(loginListener);
        Skynet.changeAccount(mContext);
    }

    @Override
    public void sdkQuitApp() {
        // Quitting is left to ZxSDKHelper, and Skynet is not involved.
        ZxSDKHelper.normalQuitApp();
    }

    @Override
    public void sdkOnResume() {
        Skynet.onResume(mContext);
    }

    @Override
    public void sdkOnPause() {
        Skynet.onPause(mContext);
    }

    @Override
    public void sdkOnStop() {
        Skynet.onStop(mContext);
    }

    @Override
    public void sdkOnDestroy() {
        Skynet.onDestroy(mContext);
    }

    @Override
    public void sdkCustomAction(int iType, HashMap<String, String> mData) {
        // A map without "zoneId" keeps the zone that the last one gave.
        if (mData != null && mData.get("zoneId") != null) {
            mZoneId = mData.get("zoneId");
        }
    }

    /**
     * Returns group 1 of the last match, or an empty result if nothing matches. For example, regex
     * id=(\d+) on "id=1,id=2" gives "2". The regex must have at least one capturing group, or
     * group(1) throws once a match is found.
     */
    public static String getMatcher(String regex, String source) {
        String result = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Both outcomes report SDK_ERROR_INIT, and only the last argument, 0 or -1, tells success from
     * failure.
     */
    private Skynet.InitListener initListener = new Skynet.InitListener() {

        @Override
        public void onSuccess() {
            mSDKHelper.nativeonInitSDKNotify("初始化成功",
                    SDKErrorCode.SDK_ERROR_INIT, 0);
        }

        @Override
        public void onError(String error) {
            mSDKHelper.nativeonInitSDKNotify(error,
                    SDKErrorCode.SDK_ERROR_INIT, -1);
        }
    };

    private Skynet.LoginListener loginListener = new Skynet.LoginListener() {

        @Override
        public void onUserLoggedIn(Bundle bd) {
            mIsLogOut = false;
            // 游戏中需要去调用游戏服务器验证，这里是平台验证以后的回调信息
            SDKUserInfo userInfo = mSDKHelper.getUserInfo();
            // The bundle's game_id, open_id and session_id become the user id, token and secret
            // token on the object from getUserInfo, which is then passed back.
            userInfo.setUserID(bd.getString("game_id"));
            userInfo.setUserToken(bd.getString("open_id"));
            userInfo.setUserSecretToken(bd.getString("session_id"));
            mSDKHelper.nativeonLoginSuccess(userInfo);
        }

        @Override
        public void onCallBack(int code) {
            // Code 1 is a cancel, 3 a logout and 2 an account switch. Any other code is ignored.
            if (code == 1) {
                android.util.Log.e("Wdj", "login code:" + code + "   用户取消登陆");
                mSDKHelper.nativeonLoginFailedNotify("关闭登陆框",
                        SDKErrorCode.SDK_ERROR_CLOSE_LOGIN, 0);
            } else if (code == 3) {
                android.util.Log.e("Wdj", "login code:" + code + "   用户注销");
                // A logout the game asked for through sdkLoginOut is not reported again.
                if (!mIsLogOut) {
                    // 登出账号或者游戏退出
                    mSDKHelper.nativeonSDKLoginoutNotify("Quit login",
                            SDKErrorCode.SDK_ERROR_QUITLOGIN, -1);
                }
            } else if (code == 2) {
                android.util.Log.e("Wdj", "login code:" + code + "   用户切换账户");
                // A switch uses the same error code as a logout, but with -2 rather than -1, so
                // the native side can tell the two apart.
                mSDKHelper.nativeonSDKLoginoutNotify("Quit login",
                        SDKErrorCode.SDK_ERROR_QUITLOGIN, -2);
            }
        }
    };
}
