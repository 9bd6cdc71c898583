package com.dorbetra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorbetra.R;

/**
 * Plays the short "right" and "wrong" sounds (res/raw) on the music stream. init creates the two
 * players once for the application; setVolume sets their level as a share of the stream's
 * maximum.
 */
public class MediaPlayerAdapter {
	private static Context mContext;
	private static MediaPlayer mRight;
	private static MediaPlayer mWrong;

	public static void init(Context context) {
		if (mContext == context.getApplicationContext())
			return;
		mContext = context.getApplicationContext();
		// create returns null where the sound cannot be prepared; play then does nothing.
		mRight = MediaPlayer.create(mContext, R.raw.right);
		mWrong = MediaPlayer.create(mContext, R.raw.wrong);
	}

	public static void setVolume(int volume) {
		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		float v = (float) volume / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		v = Math.max(0, Math.min(1, v));
		if (mRight != null)
			mRight.setVolume(v, v);
		if (mWrong != null)
			mWrong.setVolume(v, v);
	}

	public static void playRight() {
		play(mRight);
	}

	public static void playWrong() {
		play(mWrong);
	}

	private static void play(MediaPlayer player) {
		if (player == null)
			return;
		player.seekTo(0);
		player.start();
	}
}
