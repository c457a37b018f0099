package com.dornero.android;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.JointManagerInterface;

/**
 * Charge task posted by both showChargePage overloads; price is -1.0F when the caller gave none.
 */
final class Skynet$5 implements Runnable {
  final Skynet.ChargeCallback callback;
  final String extraInfo;
  final String serverId;
  final float price;
  final String productName;

  Skynet$5(Skynet.ChargeCallback callback, String extraInfo, String serverId, float price, String productName) {
    this.callback = callback;
    this.extraInfo = extraInfo;
    this.serverId = serverId;
    this.price = price;
    this.productName = productName;
  }

  @Override
  public void run() {
    PluginResultHandler handler = new Skynet$5$1(this);


    JointManagerInterface manager =
        (JointManagerInterface) PluginManager.getInstance(null).getPlugin("sdk_manager");
    // Uses the runtime's current Activity at run time, not at posting time, so a
    // setCurrentActivity posted earlier takes effect here.
    manager.showChargeView(
        SdkContext.getInstance().getActivity(), extraInfo, serverId, price,productName, handler);
  }
}
