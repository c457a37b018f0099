package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Init result: OK becomes onSuccess, anything else onError with the result's text. Without a
 * listener the result is dropped.
 */
final class Skynet$1 implements PluginResultHandler {
  final Skynet.InitListener cb;

  Skynet$1(Skynet.InitListener cb) {
    this.cb = cb;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    if (cb == null) {
      return;
    }
    if (result.getStatus() == Result.ResultCode.OK) {
      cb.onSuccess();
    } else {
      cb.onError(result.getText());
    }
  }
}
