// Stand-in for the channel's game SDK (sign-in and billing service): WanDouJiaSdk drives it.
// There is no channel to reach, so the account a user signs in with at the channel's login is
// whatever a caller (a test, or the start command) has signed in through signIn; login hands that
// account back and starts a session, or answers CANCEL when nobody is signed in; logout ends the
// session. Billing never takes money: pay answers onPayFail unless a test has called
// setPayAllowed(true). Every answer is posted to the main thread, as a UI-driven SDK would.
package com.brarofen.mariosdk.plugin.api.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.model.LoginFinishType;
import com.brarofen.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.brarofen.mariosdk.plugin.api.model.model.PayResult;
import com.brarofen.mariosdk.plugin.api.model.model.UnverifiedPlayer;

public class WandouGamesApi {

	private static final String TAG = "WandouGamesApi";

	/** The channel account signed in through signIn; null when signed out. */
	private static UnverifiedPlayer signedIn;
	/** The account that login handed back; null after logout. */
	private static UnverifiedPlayer session;
	private static volatile boolean payAllowed;

	private final long appKey;
	private boolean logEnabled;
	private boolean initialized;

	public static class Builder {
		private final Activity activity;
		private final long appKey;
		private final String securityKey;

		public Builder(Activity activity, long appKey, String securityKey) {
			this.activity = activity;
			this.appKey = appKey;
			this.securityKey = securityKey;
		}

		public WandouGamesApi create() {
			Log.i(TAG, "create: activity=" + activity + ", appKey=" + appKey
					+ ", securityKey " + (securityKey == null ? "missing" : "given"));
			return new WandouGamesApi(appKey);
		}
	}

	private WandouGamesApi(long appKey) {
		this.appKey = appKey;
	}

	/** Registers the game with the SDK; called from Application.attachBaseContext. */
	public static void initPlugin(Context context, long appKey, String securityKey) {
		Log.i(TAG, "initPlugin: appKey=" + appKey + ", securityKey " + (securityKey == null ? "missing" : "given"));
	}

	// ---- hooks that stand for the user's own actions in the channel's UI (tests, start command)

	/** Signs a channel user in, as if they had entered their account in the channel's login UI. */
	public static synchronized void signIn(String uid, String token) {
		if (uid == null || uid.isEmpty()) {
			throw new IllegalArgumentException("uid is empty");
		}
		signedIn = new UnverifiedPlayer(uid, token);
	}

	/** Signs the channel user out. */
	public static synchronized void signOut() {
		signedIn = null;
	}

	/** Lets pay succeed (the user paying); only a test may call this. */
	public static void setPayAllowed(boolean allowed) {
		payAllowed = allowed;
	}

	private static synchronized UnverifiedPlayer currentPlayer() {
		return signedIn;
	}

	// ---- the SDK calls

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public void init(Activity activity) {
		initialized = true;
		log("init: " + activity.getClass().getName() + ", appKey=" + appKey);
	}

	public void login(final OnLoginFinishedListener listener) {
		final UnverifiedPlayer player = initialized ? currentPlayer() : null;
		session = player;
		log("login: " + (player == null ? "nobody signed in, CANCEL" : player));
		post(new Runnable() {
			@Override
			public void run() {
				if (player == null) {
					listener.onLoginFinished(LoginFinishType.CANCEL, null);
				} else {
					listener.onLoginFinished(LoginFinishType.LOGIN_SUCCESS, player);
				}
			}
		});
	}

	public void logout(final OnLogoutFinishedListener listener) {
		session = null;
		log("logout");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onLoginFinished(LogoutFinishType.LOGOUT_SUCCESS);
			}
		});
	}

	/** money is in fen; the order id is the game's. */
	public void pay(Activity activity, String desc, Long money, String orderId,
			final OnPayFinishedListener listener) {
		boolean paid = payAllowed && session != null && money != null && money > 0;
		log("pay: order=" + orderId + ", desc=" + desc + ", money=" + money + " -> " + (paid ? "paid" : "unpaid"));
		final PayResult result = new PayResult(orderId);
		final boolean success = paid;
		post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.onPaySuccess(result);
				} else {
					listener.onPayFail(result);
				}
			}
		});
	}

	public void onResume(Activity activity) {
		log("onResume: " + activity.getClass().getName());
	}

	public void onPause(Activity activity) {
		log("onPause: " + activity.getClass().getName());
	}

	private void log(String msg) {
		if (logEnabled) {
			Log.d(TAG, msg);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
