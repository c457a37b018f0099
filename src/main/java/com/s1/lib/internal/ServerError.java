package com.s1.lib.internal;

/**
 * An error of an API request: the server's {"err_code","err_detail"} body, or one made on the
 * client side.
 */
public class ServerError {
	/**
	 * Named as the error body's keys err_code and err_detail.
	 */
	public int err_code;
	public String err_detail;

	@Override
	public String toString() {
		return "ServerError " + err_code + ": " + err_detail;
	}
}
