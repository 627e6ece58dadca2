// Stand-in for the ad SDK's logger: not the real SDK; writes to android.util.Log.
package com.mocoplex.adlib.util;

import android.util.Log;

public class LogUtil {
	private static final LogUtil instance = new LogUtil();

	public static LogUtil getInstance() {
		return instance;
	}

	public void a(Class<?> from, Throwable e) {
		Log.e(from.getSimpleName(), "error", e);
	}

	public void b(Class<?> from, String msg) {
		Log.d(from.getSimpleName(), msg);
	}

	public void b(Class<?> from, Throwable e) {
		Log.d(from.getSimpleName(), "error", e);
	}

	public void e(Class<?> from, String msg) {
		Log.e(from.getSimpleName(), msg);
	}
}
