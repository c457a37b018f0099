package com.dornero.android;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game gives Skynet.initialize: the consumer key and secret, and channel params.
 */
public class SkynetSettings {
  /**
   * Stays null until the setter is called; nothing here checks it before use.
   */
  private String ledou_consumer_key;
  private String ledou_consumer_secret;
  private final Map<String, String> params = new HashMap<String, String>();

  public String getLedou_consumer_key() {
    return ledou_consumer_key;
  }

  public void setLedou_consumer_key(String ledou_consumer_key) {
    this.ledou_consumer_key = ledou_consumer_key;
  }

  public String getLedou_consumer_secret() {
    return ledou_consumer_secret;
  }

  public void setLedou_consumer_secret(String ledou_consumer_secret) {
    this.ledou_consumer_secret = ledou_consumer_secret;
  }

  /**
   * The channel params map itself, so callers can fill it in.
   */
  public Map<String, String> getParams() {
    // This is the live map, not a copy, so entries put into it go straight into these settings.
    return params;
  }
}
