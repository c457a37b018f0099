package com.dornero.android;

import android.app.Activity;

import com.dornero.android.joint.api.SdkPluginBase;

/**
 * 防沉迷查询
 */
final class Skynet$11 implements Runnable {
  /**
   * Captured on the caller's thread; the query itself runs later on the api thread.
   */
  final Activity activity;
  final Skynet.onDispatcherCallback cb;

  Skynet$11(Activity activity, Skynet.onDispatcherCallback onDispatcherCallback) {
    this.activity = activity;
    this.cb = onDispatcherCallback;
  }

  @Override
  public void run() {
    // The nested listener gets this instance so it can reach cb when the query finishes.
    SdkPluginBase.getInstace().antiAddictionQuery(activity, new Skynet$11$1(this));
  }
}
