package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Logout result: a completed logout reaches the login listener as USER_LOGOUT, the code that
 * JointManagerInterface.showLoginView documents for it.
 */
final class Skynet$6 implements PluginResultHandler {
  @Override
  public void onHandlePluginResult(Result result) {
    // Read when the result arrives, like the shared loginHandler does.
    if (result.getStatus() == Result.ResultCode.OK && Skynet.mLoginListener != null) {
      Skynet.mLoginListener.onCallBack(Skynet.LoginListener.USER_LOGOUT);
    }
  }
}
