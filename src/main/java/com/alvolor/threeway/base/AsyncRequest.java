package com.alvolor.threeway.base;

import android.content.Context;
import android.os.AsyncTask;

import com.alvolor.threeway.data.TransData;

/**
 * Background request over TransData whose result is handed to the CallBack on the main thread.
 */
public abstract class AsyncRequest extends AsyncTask<TransData, Void, TransData> {

	public interface CallBack {
		void onResult(TransData transData);
	}

	protected Context mContext;
	protected CallBack callBack;

	public AsyncRequest(Context context, CallBack callBack) {
		mContext = context;
		this.callBack = callBack;
	}

	/**
	 * Runs on the main thread, so the CallBack may touch views; with no CallBack the result is
	 * dropped.
	 */
	@Override
	protected void onPostExecute(TransData result) {
		super.onPostExecute(result);
		if (callBack != null) {
			callBack.onResult(result);
		}
	}
}
