package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Dashboard closed: the caller is told whatever the result.
 */
final class Skynet$7 implements PluginResultHandler {
  final Skynet.OnCallBack callBack;

  Skynet$7(Skynet.OnCallBack callBack) {
    this.callBack = callBack;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    callBack.onComplete();
  }
}
