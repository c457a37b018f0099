/*
 * Bridges native game code and a platform SDK implementation. The constructor fills shared static
 * state: the activity, the handler, the native SDK type and a new SDKImp; until then, methods that
 * check msdkImp do nothing. Most requests are posted to the handler as a Message whose what code
 * names the action and whose obj is the implementation, while initSDK, sdkExit and the lifecycle
 * methods call the implementation directly on the caller's thread. The native methods carry
 * results back to the game.
 */
package com.zx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zx.sdk.SDKImp;

import java.util.HashMap;

public class ZxSDKHelper {
	private static Activity mContext = null;
	private static ZxSDKHandler sHandler;
	private static ZxSDKImp msdkImp = null;
	private static SDKUserInfo mUserInfo = new SDKUserInfo();
	private static int mSdkType;

	/**
	 * Calls nativeSDKType, so the native library must already be loaded; a second instance
	 * replaces all the shared static fields.
	 */
	public ZxSDKHelper(Activity context, ZxSDKHandler handler) {
		mContext = context;
		sHandler = handler;
		mSdkType = nativeSDKType();
		msdkImp = new SDKImp(mContext, this);
	}

	public ZxSDKImp getSDKImp() {
		return msdkImp;
	}

	public static void initSDK() {
		if (msdkImp != null)
			msdkImp.initSDK();
	}

	public static void sdkDoLogin() {
		if (msdkImp != null) {
			Message msg = new Message();
			// Codes sent in this class: 1 login, 2 logout, 3 show sprite, 4 hide sprite, 5 charge,
			// 7 change account, 8 quit, 9 custom action; whatever handles the messages must read
			// them the same way.
			msg.what = 1;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		} 
	}

	public static void sdkShowSprite() {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		}
	}

	public static void sdkHideSprite() {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		}
	}

	public static void sdkCharge(String strOrder, String serverURL,
			String callBack, int money, String strExtra) {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = msdkImp;
			// These keys are the only way the charge arguments travel with the message, so a
			// reader must use the same names, with the amount under "Count".
			Bundle data = new Bundle();
			data.putString("Order", strOrder);
			data.putString("ServerURL", serverURL);
			data.putString("Callback", callBack);
			data.putInt("Count", money);
			data.putString("Extra", strExtra);
			msg.setData(data);
			sHandler.sendMessage(msg);
		}
	}

	public static void sdkExit() {
		if (msdkImp != null) {
			msdkImp.sdkExit();
		}
	}

	public static void skdLoginOut() {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		}
	}

	public static void sdkChangeAccount() {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		}
	}

	/**
	 * The same instance is returned on every call, so a change made through it is seen by all
	 * callers.
	 */
	public static SDKUserInfo getUserInfo() {
		return mUserInfo;
	}

	public static void sdkQuitApp() {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 8;
			msg.obj = msdkImp;
			sHandler.sendMessage(msg);
		}
	}

	public static void normalQuitApp() {
		// Shows a dialog, so it needs a thread with a Looper, normally the UI thread; cancel only
		// dismisses it, and confirm calls nativeonSdkQuitApp.
		new AlertDialog.Builder(mContext)
				.setTitle("退出确认")
				.setMessage("您确定退出游戏？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								nativeonSdkQuitApp();
							}
						}).show();
	}

	public void sdkOnStop() {
		if (msdkImp != null) {
			msdkImp.sdkOnStop();
		}
	}

	public void sdkOnPause() {
		if (msdkImp != null) {
			msdkImp.sdkOnPause();
		}
	}

	public void sdkOnDestroy() {
		if (msdkImp != null) {
			msdkImp.sdkOnDestroy();
		}
	}

	public void sdkOnResume() {
		if (msdkImp != null) {
			msdkImp.sdkOnResume();
		}
	}

	public void sdkExtraProcess(Intent intent) {
		if (msdkImp != null) {
			msdkImp.sdkExtraProcess(intent);
		}
	}

	public void sdkonActivityResult(int requestCode, int resultCode, Intent data) {
		if (msdkImp != null) {
			msdkImp.sdkonActivityResult(requestCode, resultCode, data);
		}
	}

	public static void sdkCustomAction(int iType,
			HashMap<String, String> mData) {
		if (msdkImp != null) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = msdkImp;
			Bundle bundle = new Bundle();
			bundle.putInt("CustomType", iType);
			// The map goes in as a Serializable, so the receiver reads it back with
			// getSerializable and a cast to HashMap.
			bundle.putSerializable("ExtraData", mData);
			msg.setData(bundle);
			sHandler.sendMessage(msg);
		}
	}

	/**
	 * Each method matches a helper entry point of the same name; posted requests hand the
	 * implementation over as msg.obj.
	 */
	public interface ZxSDKImp {
		public void initSDK();

		public void sdkDoLogin();

		public void sdkShowSprite();

		public void sdkHideSprite();

		public void sdkCharge(String strOrder, String serverURL,
				String callBack, int money, String strExtra);

		public void sdkExit();

		public void sdkLoginOut();

		public void sdkChangeAccount();

		public void sdkQuitApp();

		public void sdkOnStop();

		public void sdkOnResume();

		public void sdkOnDestroy();

		public void sdkOnPause();

		public void sdkExtraProcess(Intent intent);

		public void sdkonActivityResult(int requestCode, int resultCode,
				Intent data);

		public void sdkCustomAction(int iType, HashMap<String, String> mData);

	}

	/**
	 * Implemented in native code; most of these notifications carry a message or order, a callback
	 * code and the SDK type back to the game.
	 */
	public static native int nativeSDKType();
	public static native void nativeonInitSDKNotify(String message,
	       int callbackCode, int sdkType);
	public static native void nativeonChargeNotify( String strOrder,
            int callbackCode, int sdkType);
	public static native void nativeonSDKLoginoutNotify( String message,
            int callbackCode, int sdkType);
	public static native void nativeonSDKOpenLogin();
	public static native void nativeonLoginSuccess(SDKUserInfo userInfo);
	public static native void nativeonLoginFailedNotify( String message,
            int callbackCode, int sdkType);
	public static native void nativeonSdkQuitApp();
	
}
