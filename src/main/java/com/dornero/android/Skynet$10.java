package com.dornero.android;

import android.app.Activity;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.JointManagerInterface;

/**
 * Change-account task; the new account's login result goes to the shared loginHandler.
 */
final class Skynet$10 implements Runnable {
  final Activity activity;

  Skynet$10(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.changeAccount(activity, Skynet.loginHandler);
  }
}
