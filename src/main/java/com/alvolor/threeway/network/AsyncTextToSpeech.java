/*
 * Fetches speech for one TransData off the UI thread through GoogleTextToSpeech and shows a
 * loading dialog while the request is in flight. The result passes through AsyncRequest's
 * onPostExecute, which is where the caller's callback receives it.
 */
package com.alvolor.threeway.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alvolor.threeway.CommonData;
import com.alvolor.threeway.R;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.google.GoogleTextToSpeech;
import com.alvolor.threeway.view.LoadingDialog;

public class AsyncTextToSpeech extends AsyncRequest {
	private LoadingDialog mProgressDialog;

	public AsyncTextToSpeech(Context context, CallBack callBack) {
		super(context, callBack);
		
		mContext = context;
		this.callBack = callBack;
	}

	/**
	 * With an empty message no request starts, so the callback never runs. Clearing the flag here
	 * stops a caller's chain from being left marked as playing.
	 */
	public void executeTTS(TransData transData) {
		if (TextUtils.isEmpty(transData.getMessage())) {
			CommonData.sIsPlaying = false;
		} else {
			execute(transData);
		}
	}
	
	@Override
	protected TransData doInBackground(TransData... params) {
		TransData transData = params[0];
		
		GoogleTextToSpeech request = new GoogleTextToSpeech(mContext);
		return request.getTransData(transData);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be an Activity, or this cast throws. No dialog is shown while the
		// activity is finishing.
		Activity activity = (Activity)mContext;
		if (!activity.isFinishing()) {
			mProgressDialog = new LoadingDialog(mContext, R.string.dialog_message_translating);
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(TransData result) {
		super.onPostExecute(result);
		// The dialog is null when onPreExecute skipped it because the activity was finishing.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
