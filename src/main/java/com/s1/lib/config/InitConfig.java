package com.s1.lib.config;

/**
 * The server's answer to app/init, mapped by Gson.
 */
public class InitConfig {
	/** true when the server does not recognise this package as genuine. */
	public boolean fake;
}
