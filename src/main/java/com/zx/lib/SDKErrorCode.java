package com.zx.lib;

/**
 * Callback codes passed to the engine with each SDK notification.
 */
public class SDKErrorCode {
	/**
	 * The engine reads these numbers, so the values must stay fixed.
	 */
	public final static int SDK_ERROR_INIT = 1;
	public final static int SDK_ERROR_CLOSE_LOGIN = 2;
	public final static int SDK_ERROR_QUITLOGIN = 3;
	public final static int SDK_ERROR_CHARGE_OVER = 4;
}
