package com.s1.lib.plugin;

/**
 * Receives the result of a plugin call.
 */
public interface PluginResultHandler {
	void onHandlePluginResult(Result result);
}
