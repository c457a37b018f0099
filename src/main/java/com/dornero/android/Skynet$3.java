package com.dornero.android;

import android.app.Activity;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.JointManagerInterface;

/**
 * Login task posted by showLoginView; every result goes to the shared loginHandler.
 */
final class Skynet$3 implements Runnable {
  final Activity activity;
  final String extraInfo;

  Skynet$3(Activity activity, String extraInfo) {
    this.activity = activity;
    this.extraInfo = extraInfo;
  }

  @Override
  public void run() {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.showLoginView(activity, extraInfo, Skynet.loginHandler);
  }
}
