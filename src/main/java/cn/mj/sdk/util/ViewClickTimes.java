/*
 * Counts clicks in a sliding window of the last times timestamps and fires the listener when the
 * oldest and newest of them are no more than windowMs apart.
 */
package cn.mj.sdk.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls the listener when a view is clicked the given number of times within the given time.
 */
public class ViewClickTimes {

	public interface ViewClickListene {
		void setOnClickListener();
	}

	/**
	 * Replaces any click listener the view already had, and times must be at least 1. With times 3
	 * and windowMs 500, clicks at 100, 300 and 550 fire, since 550 - 100 = 450.
	 */
	public static void setClickTimes(View view, final int times, final long windowMs, final ViewClickListene listener) {
		final long[] hits = new long[times];
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.arraycopy(hits, 1, hits, 0, hits.length - 1);
				hits[hits.length - 1] = SystemClock.uptimeMillis();
				if (hits[0] != 0 && hits[hits.length - 1] - hits[0] <= windowMs) {
					// Clearing means the next trigger needs a full new set of clicks.
					java.util.Arrays.fill(hits, 0);
					listener.setOnClickListener();
				}
			}
		});
	}
}
