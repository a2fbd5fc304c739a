/*
 * A lazy, process-wide singleton that plays short raw sounds. getInstance keeps the first caller's
 * application context, and contexts passed in later are ignored.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 提示音
 */
public class SoundManager {
	private static SoundManager instance;
	private Context mContext;

	private SoundManager(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	/** Plays a raw resource once (nothing for id 0) */
	public void play(int rawResId) {
		if (rawResId == 0) {
			return;
		}
		try {
			// Each play creates its own MediaPlayer, so sounds can overlap; create returns null
			// when the resource can't be prepared.
			MediaPlayer player = MediaPlayer.create(mContext, rawResId);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releasing on completion frees the player's native resources once it has
					// played.
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
