/*
 * Runs the game's only activity: it loads the native engine library, makes sure the game resources
 * are on external storage, then shows the GL view. onCreate loads either a patched engine library
 * from the app's private lib folder or the bundled one. It then starts the SDK helper and posts
 * message 1 to ResHandler. That handler checks the stored resource version and the required files,
 * copies assets on a background thread when needed, and finally builds the views on message 2.
 * Lifecycle, key and touch events are passed to the SDK helper and to the engine thread; dialog
 * requests from the engine go through ZxEngineHandler.
 */
package com.zx.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zx.mrj.wandoujia.R;
import com.zx.sdk.ResPlatformUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZxActivity extends Activity implements ZxHelper.ZxHelperListener {
	/**
	 * Used only in onCreate to set the volume stream, so setActivity has an effect only if it is
	 * called before onCreate.
	 */
	private Activity mActivity = this;
	private GLSurfaceView mGLSurfaceView;
	private RelativeLayout mViewsContainer;

	public void setActivity(Activity Act){
		mActivity = Act;
	}

	/**
	 * These 15 resource files must all exist in the external XGame/Resources folder, or
	 * checkNeedUnZip asks for the assets to be copied again.
	 */
	public static final String[] mFilterFileName = { "XFightEffect.xdt",
		"XFightEffect0.bin", "XFightEffect1.bin", "XFightEffect2.bin",
		"XFightEffect3.bin", "XFightEffect4.bin", "XFightEffect5.bin",
		"XGame.xdt", "XGame0.bin", "XGame1.bin", "XGame2.bin",
		"XGame3.bin", "XGame4.bin", "XGame5.bin", "XGame6.bin" };
	/**
	 * Schedules a launch of this activity through AlarmManager 100 ms from now, then finishes and
	 * kills the process so the new start comes up in a fresh process.
	 */
	public void restartApplication()
	{
		Log.i("restartApplication", "100 getPackageName() " + this.getPackageName() );
	    final Intent intent = new Intent();
	    intent.setClassName(this.getPackageName(), "com.zx.lib.ZxActivity");
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setAction(Intent.ACTION_MAIN);
	    final PendingIntent restartIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
	    final AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
	    this.finish();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * setIntent makes later getIntent calls see this newest intent before the SDK helper handles
	 * it.
	 */
	@Override
	public void onNewIntent( Intent intent )
	{
		setIntent( intent );
		if( mSDKHelper != null )
		{
			mSDKHelper.sdkExtraProcess( intent );
		}
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		mSDKHelper.sdkonActivityResult( requestCode, resultCode, data );
	}
	
	/**
	 * Reads the first four bytes of the file as a big-endian int, since DataInputStream.readInt
	 * uses that order. A missing file, or a read that fails, leaves the result at -1.
	 */
	public static int readGameVersionFromSoFile( String aFileName )
	{
	    File aFile 				= null;
	    FileInputStream aFin 	= null;
	    DataInputStream aDin 	= null;
	    int 			aGameVersion = -1;
	    
	    try
	    {
		    aFile = new File( aFileName );
		    if( !aFile.exists() )
		    {
		    	return aGameVersion;
		    }
		    
		    aFin = new FileInputStream( aFile );
		    aDin = new DataInputStream(aFin);
		    aGameVersion = aDin.readInt();
	    }
	    catch( Exception ex )
	    {
	    	ex.printStackTrace();
	    }
	    finally
	    {
		    try
		    {
		    	if( aFin != null )
		    	{
		    		aFin.close();
		    	}
		    	
		    	if( aDin != null )
		    	{
		    		aDin.close();
		    	}
		    }
		    catch( Exception ex )
		    {
		    	if( ex != null )
		    	{
		    		ex.printStackTrace();
		    	}
		    }
	    }
	    
	    return aGameVersion;
	}
	
    /**
     * Picks which engine library to load, and must run before anything calls into GLThread's
     * native methods.
     */
    private void initso()
    {	
		System.loadLibrary("gnustl_shared");
    	String sUserSoPath = this.getFilesDir() + File.separator + "lib";
    	File fUserSoPath = new File( sUserSoPath );
    	if( !fUserSoPath.exists() )
    	{
    		Log.i( "onCreate", sUserSoPath + " user so not exists() " );
    		fUserSoPath.mkdirs();
    	}
    	
    	String sUserSo = sUserSoPath + File.separator + "libxgame.so";
    	File fUserSo = new File( sUserSo );
    	
    	String sUserVersionSo = sUserSoPath + File.separator + "libversion.so";
    	File fUserVersionSo = new File( sUserVersionSo );
    	
    	File fUserSoTemp = new File( sUserSoPath + File.separator + "libxgame.so.tmp" );
    	
    	File fUserVersionSoTemp = new File( sUserSoPath + File.separator + "libversion.so.tmp" );
    	
    	// A staged update is promoted only when both .tmp files exist, so the library and its
    	// version file always replace the old pair together.
    	if( fUserSoTemp.exists() && fUserVersionSoTemp.exists() )
    	{
    		if( fUserSo.exists() )
    		{
    			fUserSo.delete();
    		}
    		
    		if( fUserVersionSo.exists() )
    		{
    			fUserVersionSo.delete();
    		}
    		
    		fUserSoTemp.renameTo( fUserSo );
    		fUserVersionSoTemp.renameTo( fUserVersionSo );
    	}
    	
    	// The bundled libraries sit in the app's system lib folder, next to the files folder,
    	// which is where the shipped version number comes from.
    	String sSysSoPath = this.getFilesDir() + File.separator + ".." + File.separator + "lib";
    	int iUserSoVersion = readGameVersionFromSoFile( sUserVersionSo );
		Log.e( "onCreate", "readGameVersionFromSoFile user" + iUserSoVersion );
		int iSysSoVersion = readGameVersionFromSoFile( sSysSoPath + File.separator + "libversion.so" );
		Log.e( "onCreate", "readGameVersionFromSoFile sys" + iSysSoVersion );
    	// The staged library wins only when it is strictly newer. For example, user version 5
    	// against bundled 4 loads the user copy, while 4 against 4 falls back to the bundled one.
    	// A missing version file reads as -1 and never wins.
    	if( fUserSo.exists() && fUserVersionSo.exists() && ( iUserSoVersion > iSysSoVersion ) )    		
    	{
    		Log.e( "onCreate", "enter patch lib" );
    		// The chmod result is not checked; an IOException from exec is only logged, and
    		// loading goes ahead anyway.
    		String strChmod = "chmod 777 " + sUserSo;
			try
			{
				Runtime.getRuntime().exec( strChmod );
			}
			catch ( IOException e )
			{
				Log.d( "onCreate", e.getLocalizedMessage() );
			}
			System.load( sUserSo );
	    }
	    else
	    {
	    	Log.e( "onCreate", sUserSo + " not exists " );
	    	System.loadLibrary("xgame");
	    	// ZxResUtill.mSdAppRoot is set here only on the bundled-library branch; the patched
	    	// branch leaves it as it was.
	    	ZxResUtill.mSdAppRoot = GLThread.nativeFileAppRootExt(ResPlatformUtil.sResRootFolderName);
	    	
	    	/* delete user so */
			String sDeletePath = this.getFilesDir() + File.separator + "lib";
			// Once the bundled library is chosen, any stale patched libraries are wiped and the
			// folder is recreated empty. Removing patch.txt on external storage clears the patch
			// record too.
			File fDeleteDir = new File( sDeletePath );
			if( fDeleteDir.exists() )
			{
				ZxResUtill.deleteDir( fDeleteDir ) ;
			}
			
			fDeleteDir.mkdir();
			
			String sPatchPath = ZxResUtill.sSdcardPath + ZxResUtill.mSdAppRoot + "patch.txt";
			Log.e( "onCreate", sPatchPath );
			File fPatchFile = new File( sPatchPath );
			if( fPatchFile.exists() )
			{
				fPatchFile.delete();
			}

			
	    }
    }
    
    /**
     * Clears every local patch state before the assets are copied again: the private lib folder,
     * patch.txt, and the whole external app root folder under mSdAppRoot.
     */
    private void checkDeleteSo()
    {
    	String sUserSoPath = this.getFilesDir() + File.separator + "lib";
		File fUserSo = new File( sUserSoPath );
		if( fUserSo.exists() )
		{
			ZxResUtill.deleteDir( fUserSo ) ;
		}
		
		fUserSo.mkdir();
		
		String sPatchPath = ZxResUtill.sSdcardPath + ZxResUtill.mSdAppRoot + "patch.txt";
		File fPatchFile = new File( sPatchPath );
		if( fPatchFile.exists() )
		{
			fPatchFile.delete();
		}
		
		String sdCard = ZxResUtill.sSdcardPath + ZxResUtill.mSdAppRoot;
		File resRoot = new File( sdCard );
		if (resRoot.exists()){
			ZxResUtill.deleteDir(resRoot);
		}
    }
	
	private ZxEngineHandler mHandler;
	private ZxSDKHandler mSDKHandler;
	/**
	 * mHasReadFromAssets is only ever set to false here. mHasReadFromAssets4Media starts true and
	 * feeds hasReadFromAssets4Media, which chooses how much of the assets is copied.
	 */
	private boolean mHasReadFromAssets;
	private boolean mHasReadFromAssets4Media;
	
	
    private ResHandler mResHandler = null;
	public ZxSDKHelper mSDKHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// ZxHelper is set up with the engine handler before the native library is loaded. The SDK
		// helper is made only after initso, and initResStaticData runs after initso has had the
		// chance to set mSdAppRoot.
		mHandler = new ZxEngineHandler(this);
		ZxHelper.init(this, this, mHandler);

		mSDKHandler = new ZxSDKHandler( this );

		initso();
		
		mSDKHelper = new ZxSDKHelper( this, mSDKHandler );
		mSDKHelper.initSDK();
		
		ZxResUtill.initResStaticData();
		
		mHasReadFromAssets = false;
		mHasReadFromAssets4Media = true;
		
		// These dialogs do not return from onCreate, so message 1 is still posted. The process
		// ends only when the user taps the button.
		if( !ZxResUtill.isHaveSdCard() )
		{
 			AlertDialog mDialog = new AlertDialog.Builder(this)
 			.setMessage( "确认正确安装sd卡后重新启动游戏" )
	         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
 	        		ZxActivity.this.finish();
	        		android.os.Process.killProcess(android.os.Process.myPid());
	         		}
	        	 })
	         .create();
 				
 			mDialog.show();
		}

		if( !ZxResUtill.isSpaceEnough() )
		{
 			AlertDialog mDialog = new AlertDialog.Builder(this)
 			.setMessage( "sd卡存储空间不足, 请确保空间足够，然后重新启动游戏。" )
	         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
 	        		ZxActivity.this.finish();
	        		android.os.Process.killProcess(android.os.Process.myPid());
	         		}
	        	 })
	         .create();
 				
 			mDialog.show();
		}
		
		
		// The view is built only after ResHandler handles message 1 and then message 2, so
		// mGLSurfaceView and mViewsContainer stay null until then.
		if( mResHandler == null )
		{
			mResHandler = new ResHandler();
		}

		mResHandler.sendEmptyMessage( 1 );
	}

	/**
	 * The GL surface becomes the content view, and a full-screen RelativeLayout is laid over it to
	 * hold the video and other overlay views.
	 */
	private void initView(){
		mGLSurfaceView = new GLSurfaceView(this);
		setContentView(mGLSurfaceView);
		mViewsContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(mViewsContainer, lp);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if( mSDKHelper != null )
		{
			mSDKHelper.sdkOnStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( mSDKHelper != null )
		{
			mSDKHelper.sdkOnDestroy();
		}
		// The process is killed right after the SDK helper is told of the destroy, so no state
		// outlives the activity.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	protected void onPause() {

		super.onPause();
		if( mSDKHelper != null )
		{
			mSDKHelper.sdkOnPause();
		}
		
		if (mGLSurfaceView!=null){
			mGLSurfaceView.onPause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if( mSDKHelper != null )
		{
			mSDKHelper.sdkOnResume();
		}
		
		if (mGLSurfaceView!=null){
			mGLSurfaceView.onResume();
		}

	}

	/**
	 * Keys reach the engine only after it has finished starting up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (mGLSurfaceView!=null){
			if(mGLSurfaceView.getGLThread().hasEngineInited()){
				GLThread.nativeOnKeysDown(keyCode);
			}
		}
		
		// MENU and BACK are always consumed, so the system never finishes the activity on BACK;
		// the engine alone decides what these keys do.
		if( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK )
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (mGLSurfaceView!=null){
			if(mGLSurfaceView.getGLThread().hasEngineInited()){
				GLThread.nativeOnKeysUp(keyCode);
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		if (mGLSurfaceView!=null){
			if(mGLSurfaceView.getGLThread().hasEngineInited()){
				float x = event.getX();
				float y = event.getY();
				// Only the first pointer's coordinates are sent, cut to int, and the action is
				// compared without masking. Other actions, such as a second finger, fall to the
				// default case and are dropped.
				int iAction = event.getAction();
				switch( iAction )
				{
					case MotionEvent.ACTION_DOWN:
					{
						mGLSurfaceView.getGLThread().onTouchDown((int)x, (int)y, 0);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						mGLSurfaceView.getGLThread().onTouchUp((int)x, (int)y, 0);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						mGLSurfaceView.getGLThread().onTouchMove((int)x, (int)y, 0);
						break;
					}
					default:
					{
						break;
					}
	
				}
			}
		}

		
		// The event is reported as handled even when the engine is not ready yet.
		return true;
	}
	
	// When the application is being destroyed by the system, save the important values in cache.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String param = "The application that was killed by system is now restarting!";
		outState.putString("param", param);
		super.onSaveInstanceState(outState);
	}

	// Restore the important values
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This assumes the "param" key written in onSaveInstanceState is present in the restored
		// bundle.
		String param = savedInstanceState.getString("param");
		Log.e("onRestoreInstanceState called", param);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * mViewsContainer exists only after initView, so call this and removeView only once message 2
	 * has been handled.
	 */
	public void addView(View view, RelativeLayout.LayoutParams params) {
		mViewsContainer.addView(view, params);
	}
	
	public void removeView(View view){
		mViewsContainer.removeView(view);
	}

	public GLSurfaceView getGlSurfaceView(){
		return mGLSurfaceView;
	}
	
	public boolean hasReadFromAssets(){
		return mHasReadFromAssets;
	}
	
	/**
	 * Copying only the media subset is switched off on devices whose model string contains
	 * "GT-I9100". There, ResHandler copies the whole Data asset tree instead of only
	 * Data/XGame/Resources.
	 */
	public boolean hasReadFromAssets4Media(){
		return mHasReadFromAssets4Media && ZxHelper.getDeviceModel().indexOf("GT-I9100")==-1;
	}
	
	/**
	 * The what codes 1 and 2 here belong to ZxEngineHandler, not to ResHandler, which uses the
	 * same numbers for other steps.
	 */
	@Override
	public void showDialog(String pTitle, String pMessage) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new ZxEngineHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String pTitle, String pContent,
			int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new ZxEngineHandler.EditBoxMessage(pTitle, pContent, pInputMode,pInputFlag, pReturnType, pMaxLength);
		mHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * Plays the video on a full-screen SurfaceView laid over the game. ZxVideoCallback gets the
	 * surface, the player and the skip button to drive playback.
	 */
	public void startPlayVideo(final ZxVideoMediaPlayer videoPlayer) {
		StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{
                  android.R.attr.state_pressed}, this.getResources().getDrawable(
                  R.drawable.pressed));
        states.addState(new int[]{
                  android.R.attr.state_focused}, this.getResources().getDrawable(
                  R.drawable.focused));
        states.addState(new int[]{}, this.getResources().getDrawable(
                  R.drawable.normal));
        final ImageButton mCompleteBtn = new ImageButton(this);
        mCompleteBtn.setImageDrawable(states);
        mCompleteBtn.setBackgroundColor(Color.TRANSPARENT);
		final SurfaceView surfaceView = new SurfaceView(this, null);
		final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        ZxVideoCallback callBack = new ZxVideoCallback(this, surfaceView, videoPlayer, mCompleteBtn);
        surfaceHolder.addCallback(callBack);
        surfaceView.setVisibility( View.VISIBLE );
        // The view ID doubles as a state flag: 1 means the skip button has not been added yet, and
        // 2 means it has.
        surfaceView.setId( 1 );
        surfaceView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
        			// The first tap adds the skip button at the bottom right and switches the ID
        			// to 2. Each later tap toggles the button between visible and invisible.
        			if( surfaceView.getId() == 1 )
					{
        				RelativeLayout.LayoutParams lpVideo = 
        		    			new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        				lpVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
        				lpVideo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        				addView( mCompleteBtn, lpVideo );
        				
        				mCompleteBtn.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Skipping jumps to 90% of the length rather than to the end: a
								// 60000 ms video seeks to 54000 ms. The button is then hidden, and
								// both views stop taking clicks.
								videoPlayer.seekTo( (int)(videoPlayer.getDuration() * 0.9) );
								mCompleteBtn.setVisibility( View.INVISIBLE );
								mCompleteBtn.setClickable( false );
								surfaceView.setClickable( false );
							}
						});
        				
        				surfaceView.setId( 2 );
					}
        			else
					{
						if( mCompleteBtn != null && mCompleteBtn.getVisibility() == View.VISIBLE )
						{
							mCompleteBtn.setVisibility( View.INVISIBLE );
						}
						else if( mCompleteBtn != null )
						{
							mCompleteBtn.setVisibility( View.VISIBLE );
						}
						
					}
					
				}
			});
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		this.addView(surfaceView, lp);

	}
	
	/**
	 * The runnable is posted to mHandler; the thread it runs on is the one that handler's looper
	 * belongs to.
	 */
	@Override
	public void runOnGLThread(Runnable pRunnable) {
		mHandler.post(pRunnable);
	}

	/**
	 * Returns false only when the stored version equals mGameVersion and every file in
	 * mFilterFileName exists. A version mismatch, or any one missing file, asks for a fresh copy.
	 */
	public boolean checkNeedUnZip(){
		if( ZxResUtill.readGameVersionFromFile() == ZxResUtill.mGameVersion )
		{
			String sdCard = ZxResUtill.sSdcardPath + ZxResUtill.mSdAppResRoot +"/XGame/Resources/";
			
			for( int i = 0; i < mFilterFileName.length; i++ )
			{
				File fResFile = new File( sdCard + mFilterFileName[ i ] );
				if( !fResFile.exists() )
				{
					return true;
				}
			}
			
			return false;
		}
		
		return true;
	}
	
    /**
     * Drives the startup steps on the thread that created it, the main thread in onCreate. Message
     * 1 checks the resources and copies them if needed, and message 2 builds the views.
     */
    private class ResHandler extends Handler
    {
    	private ProgressDialog mProgressDialog = null;
    	
    	/**
    	 * An asset path counts as a directory only if listing it returns entries, so an empty
    	 * asset folder is treated as a file.
    	 */
    	private boolean isDirectory( String filename )
        {
        	boolean result = false;
        	AssetManager assetManager = getAssets();
        	try 
    		{
    			String[] nextFiles = assetManager.list( filename );
    			if( nextFiles.length != 0)
    			{
    				result = true;			
    			}		
    		} 
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}

        	return result;
        }
    	
    	/**
    	 * Copies one asset to a file path, making parent folders as needed and writing through an
    	 * 8 KB buffer. It returns true only after the whole stream has been written and both
    	 * streams are closed.
    	 */
    	public boolean copyFile( String from, String to )
        {
            boolean result = false;
            int bytesum = 0;
            int byteread = 0; 
            InputStream inStream = null;
            OutputStream fs = null;
            try 
            {
				inStream = ZxActivity.this.getAssets().open(from); 
				File f = new File( to );
				if( !f.exists() )
				{
					if( f.getParentFile() != null && !f.getParentFile().exists() )
					{
						f.getParentFile().mkdirs(); 
					}
					try
					{
						f.createNewFile();
					}
					catch( Exception ex )
					{
						ex.getStackTrace();
					}
				}
				
				FileOutputStream outFile = new FileOutputStream( f );
				byte[] buffer = null;
				
				fs = new BufferedOutputStream( outFile );
				buffer = new byte[1024 * 8]; 
				
				while( ( byteread = inStream.read( buffer ) ) != -1 )
                { 
                    bytesum += byteread;
                    fs.write( buffer, 0, byteread );
                } 
                inStream.close();   
                fs.close();
                result = true;
                
			} 
            catch ( Exception e )
            {
                // the streams are closed, and no part-written file is left to pass for a copied one
                try
                {
                    if( inStream != null ) inStream.close();
                    if( fs != null ) fs.close();
                }
                catch( IOException ex ) {}
                if( fs != null ) new File( to ).delete();
            }
            
            return result;
        }
    	
    	/**
    	 * Walks the asset tree depth first, mirroring each folder under sdCard. A failure marks
    	 * the result false, but the remaining files are still tried.
    	 */
    	public boolean copyFilesToSdCard( String[] files, String from, String sdCard )
        {
            boolean result = true;
        	for( int i = 0; i < files.length; i++ )
        	{
        		if( isDirectory( from+"/"+files[i] ) )
        		{
        			AssetManager assetManager = ZxActivity.this.getAssets();
        			try 
            		{
        				String[] nextFiles = assetManager.list( from+"/"+files[i] );
        				// The copy call comes before && result, so the short-circuit never skips
        				// it after an earlier failure.
        				result = copyFilesToSdCard( nextFiles, from+"/"+files[i], sdCard+"/"+files[i]) && result;
            		} 
            		catch ( IOException e ) 
            		{
            			e.printStackTrace();
            			result = false;
            		}
        		}
        		else
        		{
        		    result = copyFile( from+"/"+files[i], sdCard+"/"+files[i] ) && result;
        		}
        	}
        	return result;
        }
    	
		public void handleMessage( Message msg ) 
		{
			// Message 2 closes the progress dialog, if one is showing, and builds the GL view and
			// the overlay container.
			if(msg.what == 2)
			{
				if( mProgressDialog != null )
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				
				initView();
			}
			else if(msg.what == 1)
			{
				if( checkNeedUnZip() )
				{
					mProgressDialog = ProgressDialog.show( ZxActivity.this, null, "资源正在初始化中，请耐心等待..." );
					
					// The old patch and resource folders are wiped before copying, so a fresh copy
					// never mixes with stale files.
					checkDeleteSo();
					// The copy runs off the main thread so the progress dialog can stay on screen;
					// showDialog and the message below send the results back through handlers.
					new Thread()
					{
						public void run()
						{
							boolean copied = false;
							try 
							{
								String sdCard = ZxResUtill.sSdcardPath + ZxResUtill.mSdAppResRoot;
								AssetManager assetManager = ZxActivity.this.getAssets();
								
								
								// When hasReadFromAssets4Media is false, the whole Data tree is
								// copied to the resource root. Otherwise only Data/XGame/Resources
								// is copied, into the same subfolder.
								if( !hasReadFromAssets4Media() )
								{
									String[] files = assetManager.list("Data");
									copied = copyFilesToSdCard( files, "Data", sdCard );
								}
								else
								{
									String[] files = assetManager.list("Data/XGame/Resources");
									copied = copyFilesToSdCard( files, "Data/XGame/Resources", sdCard + "/XGame/Resources");
								}
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							
							// a copy that failed is not recorded as done, so the next start copies again
							if( copied )
							{
								ZxResUtill.saveGameVersionToFile( ZxResUtill.mGameVersion );
							}
							else
							{
								showDialog( null, "sd卡存储空间不足, 请确保空间足够，然后重新启动游戏。" );
							}
							// Message 2 is sent whether or not the copy succeeded, so the view is
							// always built after this step.
							mResHandler.sendEmptyMessage( 2 );
						}
					}.start();
				}
				else
				{
					// No copy is needed, so the handler goes straight to building the view.
					mResHandler.sendEmptyMessage( 2 );
				}
			}
		}
    }
}
