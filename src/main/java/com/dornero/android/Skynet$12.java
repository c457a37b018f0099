package com.dornero.android;

import android.app.Activity;

import com.dornero.android.joint.api.SdkPluginBase;

/**
 * 实名注册
 */
final class Skynet$12 implements Runnable {
  /**
   * Captured on the caller's thread; registration runs later on the api thread.
   */
  final Activity activity;
  final Skynet.onDispatcherCallback cb;

  Skynet$12(Activity activity, Skynet.onDispatcherCallback onDispatcherCallback) {
    this.activity = activity;
    this.cb = onDispatcherCallback;
  }

  @Override
  public void run() {
    // The nested listener gets this instance so it can reach cb when registration finishes.
    SdkPluginBase.getInstace().realNameRegister(activity, new Skynet$12$1(this));
  }
}
