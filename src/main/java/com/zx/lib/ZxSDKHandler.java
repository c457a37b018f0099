package com.zx.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Runs the SDK actions that ZxSDKHelper sends on the main thread. msg.obj is the ZxSDKImp to call;
 * the codes are those listed in ZxSDKHelper.
 */
public class ZxSDKHandler extends Handler {

	public ZxSDKHandler(ZxActivity activity) {
		super(activity.getMainLooper());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Every message must carry the ZxSDKImp to call. A missing one throws NullPointerException
		// for every handled code.
		ZxSDKHelper.ZxSDKImp sdkImp = (ZxSDKHelper.ZxSDKImp) msg.obj;
		Bundle data = msg.getData();
		// Codes without a case, such as 6, do nothing.
		switch (msg.what) {
		case 1:
			sdkImp.sdkDoLogin();
			break;
		case 2:
			sdkImp.sdkLoginOut();
			break;
		case 3:
			sdkImp.sdkShowSprite();
			break;
		case 4:
			sdkImp.sdkHideSprite();
			break;
		case 5:
			sdkImp.sdkCharge(data.getString("Order"), data.getString("ServerURL"),
					data.getString("Callback"), data.getInt("Count"), data.getString("Extra"));
			break;
		case 7:
			sdkImp.sdkChangeAccount();
			break;
		case 8:
			sdkImp.sdkQuitApp();
			break;
		case 9:
			// The bundle must hold a HashMap under "ExtraData". This cast is not checked at
			// runtime.
			sdkImp.sdkCustomAction(data.getInt("CustomType"),
					(HashMap<String, String>) data.getSerializable("ExtraData"));
			break;
		default:
			break;
		}
	}
}
