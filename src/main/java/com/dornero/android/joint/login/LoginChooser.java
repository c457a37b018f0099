/*
 * Coordinates login and account switching as a singleton. login or switchAccount records the
 * caller's activity, listener and extraInfo, then hands control to the SDK plugin with
 * LoginResultListener. That listener either reuses saved tokens or requests OAuth, and both routes
 * meet in completeLogin, whose SessionCallback reports success to the stored listener. Errors are
 * posted through JointManager as an ErrorResultTask carrying one of the STATUS codes.
 */
package com.dornero.android.joint.login;

import android.app.Activity;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.JointManager;
import com.dornero.android.joint.api.SdkPluginBase;
import com.dornero.android.joint.bean.Account;

/**
 * login controller<br/>
 * 登录状态
 * 
 * <ul>
 * <li>1：登录失败 STATUS_FAILED</li>
 * <li>2：登陆成功 STATUS_SUCCESS</li>
 * <li>3：等待、取消 STATUS_WAIT</li>
 * <li>5：登陆错误 STATUS_ERROR</li>
 * </ul>
 * 
 */
public final class LoginChooser {
	private final String tag = "LoginChoose";

	private static volatile LoginChooser instance = null;

	/** 登录失败 STATUS_FAILED **/
	public final static int STATUS_FAILED = 1;
	/** 登陆成功 STATUS_SUCCESS **/
	public final static int STATUS_SUCCESS = 2;
	/** 等待、取消 STATUS_WAIT **/
	public final static int STATUS_WAIT = 3;
	/** 登陆错误 STATUS_ERROR **/
	public final static int STATUS_ERROR = 5;

	/**
	 * Created once per chooser and shared by login and switchAccount. Both flows return through
	 * this one listener, which reads the fields below at callback time rather than when the flow
	 * starts.
	 */
	private PluginResultHandler pluginListener = new LoginResultListener(this);

	/**
	 * 图标加载画面
	 * */
	LoadingDialog loadingDialog;
	/**
	 * 回调接口
	 * */
	PluginResultHandler listener;
	/**
	 * 联盟各个接口需要用到的activity
	 * */
	Activity activity;
	/**
	 * extra_info，随登录结果一起返回
	 * */
	String extraInfo;

	AccountSession session;

	private static byte[] lock = new byte[0];

	public static LoginChooser getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new LoginChooser();
				}
			}
		}
		return instance;
	}

	public LoginChooser() {
		session = new AccountSession(SdkContext.getInstance().getContext());
	}

	/**
	 * login
	 * */
	public final void login(Activity activity, String extraInfo,
			PluginResultHandler plistener) {
		this.extraInfo = extraInfo;
		this.listener = plistener;
		this.activity = activity;
		// A fresh dialog is made per call. Later steps dismiss whichever dialog the field holds at
		// that moment, so a second login started before the first finishes replaces the dialog
		// they will dismiss.
		this.loadingDialog = new LoadingDialog(this.activity);
		SdkPluginBase.getInstace().showLoginView(activity, null,
				pluginListener);
	}

	/**
	 * switchAccount
	 * */
	public final void switchAccount(Activity activity, PluginResultHandler plistener) {
		// Switching clears extraInfo to empty, so SessionCallback sends "" for extra_info on this
		// path.
		this.extraInfo = "";
		this.listener = plistener;
		this.activity = activity;
		this.loadingDialog = new LoadingDialog(this.activity);
		SdkPluginBase.getInstace().changeAccount(activity, pluginListener);
	}

	/**
	 * 用户授权
	 * */
	void requestOauth(String snsLoginText) {
		SdkPluginBase.getInstace().requestIdsOauth(snsLoginText, new OauthCallback(this));
	}

	/** 当调到onSuccess时，才算登录成功 */
	void completeLogin(String token, String tokenSecret,
			PluginResultHandler listener) {
		// Tokens are stored and ready is set before basic info loads, and the result arrives
		// asynchronously. Success goes to the listener field, while this listener parameter only
		// receives failures through SessionCallback.onFail.
		session.saveTokens(token, tokenSecret);
		session.setReady(true);
		session.loadBasicInfo(true, false, extraInfo, new SessionCallback(this,
				listener));
	}

	public final Account getAccount() {
		return session.getAccount();
	}

	public final boolean isLoggedIn() {
		return session.isReady();
	}

	/**
	 * 清除登录状态
	 * 
	 * @param ready
	 *            未使用，总是置为未登录
	 */
	public final void setReady(boolean ready) {
		session.setReady(false);
	}

	void postError(final int errorCode) {
		JointManager.getInstance().post(
				new ErrorResultTask(this, errorCode));
	}

}
