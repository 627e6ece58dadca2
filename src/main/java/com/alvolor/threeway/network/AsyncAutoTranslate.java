/*
 * Runs a translation-and-speech chain across three panels keyed "1", "2" and "3" in a shared map.
 * execute translates the start panel into the panel picked by getNextID, then shows, stores and
 * plays the result. When that playback ends, it translates the same source into the panel picked
 * by getOtherID, but only if that panel has a locale and is enabled. CommonData.sIsPlaying is set
 * true when the chain starts and set false when the second playback ends or fails, or when that
 * second panel is skipped. One TransDB, opened in the constructor, is shared by every callback.
 */
package com.alvolor.threeway.network;

import android.content.Context;
import android.text.TextUtils;

import com.alvolor.threeway.CommonData;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.db.TransDB;
import com.alvolor.threeway.utils.TTSPlayer;

import java.util.HashMap;

public class AsyncAutoTranslate {
	private Context mContext;
	private HashMap<String, TransData> mViewTags;
	private TransDB database;
	
	public AsyncAutoTranslate(Context context, HashMap<String, TransData> viewTags) {
		mContext = context;
		mViewTags = viewTags;
		
		// The database is opened here and never closed in this class, so it stays open for the
		// life of the instance.
		database = new TransDB(mContext);
		this.database.open();
	}
	
	public void execute(TransData transData) {
		requestAutoTranslate(transData);
	}
	
	private void requestAutoTranslate(final TransData startData) {
		final String startId = startData.getId(); 
		final TransData fromData = startData;
		// Example targets from getNextID: start "1" goes to "2", "2" goes to "1", and "3" goes to
		// "1".
		final TransData toData = mViewTags.get(getNextID(startId));
		
		AsyncTranslateTextToSpeech request = new AsyncTranslateTextToSpeech(mContext, true, 
				new AsyncRequest.CallBack() {
					public void onResult(TransData transData) {
						transData.getEditResult().setText(transData.getMessage());
						database.insertToHistory(transData);
						
						TTSPlayer player = new TTSPlayer(new TTSPlayer.CallBack() {
							public void playDone() {
								// getOtherID gives the second target for the same start. Starting
								// from "1", the chain therefore translates 1→2 and then 1→3.
								TransData nextData = mViewTags.get(getOtherID(startId));
								if (!TextUtils.isEmpty(nextData.getLocale()) && nextData.isEnabled()) {
									// fromData is the original source, not the first translation,
									// so both targets are translated from the same text.
									requestAutoTranslateNext(fromData, nextData);
								} else {
									CommonData.sIsPlaying = false;
								}
							}
						});
						try {
							player.play(transData.getSpeechPath());
						} catch (Exception e) {
							// Speech that cannot be played counts as played, so the chain goes on.
							player.onCompletion(null);
						}
					}
				});
		// If the first target has no locale or is disabled, nothing runs and sIsPlaying keeps its
		// previous value.
		if (!TextUtils.isEmpty(toData.getLocale()) && toData.isEnabled()) {
			CommonData.sIsPlaying = true;
			// The source is stored here, and each result is stored in onResult, because
			// isAuto=true makes the task skip its own history writes.
			database.insertFromHistory(fromData);
			request.execute(fromData, toData);
		}
	}
	
	private void requestAutoTranslateNext(TransData fromData, TransData nextData) {
		AsyncTranslateTextToSpeech request = new AsyncTranslateTextToSpeech(mContext, true,
				new AsyncRequest.CallBack() {
					public void onResult(TransData transData) {
						transData.getEditResult().setText(transData.getMessage());
						database.insertToHistory(transData);
						
						TTSPlayer player = new TTSPlayer(new TTSPlayer.CallBack() {
							public void playDone() {
								CommonData.sIsPlaying = false;
							}
						});
						try {
							player.play(transData.getSpeechPath());
						} catch (Exception e) {
							CommonData.sIsPlaying = false;
						}
					}
				});
		request.execute(fromData, nextData);
	}
	
	/**
	 * Any ID other than "1", "2" or "3" falls back to "1".
	 */
	private String getNextID(String id) {
		String nextId = "1";
		if (id.equalsIgnoreCase("1")) {
			nextId = "2";
		} else if (id.equalsIgnoreCase("2")) {
			nextId = "1";
		} else if (id.equalsIgnoreCase("3")) {
			nextId = "1";
		}
		return nextId;
	}
	
	private String getOtherID(String id) {
		String otherId = "1";
		if (id.equalsIgnoreCase("1")) {
			otherId = "3";
		} else if (id.equalsIgnoreCase("2")) {
			otherId = "3";
		} else if (id.equalsIgnoreCase("3")) {
			otherId = "2";
		}
		return otherId;
	}
}
