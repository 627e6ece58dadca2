// Stand-in for the ad SDK's platform singleton: not the real SDK. h_2 gives the engine version (u), the engine
// file path (t) and the ad cache time in minutes (y); their fields may be changed (tests do). a(...) opens an
// ad's landing link (rule action "05") with a VIEW intent.
package com.mocoplex.adlib.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class c {
	private static final c instance = new c();

	public final h h_2 = new h();

	public static c a() {
		return instance;
	}

	public void a(Context context, String url, String key, int from, int adType, int kind) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static final class h {
		public int engineVersion = 1;
		public String enginePath = "engine/tridengine.apk";
		public int cacheMinutes = 1;

		public int u() {
			return engineVersion;
		}

		public String t() {
			return enginePath;
		}

		public int y() {
			return cacheMinutes;
		}
	}
}
