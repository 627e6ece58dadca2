/*
 * Downloads a bitmap from the URL given at construction on a background thread and passes it to
 * the listener on the UI thread. Arguments passed to execute are ignored.
 */
package com.alvolor.threeway.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alvolor.threeway.utils.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageThumbTask extends AsyncTask<String, Integer, Bitmap> {
	private Context mContext;
	private String mImageUrl;
	private onThumnailListener mListener;
	
	public interface onThumnailListener { 
		public abstract void onThumbnailFinish(Bitmap thumbnail);
	} 
	
	public ImageThumbTask(Context context, String url) {
		this.mImageUrl = url;
		this.mContext = context;
	}
	
	/**
	 * The listener must be set before the task finishes. If none is set, the call in onPostExecute
	 * throws, the empty catch discards the exception, and the bitmap is dropped.
	 */
	public void setOnThumnailListener(onThumnailListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {

	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		URL url;
		
		try {
			url = new URL(this.mImageUrl);
			bm = Util.getIconImage(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result, from a bad URL or a failed fetch, produces no callback at all.
		if (result != null) {
			try {
				this.mListener.onThumbnailFinish(result);
			} catch (Exception e) { }
		}
	}
	
}
