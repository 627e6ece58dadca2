// Stand-in for the ad SDK's 3D engine contents view and its renderer: not the real SDK; it renders nothing.
// goToApp answers with the notifications the loader expects: "play"/"ready" at once, then "play"/"end" when
// the contents would have played (10 s later on the main looper). listener is public so tests can play the
// engine's other notifications (user actions, "vr", ...).
package com.mocoplex.adlib.dravibex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;

public class ViewTriDContentsView extends SurfaceView {
	public final OnNotifyListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ViewTriDContentsView(Context context, OnNotifyListener listener, String enginePath, boolean localEngine) {
		super(context);
		this.listener = listener;
	}

	public void goToApp(String path, String extra) {
		handler.post(new Runnable() {
			public void run() {
				listener.onNotify("play", "ready");
			}
		});
		handler.postDelayed(new Runnable() {
			public void run() {
				listener.onNotify("play", "end");
			}
		}, 10000);
	}

	public void notify(String key, String value) {
	}

	public void setTouchAdMode(boolean on, float left, float top, float right, float bottom) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void requestRender() {
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
	}
}
