package com.alvolor.threeway.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main thread: CallBack.onSchduler runs delay ms after the last reschedule.
 */
public class SchduleTimer implements Runnable {

	public interface CallBack {
		void onSchduler();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final CallBack mCallBack;
	private final long mDelay;

	public SchduleTimer(CallBack callBack, long delay) {
		mCallBack = callBack;
		mDelay = delay;
	}

	public void reschedule() {
		// Dropping the pending run first keeps at most one queued: with delay 1000, calls at 0 and
		// 600 ms fire once, at 1600 ms.
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, mDelay);
	}

	@Override
	public void run() {
		mCallBack.onSchduler();
	}
}
