package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Anti-addiction query result: its value is handed to the caller's callback.
 */
final class Skynet$11$1 implements PluginResultHandler {
  final Skynet$11 outer;

  Skynet$11$1(Skynet$11 outer) {
    this.outer = outer;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    outer.cb.onFinished(result.getValue());
  }
}
