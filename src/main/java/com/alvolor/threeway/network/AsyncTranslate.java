/*
 * Translates params[0] into the language of params[1] on a background thread and writes both the
 * source and the result to history before returning. A loading dialog is shown from pre-execute
 * until post-execute.
 */
package com.alvolor.threeway.network;

import android.app.Activity;
import android.content.Context;

import com.alvolor.threeway.R;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.db.TransDB;
import com.alvolor.threeway.google.GoogleTranslate;
import com.alvolor.threeway.view.LoadingDialog;

public class AsyncTranslate extends AsyncRequest {
	private LoadingDialog mProgressDialog;

	public AsyncTranslate(Context context, CallBack callBack) {
		super(context, callBack);
		
		mContext = context;
		this.callBack = callBack;
	}

	@Override
	protected TransData doInBackground(TransData... params) {
		// execute must be given exactly the source then the target. With fewer than two arguments,
		// this indexing throws.
		TransData fromData = params[0];
		TransData toData = params[1];

		GoogleTranslate request = new GoogleTranslate();
		TransData result = request.getTransData(fromData, toData);

		// A separate TransDB is opened and closed inside the background call, so history writes
		// stay off the UI thread.
		TransDB database = new TransDB(mContext);
		database.open();
		database.insertFromHistory(fromData);
		database.insertToHistory(result);
		database.close();

		return result;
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
