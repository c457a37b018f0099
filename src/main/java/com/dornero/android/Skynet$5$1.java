package com.dornero.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Charge result: OK carries the order JSON (order_id, server_id, extra_info) and is reported as
 * onOrderCreated before the page is finished; any other result only finishes the page.
 */
final class Skynet$5$1 implements PluginResultHandler {
  final Skynet$5 outer;

  Skynet$5$1(Skynet$5 outer) {
    this.outer = outer;
  }

  @Override
  public void onHandlePluginResult(Result result) {
    if (result.getStatus() == Result.ResultCode.OK) {
      JsonObject data = (JsonObject) result.getValue();
      outer.callback.onOrderCreated(
          string(data, "order_id"), string(data, "server_id"), string(data, "extra_info"));
    }
    outer.callback.onChargePageFinished();
  }

  /**
   * A null server id is stored as a JSON null, which is given back as null.
   */
  private static String string(JsonObject data, String key) {
    JsonElement e = data.get(key);
    return e.isJsonNull() ? null : e.getAsString();
  }
}
