// Stand-in for the ad SDK's engine-side logger: not the real SDK; writes to android.util.Log.
package com.mocoplex.adlib.dravibex.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "Dravibex";

	public static void trace(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
