package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Real-name registration result: its value is handed to the caller's callback.
 */
final class Skynet$12$1 implements PluginResultHandler {
  final Skynet$12 outer;

  Skynet$12$1(Skynet$12 outer) {
    this.outer = outer;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    outer.cb.onFinished(result.getValue());
  }
}
