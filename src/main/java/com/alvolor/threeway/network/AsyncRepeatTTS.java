/*
 * Replays speech for the three panels "1", "2" and "3" from the shared map, always in that order
 * and without translating. Each step fetches audio through AsyncTextToSpeech and plays it, and the
 * player's done callback starts the next step. A panel that is skipped, or whose playback throws,
 * passes control straight on. CommonData.sIsPlaying is set true by execute, and each branch of the
 * third step sets it false.
 */
package com.alvolor.threeway.network;

import android.content.Context;
import android.text.TextUtils;

import com.alvolor.threeway.CommonData;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.utils.TTSPlayer;

import java.util.HashMap;

public class AsyncRepeatTTS {
	private Context mContext;
	private HashMap<String, TransData> mViewTags;
	
	public AsyncRepeatTTS(Context context, HashMap<String, TransData> viewTags) {
		mContext = context;
		mViewTags = viewTags;
	}
	
	public void execute() {
		// The flag is raised before the first request, so it covers the whole three-step sequence.
		CommonData.sIsPlaying = true;
		requestRepeatTTS();
	}
	
	private void requestRepeatTTS() {
		TransData transData = mViewTags.get("1");
		AsyncTextToSpeech request = new AsyncTextToSpeech(mContext, 
				new AsyncRequest.CallBack() {
					public void onResult(TransData transData) {
						TTSPlayer player = new TTSPlayer(new TTSPlayer.CallBack() {
							public void playDone() {
								requestNextRepeatTTS();
							}
						});
						try {
							player.play(transData.getSpeechPath());
						} catch (Exception e) {
							// A panel that cannot be played is skipped.
							requestNextRepeatTTS();
						}
					}
				});
		// Panel "1" needs only text and the enabled flag. Panels "2" and "3" also need a locale.
		if (!TextUtils.isEmpty(transData.getMessage()) && transData.isEnabled()) {
			request.executeTTS(transData);
		} else {
			requestNextRepeatTTS();
		}
	}
	
	private void requestNextRepeatTTS() {
		TransData transData = mViewTags.get("2");
		AsyncTextToSpeech request = new AsyncTextToSpeech(mContext, 
				new AsyncRequest.CallBack() {
					// The parameter shadows the local transData, so playback uses the speech
					// result returned by the request, not the map entry.
					public void onResult(TransData transData) {
						TTSPlayer player = new TTSPlayer(new TTSPlayer.CallBack() {
							public void playDone() {
								requestOtherRepeatTTS();
							}
						});
						try {
							player.play(transData.getSpeechPath());
						} catch (Exception e) {
							requestOtherRepeatTTS();
						}
					}
				});
		if (!TextUtils.isEmpty(transData.getMessage()) && !TextUtils.isEmpty(transData.getLocale()) && transData.isEnabled()) {
			request.executeTTS(transData);
		} else {
			requestOtherRepeatTTS();
		}
	}
	
	private void requestOtherRepeatTTS() {
		TransData transData = mViewTags.get("3");
		AsyncTextToSpeech request = new AsyncTextToSpeech(mContext, 
				new AsyncRequest.CallBack() {
					public void onResult(TransData transData) {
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
		// This is the last step: playback done, a playback exception and a skipped panel all clear
		// the flag, which ends the sequence.
		if (!TextUtils.isEmpty(transData.getMessage()) && !TextUtils.isEmpty(transData.getLocale()) && transData.isEnabled()) {
			request.executeTTS(transData);
		} else {
			CommonData.sIsPlaying = false;
		}
	}
}
