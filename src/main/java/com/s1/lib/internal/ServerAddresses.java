/*
 * Builds a set of service base URLs and a lifetime from a JSON reply, accepting them only when
 * every field is present and plausible. parse returns either a fully filled instance or null,
 * never a partly valid one.
 */
package com.s1.lib.internal;

import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SdkConfig;

import org.json.JSONObject;

public final class ServerAddresses {

    /**
     * Copied from exp; parse accepts only values above zero.
     */
    public int expiration;
    public String feedUrl;
    public String serviceUrl;
    public String secureUrl;
    public String paymentUrl;
    public String snsFeedUrl;

    /**
     * Reads the result object of content. Returns null unless all five URLs are non-empty and
     * start with http, which also admits https, and exp is positive. A missing key, a non-number
     * exp or malformed content makes org.json throw; that is caught and also gives null.
     */
    public static ServerAddresses parse(String content) {
        ServerAddresses server = null;
        try {
            JSONObject jo = new JSONObject(content).getJSONObject("result");
            ServerAddresses s = new ServerAddresses();
            s.feedUrl = jo.getString("feed");
            s.serviceUrl = jo.getString("service");
            s.secureUrl = jo.getString("secure");
            s.paymentUrl = jo.getString("payment");
            s.snsFeedUrl = jo.getString("sns_feed");
            s.expiration = jo.getInt("exp");
            if (!TextUtils.isEmpty(s.feedUrl)) {
                if (!TextUtils.isEmpty(s.serviceUrl)) {
                    if (!TextUtils.isEmpty(s.secureUrl)) {
                        if (!TextUtils.isEmpty(s.paymentUrl)) {
                            if (!TextUtils.isEmpty(s.snsFeedUrl)) {
                                if (s.expiration > 0) {
                                    if (s.feedUrl.startsWith("http")) {
                                        if (s.serviceUrl.startsWith("http")) {
                                            if (s.secureUrl.startsWith("http")) {
                                                if (s.paymentUrl.startsWith("http")) {
                                                    if (s.snsFeedUrl.startsWith("http")) {
                                                        server = s;
                                                    } else {
                                                        Log.d("", "invalid address");
                                                    }
                                                } else {
                                                    Log.d("", "invalid address");
                                                }
                                            } else {
                                                Log.d("", "invalid address");
                                            }
                                        } else {
                                            Log.d("", "invalid address");
                                        }
                                    } else {
                                        Log.d("", "invalid address");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (SdkConfig.DEBUG) e.printStackTrace();
        }
        return server;
    }
}
