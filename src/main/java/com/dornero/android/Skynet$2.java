package com.dornero.android;

import android.app.Activity;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.JointManagerInterface;

/**
 * Runs on the api thread, so this update is ordered with the login and charge tasks posted before
 * and after it.
 */
final class Skynet$2 implements Runnable {
  final Activity activity;

  Skynet$2(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The runtime is updated before the plugin, so a charge task, which reads getCurrentActivity,
    // sees the new Activity.
    SdkContext.getInstance().setCurrentActivity(activity);
    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    manager.setCurrentActivity(activity);
  }
}
