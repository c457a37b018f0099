/*
 * Gives callers one flat set of methods over the hosting Activity and the Android system services.
 * Queries such as network type, device ids, Wi-Fi state, screen size and storage paths are
 * answered directly. Calls that change the view tree are handled differently: each packs its
 * arguments into a Bundle under fixed keys and posts a Message with a numeric what code to the
 * shared ZxHandler, so it returns before the change is applied. createEditText and webViewCreate
 * return a flag from the handler at once, and later calls name that view by the flag. renderText
 * either measures text or rasterises it into a caller buffer, and the file helpers copy or delete
 * whole directory trees.
 */
package com.zx.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zx.sdk.ResPlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Random;

public class JNIInterface {
	
	/**
	 * Each APNTYPE value is a distinct power of two, but getApnType returns only one of them at a
	 * time, and setApnType accepts only the carrier cellular ones.
	 */
	private static final int APNTYPE_UNKNOWN = 0;
	private static final int APNTYPE_DEFAULT = 1;
	private static final int APNTYPE_CMNET = 2;
	private static final int APNTYPE_CMWAP = 4;
	private static final int APNTYPE_WIFI = 8;
	private static final int APNTYPE_UNINET = 16;
	private static final int APNTYPE_UNIWAP = 32;
	private static final int APNTYPE_NET = 64;
	private static final int APNTYPE_WAP = 128;
	private static final int APNTYPE_CTNET = 256;
	private static final int APNTYPE_CTWAP = 512;
	private static final int APNTYPE_CMWIFI = 1024;
	private static final int APNTYPE_UNIWIFI = 2048;
	private static final int APNTYPE_CTWIFI = 4096;
	private static final int APNTYPE_UNI3GNET = 8192;
	private static final int APNTYPE_UNI3GWAP = 16384;
	private static final int APNTYPE_HKWIFI = 32768;

	/**
	 * This telephony provider URI holds the single preferred-APN row. getApnProxy and xGetApnInfo
	 * read it, and setApnType rewrites its apn_id.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");	
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");	
    /**
     * These are selector values for xGetApnInfo: 0 asks for an id (BSSID or row _id) and 1 asks
     * for a name (SSID or APN name).
     */
    private static final int APN_ID = 0;
    private static final int APN_NAME = 1;
    
	private ZxHandler mZxHandler;
	private Activity mActivity;
	private Vibrator mVibrator;
	private GLSurfaceView mGLSurfaceView;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private boolean mKeepScreenOn;
	private GLThread mGLThread;
	
	private static final float MAX_BRIGHTENESS = 255.0f;
	private static final float FULL_BRIGHTNESS = 250.0f;
	private static final float MIN_BRIGHTNESS = 5.0f;
	
	
	/**
	 * The wake lock is only created here. It stays unheld and mKeepScreenOn stays false until
	 * xSetKeepScreenOn(true) is called.
	 */
	public JNIInterface(Activity activity,GLThread glThread,GLSurfaceView glView){
		super();
		mActivity = activity;
		mGLThread = glThread;
		mVibrator  = (Vibrator)mActivity.getSystemService(Service.VIBRATOR_SERVICE);
		mZxHandler = new ZxHandler(activity);
		mGLSurfaceView = glView;
		mPowerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		mKeepScreenOn = false;
	}
	
	public void openURL(String url){
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
	
	public void exit(){
		// The GL thread is flagged done before the process is killed. killProcess on our own pid
		// does not return, so nothing after it would run.
		mGLThread.setDone(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public void vibrate(int ms){
		mVibrator.vibrate(ms);
	}
	public void setBrightness(float brightness){
		// Maps the input through (5 + 250*b)/250 and caps the result at 1.0. For example, b=0
		// gives 0.02, b=0.5 gives 130/250 = 0.52, and b=1 gives 255/250 = 1.02, which is capped to
		// 1.0. There is no lower clamp, so b=-1 gives -0.98.
		brightness = (MIN_BRIGHTNESS+(FULL_BRIGHTNESS)*(brightness))/FULL_BRIGHTNESS;
		if(brightness>1.0){
			brightness = 1.0f;
		}

		Bundle bundle = new Bundle();
		bundle.putFloat("brightness", brightness);
		Message  msg  = new Message();
		// The value is passed under the "brightness" key with what code 13. The handler must read
		// that same key and code, because the window change happens on its thread.
		msg.what      = 13;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	public static final String APN_PROP_PROXY = "proxy";
	/**
	 * Classifies the active network. A type name equal to WIFI in any case gives APNTYPE_WIFI.
	 * Otherwise the lower-cased extra info (the APN name) is matched by prefix in the order shown,
	 * and the first hit wins. No active network, no matching prefix, or any exception gives
	 * APNTYPE_UNKNOWN (0).
	 */
	public int getApnType(){
		int nType = APNTYPE_UNKNOWN;
		try{
			ConnectivityManager connMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null){
				String typeName = info.getTypeName();
				if (typeName.toUpperCase().equals("WIFI"))
					nType = APNTYPE_WIFI;
				else{
					// getExtraInfo can be null on some networks. The resulting
					// NullPointerException is caught below, so the method returns UNKNOWN.
					String apnName = info.getExtraInfo().toLowerCase();
					if(apnName.startsWith("cmwap"))
						nType = APNTYPE_CMWAP;
					else if(apnName.startsWith("cmnet") || apnName.startsWith("epc.tmobile.com"))
						nType = APNTYPE_CMNET;
					else if(apnName.startsWith("uniwap"))
						nType = APNTYPE_UNIWAP;
					else if(apnName.startsWith("uninet"))
						nType = APNTYPE_UNINET;
					else if(apnName.startsWith("wap"))
						nType = APNTYPE_WAP;
					else if(apnName.startsWith("net"))
						nType = APNTYPE_NET;
					else if (apnName.startsWith("#777")){
					    // Names starting with #777 carry no net/wap hint, so the preferred APN's
					    // proxy field decides. A null or empty proxy gives CTNET, and anything
					    // else gives CTWAP.
					    String proxy = getApnProxy();
					    if (proxy==null || proxy.length()<=0)
					        nType = APNTYPE_CTNET;
					    else
					        nType = APNTYPE_CTWAP;
					}
					else if(apnName.startsWith("ctwap"))
						nType = APNTYPE_CTWAP;
					else if(apnName.startsWith("ctnet"))
						nType = APNTYPE_CTNET;
					else if(apnName.startsWith("3gwap"))
						nType = APNTYPE_UNI3GWAP;
					else if(apnName.startsWith("3gnet"))
						nType = APNTYPE_UNI3GNET;
				}
			}
		}
		catch(Exception e){
			
		}
		return nType;
	}
	
	/**
	 * Returns the proxy column of the first preferred-APN row, or null when the cursor has no
	 * rows. The cursor is closed in every path, and exceptions propagate to the caller; getApnType
	 * catches them.
	 */
	public String getApnProxy(){
        Cursor c = mActivity.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
        try{
            c.moveToFirst();
            if (c.isAfterLast()){
                return null;
            }
            else{
                return c.getString(c.getColumnIndex(APN_PROP_PROXY));
            }
        }
        finally{
            if (c != null)
                c.close();
        }
    }
	
	/**
	 * Turns a carrier type into an APN name, then makes the current APN with that name the
	 * preferred one. It returns true only when the preferred-APN update touches at least one row.
	 * WIFI, UNKNOWN and any unmapped type give false.
	 */
	public boolean setApnType(int nType){
		{
			String apnName = null;
			
			switch(nType){
		    case APNTYPE_CMNET:
		    	apnName = "cmnet";
		    	break;
		    case APNTYPE_CMWAP:
		    	apnName = "cmwap";
		    	break;
		    case APNTYPE_UNINET:
		    	apnName = "uninet";
		    	break;
		    case APNTYPE_UNIWAP:
		    	apnName = "uniwap";
		    	break;
		    case APNTYPE_CTNET:
		    	apnName = "ctnet";
		    	break;
		    case APNTYPE_CTWAP:
		    	apnName = "ctwap";
		    	break;
			case APNTYPE_UNI3GNET:
				apnName = "3gnet";
		    	break;
		    case APNTYPE_UNI3GWAP:
		    	apnName = "3gwap";
		    	break;
			}
			if (apnName != null){
			    // Look up the current APN entry whose name matches the requested one
			    String apnId = null;
			    Cursor cur = null;
			    // The whole lookup runs only below SDK level 14, parsed from the Build.VERSION.SDK
			    // string. On newer systems the method always returns false.
			    if (Integer.parseInt(android.os.Build.VERSION.SDK) <14){
			    	try {
			    		ContentResolver resolver = mActivity.getContentResolver();
			            // Only rows with this APN name that also have current = 1 are considered.
			            // The first such row's _id is used.
			            cur = resolver.query(APN_URI, null, " apn = ? and current = 1", new String[]{apnName.toLowerCase()}, null);
			            if (cur != null && cur.moveToFirst()) {	            	
			                apnId = cur.getString(cur.getColumnIndex("_id"));
			            }
			            if (cur != null)
			            	cur.close();
			            if (apnId != null){
				            // Update PREFERRED_APN_URI, set current APN_ID as the default APN_ID
				            ContentValues values = new ContentValues();
				            values.put("apn_id", apnId);
				            // The found _id is written as apn_id into the preferred-APN row, with
				            // no selection, so every row under that URI is updated.
				            int nUpdate = resolver.update(PREFERRED_APN_URI, values, null, null);
				            if (nUpdate > 0)
				            	return true;
			            }
			        } catch (SQLException e) {
			        	if (cur != null)
				            cur.close();
			        } finally{
			        	if (cur != null)
				            cur.close();
			        }
			    }
			}
		}
		return false;
	}
	
	/**
	 * Returns a text id or name for the current connection, defaulting to "UNKNOWN". With Wi-Fi
	 * enabled, it returns the BSSID for APN_ID or the SSID for APN_NAME, and never falls through
	 * to the APN table. Any other nType returns "UNKNOWN".
	 */
	public String xGetApnInfo(int nType){
		String strReturned = "UNKNOWN";
		WifiManager myWifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi only needs to be enabled here, not connected, so getBSSID or getSSID may report
		// nothing useful.
		if (myWifiManager.isWifiEnabled()){
			if (nType==APN_ID){
				WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			    strReturned = myWifiInfo.getBSSID();
			}
			else if (nType==APN_NAME){
				WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			    strReturned = myWifiInfo.getSSID();
			}
			return strReturned;
		}
		// The preferred-APN table is read only below SDK level 14. On later versions without Wi-Fi
		// the result is always "UNKNOWN".
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 14){
			Cursor cur = null;
		    ContentResolver resolver = mActivity.getContentResolver();
		    try {
		        cur = resolver.query(PREFERRED_APN_URI, null, null, null, null);
		        if (cur != null) {
		            // When there are no preferred-APN rows, the default "UNKNOWN" is returned. The
		            // finally block still closes the cursor.
		            if (cur.getCount() == 0)
		            	return strReturned;
		            cur.moveToFirst();
		            if (nType == APN_ID)
		            	strReturned = cur.getString(cur.getColumnIndex("_id"));
		            else if (nType == APN_NAME)
		            	strReturned = cur.getString(cur.getColumnIndex("name"));
		            cur.close();
		        }
		    } catch (SQLException e) {	    
		    	if (cur != null)
		            cur.close();
		    } finally{
		    	if (cur != null)
		            cur.close();
		    }
		}
	    
	    return strReturned;
	}
	
	public String getDeviceName(){
		return Build.MODEL;
	}
	public String getSDKVersion(){
		return Build.VERSION.SDK;
	}
	
	/**
	 * This shows the pattern shared by the view methods below: the flag goes under "viewFlag", and
	 * the what code (0 here) selects the handler's action. The message is only queued, so
	 * returning true means it was posted, not that it was applied.
	 */
	public boolean showView(String viewFlag){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 0;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		return true;
	}
	
	
	public boolean hideView(String viewFlag){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 1;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return true;
	}
	
	public boolean removeView(String viewFlag){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 2;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return true;
	}
	
	
	/**
	 * Position values travel under the "x" and "y" keys with what code 3. How they are interpreted
	 * is up to the handler.
	 */
	public boolean setViewPosition(String viewFlag,int x,int y){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		Message  msg  = new Message();
		msg.what      = 3;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		return true;
	}


    
    
	public boolean setViewWidth(String viewFlag,int viewWidth){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putInt("viewWidth", viewWidth);
		Message  msg  = new Message();
		msg.what      = 4;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);

		return true;
	}
	public boolean setViewHeight(String viewFlag,int viewHeight){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putInt("viewHeight", viewHeight);
		Message  msg  = new Message();
		msg.what      = 5;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);

		return true;
	}

	
	/**
	 * All layout and text options go in one Bundle with what code 6. The caller gets the new flag
	 * back right away, before the handler has built the view.
	 */
	public String createEditText(int x,int y,int w,int h,			
			int textSize,int textColor,boolean isVisible,
			boolean isSingleLine,String defaultString,boolean isPassword,
			int keyboardType,int alignType){
		
		
		// The flag is allocated on the calling thread so it can be returned at once. Until the
		// queued creation runs, lookups by this flag in getText or isEditTextChanged find no view
		// and return their defaults.
		String viewFlag = mZxHandler.allocViewFlag();
		
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("w", w);
		bundle.putInt("h", h);
		bundle.putInt("textSize", textSize);
		bundle.putInt("textColor", textColor);
		bundle.putBoolean("isVisible", isVisible);
		bundle.putBoolean("isSingleLine", isSingleLine);
		bundle.putString("defaultString", defaultString);
		bundle.putBoolean("isPassword", isPassword);
		bundle.putInt("keyboardType", keyboardType);
		bundle.putInt("alignType", alignType);
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 6;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return viewFlag;
	}
	
	
	/**
	 * This works like createEditText, but with what code 16 and the web options. The returned flag
	 * is what later webView calls must pass.
	 */
	public String webViewCreate(int x,int y,int w,int h,String url,int bgColor,boolean bScrollbar){
		
		String viewFlag = mZxHandler.allocViewFlag();
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("w", w);
		bundle.putInt("h", h);
		bundle.putString("url",url);
		bundle.putInt("bgColor", bgColor);
		bundle.putBoolean("bScrollbar", bScrollbar);
		
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 16;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return viewFlag;
	}
	
	public void webViewLoadUrl(String viewFlag,String url){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putString("url",url);

		Message  msg  = new Message();
		msg.what      = 17;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	public void webViewRefresh(String viewFlag){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);

		Message  msg  = new Message();
		msg.what      = 26;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}

	
	public void webViewGoForward(String viewFlag){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);

		Message  msg  = new Message();
		msg.what      = 18;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	public void webViewGoBack(String viewFlag){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);

		Message  msg  = new Message();
		msg.what      = 19;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	
	/**
	 * Unlike the posting methods, this asks the view directly on the calling thread. It returns
	 * false when no view has this flag yet, and the flag must name a WebViewItem or the cast
	 * throws.
	 */
	public boolean webViewCanGoForward(String viewFlag){
		boolean bReturn = false;
		
		{
			View view = mZxHandler.findView(viewFlag);	
			if (view != null){
				WebViewItem webViewItem = (WebViewItem )view;
				bReturn = webViewItem.canGoForward();
			}
		}
		
		return bReturn;
	}
	
	public boolean webViewCanGoBack(String viewFlag){
		boolean bReturn = false;
		{
			View view = mZxHandler.findView(viewFlag);	
			if (view != null){
				WebViewItem webViewItem = (WebViewItem )view;
				bReturn = webViewItem.canGoBack();
			}
		}
		
		return bReturn;
	}
	
	public void webViewSetCacheEnabled(String viewFlag,boolean cacheEnabled){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putBoolean("cacheEnabled", cacheEnabled);

		Message  msg  = new Message();
		msg.what      = 28;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);

	}
	
	public void webViewStop(String viewFlag){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 20;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	public void webViewClose(String viewFlag){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 21;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}

	public void webViewSetVisible(String viewFlag,boolean bVisible){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putBoolean("bVisible", bVisible);
		Message  msg  = new Message();
		msg.what      = 24;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
	}
	
	public boolean clearText(String viewFlag){

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 8;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);

		return true;
	}
	
	public boolean setTextMaxLength(String viewFlag, int len){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		Message  msg  = new Message();
		msg.what      = 15;
		// The length travels in msg.arg1, not in the Bundle, so the handler must read it from
		// there for code 15.
		msg.arg1      = len;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		return true;
	}
	public boolean setText(String viewFlag, String strValue){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putString("strValue", strValue);
		Message  msg  = new Message();
		msg.what      = 9;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		return true;
	}

	/**
	 * The view is read synchronously and cast to EditText, so the flag must name an edit view. It
	 * returns "" when the flag is not found.
	 */
	public String getText(String viewFlag){
		
		View view = mZxHandler.findView(viewFlag);	
		String strText = "";
		if (view != null){
			EditText editText = (EditText )view;
			strText = editText.getText().toString();
		}
		return strText;
	}
	public boolean setTextSize(String viewFlag,int textSize){
		

		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putInt("textSize", textSize);
		Message  msg  = new Message();
		msg.what      = 11;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return true;
	}

	public boolean setTextColor(String viewFlag,int textColor){
		Bundle bundle = new Bundle();
		bundle.putString("viewFlag", viewFlag);
		bundle.putInt("textColor", textColor);
		Message  msg  = new Message();
		msg.what      = 12;
		msg.setData(bundle);
		mZxHandler.sendMessage(msg);
		
		return true;
	}
	
	/**
	 * Reads the mTextChanged field of the handler's wrapper directly. It returns false when the
	 * flag is unknown.
	 */
	public boolean isEditTextChanged(String viewFlag){
		ZxHandler.MyEditText myEditText = mZxHandler.findMyEditText(viewFlag);	
		boolean bReturn = false;
		if (myEditText != null){
			bReturn = myEditText.mTextChanged;
		}
		return bReturn;
	}


	/**
	 * Holding the handler's monitor is required for wait, which would otherwise throw
	 * IllegalMonitorStateException. The caller blocks until something notifies on the handler or
	 * 3000 ms pass, whichever comes first. The result then comes from hasKeyboardHided, not from
	 * how the wait ended.
	 */
	public boolean xHideKeyboard(){
		synchronized(mZxHandler){	
			Message  msg  = new Message();
			msg.what      = 14;
			mZxHandler.sendMessage(msg);
			try {
				mZxHandler.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mZxHandler.hasKeyboardHided();
	}

	/**
	 * These are measured sizes of the GL view, so they read 0 before its first layout pass.
	 */
	public int getScreenWidth(){
		return mGLSurfaceView.getMeasuredWidth();
	}

    public int getScreenHeight(){
		return mGLSurfaceView.getMeasuredHeight();
	}
	
	public void setOrientation(boolean landscape){
		if (landscape)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void xSetMultiTouchEnabled(boolean multiTouchEnabled)
	{
	}
	
	public void xSetKeepHandleOnPause(boolean keepHandleOnPause)
	{
	}
	
	/**
	 * Each call registers a new SmsReceiver for the sent action only. The delivery intent is
	 * broadcast under its own action, and no receiver for it is registered here.
	 */
	public void xSendMessage(String strPhoneNumber,String strMessage){
		IntentFilter messageIntentFilterSent = new IntentFilter("X_SMS_SEND_ACTIOIN");
		mActivity.registerReceiver(new SmsReceiver(), messageIntentFilterSent);
		
		Intent intentSend = new Intent("X_SMS_SEND_ACTIOIN");
		Intent intentDelivered = new Intent("X_SMS_RECV_ACTIOIN");
		
		// Both PendingIntents use request code 0 and flags 0. A repeated call with an equal intent
		// therefore gets the existing PendingIntent back rather than a new one.
		PendingIntent paIntentSend = PendingIntent.getBroadcast(mActivity, 0, intentSend,  
	        0); 
		PendingIntent paIntentDelivered = PendingIntent.getBroadcast(mActivity, 0, intentDelivered, 0);
		
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(strPhoneNumber, null, strMessage, paIntentSend, paIntentDelivered);
	}
	
	/**
	 * mKeepScreenOn mirrors whether the lock is held. Repeated true calls then acquire once, and a
	 * false call releases only a held lock. Releasing an unheld wake lock would throw, and the
	 * reference-counted lock would otherwise need one release per acquire.
	 */
	public void xSetKeepScreenOn(boolean keepScreenOn)
	{
		if(keepScreenOn)
		{
			if(!mKeepScreenOn)
			{
				mWakeLock.acquire();
				mKeepScreenOn = true;
			}
		}
		else
		{
			if(mKeepScreenOn)
			{
				mWakeLock.release();
				mKeepScreenOn = false;
			}
		}
	}
	
	/**
	 * Returns the telephony device id when one is available. Otherwise it builds a 16-character
	 * decimal string from a time-seeded Random. The fallback is not cached, so each call without a
	 * device id can return a different value.
	 */
	public String xGetDeviceIMEI()
	{
		StringBuffer stringBufferIMEI = new StringBuffer("");

		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			String strIMEI = telephonyManager.getDeviceId();
			if (strIMEI != null) {
				stringBufferIMEI.append(strIMEI);
			}
		}

		if (stringBufferIMEI.length() == 0) {
			// build random string
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat decimalFormat = new DecimalFormat("0");//如0代表整数部分不舍弃，小数部分舍弃；如0.0代表整数部分和小数部分都不舍弃，不足的地方填0；如#代表取整数部分，小数部分采用四舍五入；如#.#代表取整数部分和小数部分采用四舍五入。
			// The long is promoted to float for the remainder, so the value is below 1e16. The "0"
			// pattern then formats it as a whole number with no fraction.
			float randomFloat = Math.abs(random.nextLong()%1E16F);
			
			String randomString = String.valueOf(decimalFormat.format(randomFloat));
			// Short numbers are left-padded with zeros to 16 characters. For example, a 12-digit
			// result such as 123456789012 becomes 0000123456789012.
			stringBufferIMEI.append(randomString);

			// make long to string , check if string length < 16
			for (int i = stringBufferIMEI.length(); i < 16; i++) {
				stringBufferIMEI.insert(0, '0');
			}
		}
		return stringBufferIMEI.toString();
	}
	
	/**
	 * Follows the same scheme as xGetDeviceIMEI, but uses the subscriber id. The random fallback
	 * is also zero-padded to 16 characters.
	 */
	public String xGetDeviceIMSI()
	{
		StringBuffer stringBufferIMSI = new StringBuffer("");

		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			String strIMSI = telephonyManager.getSubscriberId();
			if (strIMSI != null) {
				stringBufferIMSI.append(strIMSI);
			}
		}

		if (stringBufferIMSI.length() == 0) {
			// build random string
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat decimalFormat = new DecimalFormat("0");
			float randomFloat = Math.abs(random.nextLong()%1E16F);
			
			String randomString = String.valueOf(decimalFormat.format(randomFloat));
			stringBufferIMSI.append(randomString);

			for (int i = stringBufferIMSI.length(); i < 16; i++) {
				stringBufferIMSI.insert(0, '0');
			}
		}
		return stringBufferIMSI.toString();
	}
	
	public String xGetMacAddress(){

		String macAddress = "00:00:00:00:00:00";
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// If getMacAddress returns null, that null replaces the all-zero default and is
				// returned as is. The all-zero string is returned only when the manager or the
				// connection info is missing.
				macAddress = wifiInfo.getMacAddress();
				
				if(macAddress != null){
				
					macAddress = macAddress.toUpperCase();
				}
				else{
					Log.e("xGetMacAddress", "info.getMacAddress return null");
				}
			}
			else{
				Log.e("xGetMacAddress", "wifi.getConnectionInfo return null");
			}
		}
		else{
			Log.e("xGetMacAddress", "mActivity.getSystemService return null");
		}	
		return macAddress;
	}
	
	public String xGetMacAddressWIFI(){

		String macAddressWifi = "00:00:00:00:00:00";
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// The BSSID is the access point's address, not the device's. A null BSSID is
				// returned as null, just as in xGetMacAddress.
				macAddressWifi = wifiInfo.getBSSID();
				if(macAddressWifi != null){	
					macAddressWifi = macAddressWifi.toUpperCase();
				}
				else{
					Log.e("xGetMacAddress", "info.getBSSID return null");
				}
			}
			else{
				Log.e("xGetMacAddress", "wifi.getConnectionInfo return null");
			}
		}
		else{
			Log.e("xGetMacAddress", "mActivity.getSystemService return null");
		}	
		return macAddressWifi;
	}

	/**
	 * Returns true when Wi-Fi is already in the requested state, or when setWifiEnabled accepts
	 * the change. It does not say whether the new state was reached before returning.
	 */
	public boolean xSetWifiEnabled(boolean bEnable,boolean bAsynchronous){
		
		boolean bReturn = false;
		
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		

		if (wifiManager.isWifiEnabled()==bEnable){
			bReturn = true;
		}
		else {
			bReturn = wifiManager.setWifiEnabled(bEnable);
			
			
			if(bReturn){
				if (bAsynchronous==false){
					// The synchronous wait polls isWifiEnabled with 1 ms sleeps and stops after
					// 3000 iterations or on interrupt. Each sleep can last longer than 1 ms, so
					// the real wait can exceed 3 s.
					int millisecondsWait = 0;
					while(wifiManager.isWifiEnabled()!= bEnable){
						try {
							Thread.sleep(1);
							millisecondsWait++;
							if(millisecondsWait>= 3000){
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
		}

		return bReturn;
	}
	
	public boolean xIsWifiEnabled()
	{
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Returns the path stored statically in ZxResUtill. It is whatever that class set, or null if
	 * it was never set.
	 */
	public String getSdcardPath(){
		return ZxResUtill.sSdcardPath;
	}
	
	/** Check if Network is available */
	public boolean xNetWorkAvailable() {
		boolean bRet = false;

		android.net.ConnectivityManager conManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			// get info of current using network
			NetworkInfo info = conManager.getActiveNetworkInfo();

			Log.d("JNIInterface", "isNetworkAvailable info:" + info);
			// The result is true only when an active network exists and reports itself available.
			// A missing service or no active network gives false.
			if (info != null && info.isAvailable()) {
				Log.d("JNIInterface", "isNetworkAvailable info.isAvailable():" + info.isAvailable());
				bRet = true;
			}
		}
		return bRet;
	}
	
	public String xGetDataDirectory()
	{
		return mActivity.getFilesDir().getPath();
	}
	
	/**
	 * In the measure branch, the result is (textWidth << 16) | textHeight. Otherwise the text is
	 * drawn into an nTextureWidth x nTextureHeight ARGB_8888 bitmap whose pixels are copied into
	 * bitmapBuffer, and 0 is returned. Only bit 0 of nAlignVert chooses the branch, so 1 and 3
	 * both measure.
	 */
	public int renderText(String text,int nFontSize,int nWeightLevel
			,int nAlignVert,float r,float g,float b
			,int nTextureWidth,int nTextureHeight,byte[] bitmapBuffer)
	{
		boolean bantialias = true;
		// nWeightLevel is read as two bits: 1 means bold, 2 means strike-through, 3 means both,
		// and 0 means plain.
		boolean bstrikeOut = (nWeightLevel==2||nWeightLevel==3); 
		boolean bbold = (nWeightLevel==1||nWeightLevel==3);
		final int ALIGN_VERT_BOTTOM = 1;
		
		android.text.TextPaint textPaint = new android.text.TextPaint();

		// The float channels from 0..1 are truncated to 0..255, so 1.0 gives 255 and 0.5 gives 127
		// (from 127.5). Alpha is always 255.
		int colorR = (int)(r*0xFF);
		int colorG = (int)(g*0xFF);
		int colorB = (int)(b*0xFF);
		
		textPaint.setARGB(0xFF, colorR, colorG, colorB);
		textPaint.setTextSize(nFontSize);

		if(bbold){
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		}

		textPaint.setAntiAlias(bantialias);
		textPaint.setSubpixelText(true);
		textPaint.setDither(true);
		textPaint.setLinearText(true);
		textPaint.setFilterBitmap(true);
		textPaint.setStrikeThruText(bstrikeOut);
			
		StaticLayout layout = new StaticLayout(text,  
				textPaint, nTextureWidth, android.text.Layout.Alignment.ALIGN_NORMAL,  
				1, 0, true);

		int nTextHeight = layout.getHeight();
		int topPadding = layout.getTopPadding();
		int bottomPadding = layout.getBottomPadding();
		// The height is the layout height minus (bottomPadding - topPadding). For example, a
		// height of 40 with top -4 and bottom 6 gives 40 - 10 = 30.
		nTextHeight-= (bottomPadding-topPadding);
		// Measure-only mode: return packed (width << 16 | height)
		if((nAlignVert&0x01) == ALIGN_VERT_BOTTOM){
			android.graphics.Rect rect=new android.graphics.Rect();
			textPaint.getTextBounds(text,0,text.length(),rect);
			// Adding 0.99999 before the int cast rounds any fractional width up. For example, 99.3
			// gives 100. A height of 20 then packs as (100 << 16) | 20 = 6553620. Widths and
			// heights above 65535 would overlap in the packed int.
			int nTextWidth = (int)(textPaint.measureText(text)+0.99999);
			
			return (nTextWidth<<16)|nTextHeight;
		}
		else{
			// bitmapBuffer must hold at least nTextureWidth * nTextureHeight * 4 bytes. With
			// ARGB_8888 each pixel takes four bytes, and copyPixelsToBuffer fills the buffer from
			// its start.
			Bitmap bitmap = Bitmap.createBitmap(nTextureWidth,nTextureHeight,Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(bitmap);
			canvas.setDrawFilter(paintFlagsDrawFilter); 
			
			// Scaling y by -1 flips the drawing vertically. The translate then moves the text's
			// baseline area back into the bitmap, which leaves the text upside down in the buffer.
			canvas.scale(1,-1);
			canvas.translate(0, -nTextHeight-(0-topPadding)); 
		    layout.draw(canvas);  
		   
			if (bitmapBuffer!=null){
				ByteBuffer buf = ByteBuffer.wrap(bitmapBuffer);
				buf.order(ByteOrder.nativeOrder());
				// Native byte order makes the copied pixel words match the platform's in-memory
				// layout. The bitmap is recycled right after, so only the copied bytes outlive
				// this call.
				bitmap.copyPixelsToBuffer(buf);
			}
			bitmap.recycle();
			
			return 0;
		}
		
	}
	/**
	 * A single shared filter that clears no paint flags and turns on antialiasing, bitmap
	 * filtering, dither, linear text and subpixel text for every draw on a canvas using it.
	 */
	static PaintFlagsDrawFilter paintFlagsDrawFilter  
    = new PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG|Paint.LINEAR_TEXT_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
	
	
    /**
     * strDirTo must end with a path separator, since child names are appended directly. Returns -1
     * only when the source is missing or not a readable directory; failures while copying single
     * files are ignored.
     */
    public int xDirCopy(String strDirFrom,String strDirTo)
    {
    	int bRetVal = -1;
    	File root = new File(strDirFrom);
		if(!root.exists()) {
			return bRetVal;
		}
		File[] currentFiles;
		currentFiles = root.listFiles();
		if(currentFiles == null) {
			return bRetVal;
		}
		File targetDir = new File(strDirTo);
		if(!targetDir.exists()){
			targetDir.mkdirs();
		}
		// Each child keeps its name under strDirTo. For example, copying "/a/" to "/b/" sends
		// /a/x.txt to /b/x.txt and recurses into /a/d as "/a/d/" to "/b/d/". Return values from
		// nested calls are not checked.
		for(int i=0;i<currentFiles.length;i++){
			if(currentFiles[i].isDirectory()){		
				xDirCopy(currentFiles[i].getPath()+"/", strDirTo+currentFiles[i].getName()+"/");
			}
			else{
				xFileCopySdcardFile(currentFiles[i].getPath(), strDirTo+currentFiles[i].getName()); 
			}
		}	
    	bRetVal = 0;
    	return bRetVal;
    }

    /**
     * Copies in 1 KB chunks and returns 0 on success or -1 on any exception; the streams are
     * closed either way.
     */
    public int xFileCopySdcardFile(String fromFile, String toFile)
    { 
    	int bRetVal = -1;
        try (InputStream fisfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile))
        {          
            byte bt[] = new byte[1024]; 
            int c;          
            // read returns -1 at end of file, which ends the loop. For example, a 2500-byte file
            // is written as 1024, 1024 and 452 bytes.
            while ((c = fisfrom.read(bt)) > 0)
            {          
                fosto.write(bt, 0, c);          
            }          
            fisfrom.close();          
            fosto.close(); 
        	bRetVal = 0;
           
        } 
        catch(Exception ex) 
        { 
        }
		return bRetVal;
    }

    /**
     * The hosting Activity must be a ZxActivity, or the cast throws ClassCastException.
     */
    public void restartApplication()
	{
    	Log.i("xgame_jni", "restartApplication");
		((ZxActivity)mActivity).restartApplication();
	}
    
    /**
     * Deletes depth-first, so a directory is emptied before its own delete is attempted. It
     * returns -1 only when the path does not exist and 0 otherwise, whether or not each delete
     * succeeded.
     */
    public int xDirDelete(String strDir)
    {
    	int bRetVal = 0;
		File root = new File(strDir);
		if(!root.exists()) {
			bRetVal = -1;
			return bRetVal;
		}
		
		if(root.isDirectory()){
			File[] currentFiles;
			currentFiles = root.listFiles();
			for(int i = 0; currentFiles != null && i < currentFiles.length; i++){
				xDirDelete(currentFiles[i].getAbsolutePath());
			}
			root.delete();
		}
		else{
			root.delete();
		}
		return bRetVal;
    }

	/**
	 * These four getters pass through static values from ResPlatformUtil unchanged, so they
	 * reflect whatever that class holds when called.
	 */
	public int xGetSDKInterfaceType()
	{
		return ResPlatformUtil.iSDKInterface;
	}
	public int xGetSDKInterfaceID()
	{
		return ResPlatformUtil.iSDKID;
	}
	public String xGetSDKInterfaceName()
	{
		return ResPlatformUtil.sSDKName;
	}
	public String xGetResFolderName()
	{
		return ResPlatformUtil.sResRootFolderName;
	}
}
