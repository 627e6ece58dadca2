/*
 * Translates params[0] into the language of params[1], then fetches speech for the translated
 * result, all in one background pass, and returns the speech result. History is written here only
 * when isAuto is false. A loading dialog covers the request when the activity is not finishing.
 */
package com.alvolor.threeway.network;

import android.app.Activity;
import android.content.Context;

import com.alvolor.threeway.R;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.db.TransDB;
import com.alvolor.threeway.google.GoogleTextToSpeech;
import com.alvolor.threeway.google.GoogleTranslate;
import com.alvolor.threeway.view.LoadingDialog;

public class AsyncTranslateTextToSpeech extends AsyncRequest {
	private LoadingDialog mProgressDialog;

	/**
	 * Stays false with the two-argument constructor. Set to true when the caller, as in
	 * AsyncAutoTranslate, records history itself.
	 */
	private boolean isAuto = false;
	
	public AsyncTranslateTextToSpeech(Context context, CallBack callBack) {
		super(context, callBack);
		
		mContext = context;
		this.callBack = callBack;
	}

	public AsyncTranslateTextToSpeech(Context context, boolean isAuto, CallBack callBack) {
		super(context, callBack);
		
		mContext = context;
		this.callBack = callBack;
		this.isAuto = isAuto;
	}
	
	@Override
	protected TransData doInBackground(TransData... params) {
		TransData fromData = params[0];
		TransData toData = params[1];

		GoogleTranslate transRequest = new GoogleTranslate();
		TransData transResult = transRequest.getTransData(fromData, toData);
		
		GoogleTextToSpeech ttsRequest = new GoogleTextToSpeech(mContext);
		// Speech is built from the translation result, so the audio is in the target language.
		TransData ttsResult = ttsRequest.getTransData(transResult);

		// With isAuto true, nothing is stored here, which avoids writing the same pair twice when
		// the caller also stores it.
		if (!isAuto) {
			TransDB database = new TransDB(mContext);
			database.open();
			database.insertFromHistory(fromData);
			database.insertToHistory(ttsResult);
			database.close();
		}
		
		return ttsResult;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity)mContext;
		if (!activity.isFinishing()) {
			mProgressDialog = new LoadingDialog(mContext, R.string.dialog_message_translating);
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(TransData result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
