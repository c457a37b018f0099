package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Exit result: only OK completes the exit; any other result means the game stays.
 */
final class Skynet$8 implements PluginResultHandler {
  final Skynet.OnCallBack callBack;

  Skynet$8(Skynet.OnCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    if (result.getStatus() == Result.ResultCode.OK) {
      callBack.onComplete();
    }
  }
}
