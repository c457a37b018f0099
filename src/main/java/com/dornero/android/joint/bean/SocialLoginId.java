package com.dornero.android.joint.bean;

/**
 * The reply of account/openid_sessionid.
 */
public class SocialLoginId {
	/**
	 * The lower-case openid and sessionid match the reply's keys, so keep that spelling.
	 */
	public String openid;
	public String sessionid;
}
