package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Pause page closed: the caller is told whatever the result.
 */
final class Skynet$9 implements PluginResultHandler {
  final Skynet.OnCallBack callBack;

  Skynet$9(Skynet.OnCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    callBack.onComplete();
  }
}
