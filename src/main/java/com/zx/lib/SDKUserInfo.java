/*
 * Holds one signed-in user's account fields behind plain setters and getters, with no checks or
 * other logic. Each string starts empty except the ID, and the sex flag starts false. A setter
 * given null stores null.
 */
package com.zx.lib;

public class SDKUserInfo {
	private String mUserName = "";
	private String mNickName = "";
	/**
	 * The ID is kept as a string and starts as "0", not as an empty string like the other fields.
	 */
	private String mID = "0";
	private boolean mSex = false;
	private String mToken = "";
	private String mSecretToken = "";
	
	public void setUserName( String aName )
	{
		mUserName = aName;
	}
	public String getUserName()
	{
		return mUserName;
	}
	
	
	public void setUserNick( String aNick )
	{
		mNickName = aNick;
	}
	public String getNickName()
	{
		return mNickName;
	}
	
	public void setUserID( String sID )
	{
		mID = sID;
	}
	public String getUserID()
	{
		return mID;
	}
	
	public void setUserSex( boolean bSex )
	{
		mSex = bSex;
	}
	public boolean getUserSex()
	{
		return mSex;
	}
	
	public void setUserToken( String aToken )
	{
		mToken = aToken;
	}
	
	public String getUserToken()
	{
		return mToken;
	}
	
	public void setUserSecretToken( String aToken )
	{
		mSecretToken = aToken;
	}
	
	public String getUserSecretToken()
	{
		return mSecretToken;
	}
	
	
	
}
