package com.dornero.android;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;
import java.util.Set;

/**
 * 登录结果回调
 */
final class Skynet$4 implements PluginResultHandler {
  @Override
  public void onHandlePluginResult(Result result) {
    if (SdkConfig.DEBUG) {
      Log.e(Skynet.TAG, "loginHandler->result.getStatus():" + result.getStatus());
    }
    // On OK the value is a JsonObject whose entries become string extras; otherwise it must be an
    // Integer code, or the cast throws.
    if (result.getStatus() == Result.ResultCode.OK) {

      if (Skynet.mLoginListener != null) {
        JsonObject data = (JsonObject) result.getValue();
        Bundle userData = new Bundle();

        // Each entry value is converted with getAsString() and stored under its key; keys follow the
        // EXTRAS_ names only if the plugin uses them.
        Set<Map.Entry<String, JsonElement>> set = data.entrySet();
        for (Map.Entry<String, JsonElement> entry : set) {
          userData.putString(entry.getKey(), entry.getValue().getAsString());
        }
        Skynet.mLoginListener.onUserLoggedIn(userData);
      }
    } else {
      // Unboxing fails with NullPointerException if a non-OK result carries no value.
      int code = (Integer) result.getValue();
      if (SdkConfig.DEBUG) {
        Log.e(Skynet.TAG, "loginHandler->code:" + code);
      }
      //取得code ，通过mLoginListener.onCallBack(code)返回游戏
      if (Skynet.mLoginListener != null) {
        Skynet.mLoginListener.onCallBack(code);
      }

    }
  }
}
