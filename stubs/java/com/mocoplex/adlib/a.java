// Stand-in for the ad SDK's per-key ad instance: not the real SDK; it does nothing.
package com.mocoplex.adlib;

import android.content.Context;

public class a {
	public a(String key) {
	}

	public void c() {
	}

	public void onCreate(Context context) {
	}

	public void onDestroy(Context context) {
	}

	public void setAdlibTestMode(boolean test) {
	}
}
