/*
 * Debug logging under a single tag, sent only when Constants.IS_DEBUG_MODE is true. A null message
 * is logged as "null".
 */
package com.android.mznote.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class RecordTrack {
	private static final String TAG = "MzNote";

	public static void d(String msg) {
		if (Constants.IS_DEBUG_MODE) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
