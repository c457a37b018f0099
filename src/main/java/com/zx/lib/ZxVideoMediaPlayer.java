package com.zx.lib;

import android.media.MediaPlayer;

/**
 * The player of a video shown by ZxActivity.startPlayVideo; it is given prepared.
 */
public class ZxVideoMediaPlayer extends MediaPlayer {
}
