package com.zx.lib;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

/**
 * Plays a video on its surface once the surface exists. When the video ends, the surface and the
 * skip button are removed and the player is released.
 */
public class ZxVideoCallback implements SurfaceHolder.Callback {
	private ZxActivity mActivity;
	private SurfaceView mSurfaceView;
	private ZxVideoMediaPlayer mVideoPlayer;
	private ImageButton mCompleteBtn;

	public ZxVideoCallback(ZxActivity activity, SurfaceView surfaceView,
			ZxVideoMediaPlayer videoPlayer, ImageButton completeBtn) {
		mActivity = activity;
		mSurfaceView = surfaceView;
		mVideoPlayer = videoPlayer;
		mCompleteBtn = completeBtn;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is set and the listener added before start, so neither the first frames nor
		// the end are missed.
		mVideoPlayer.setDisplay(holder);
		mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The button and the surface are removed before release, so no view is left on a
				// released player.
				mActivity.removeView(mCompleteBtn);
				mActivity.removeView(mSurfaceView);
				mVideoPlayer.release();
			}
		});
		mVideoPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
