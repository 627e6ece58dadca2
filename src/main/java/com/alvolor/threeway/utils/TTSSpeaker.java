/*
 * Speaks a queue of TransData items through one shared Android TextToSpeech engine, one utterance
 * at a time. addSpeech and repeatTTS append to mPlayList and speak its head only when the engine
 * is idle. speakTTS switches the engine to the item's language and speaks it, tagged with the
 * item's id. When the engine reports an utterance done, the listener removes the head and speaks
 * the next item, so the queue advances itself. stop() shuts the engine down and drops it, and the
 * next enqueue builds a fresh engine.
 */
package com.alvolor.threeway.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.alvolor.threeway.R;
import com.alvolor.threeway.data.TransData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class TTSSpeaker {

    /**
     * Only the first getInstance call's Context is stored, and it is the one later used for toasts
     * and for rebuilding the engine.
     */
    private static TTSSpeaker instance;
    /**
     * This is static and shared. stop() shuts it down and drops it, so a later call makes a new one.
     */
    private static TextToSpeech mTTS;
    /**
     * Pending items in speaking order, with index 0 the item being spoken. It is created on the
     * first enqueue and changed only while holding this object's monitor.
     */
    private ArrayList<TransData> mPlayList;
    private Context mContext;

    private TTSSpeaker() {

    }

    private TTSSpeaker(Context context) {
        this.mContext = context;
        if (mTTS == null) {
            initTextToSpeach(context);
        }
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two racing first callers from each building a speaker.
     */
    public static TTSSpeaker getInstance(Context context) {
        if (instance == null) {
            synchronized (TTSSpeaker.class) {
                if (instance == null) {
                    instance = new TTSSpeaker(context);
                }
            }
        }
        return instance;
    }

    private void initTextToSpeach(Context context) {
        // The engine binds asynchronously, and onInit runs later with the status, so the
        // completion listener is attached only after a successful bind.
        mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //언어 설정
                    int result = mTTS.setLanguage(Locale.US);
                    Log.e("LOG", "result = " + result);
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        //언어 데이터가 없거나 지원 하지 않음.
                    } else {
                        //변환 가능
                    }
                    // Each item sets its own language in speakTTS, so the queue needs the listener
                    // either way.
                    setCompleteListener();
                }
            }
        });
    }

    private void setCompleteListener() {
        // UTTERANCE COMPLETE LISTENER
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Log.e("LOG", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    Log.e("LOG", "onUtteranceCompleted");
                    synchronized (TTSSpeaker.this) {
                        if (mPlayList != null && !mPlayList.isEmpty() && mPlayList.size() > 0) {
                            // Dropping the finished head and speaking the new head is the only
                            // thing that moves playback past the first item.
                            mPlayList.remove(0);
                            if (!mPlayList.isEmpty()) {
                                speakTTS(mPlayList.get(0));
                            }
                        }
                    }
                }
            });
        } else {
            Log.e("LOG", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.e("LOG", "UtteranceProgressListener onStart");
                }

                @Override
                @Deprecated
                public void onError(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    Log.e("LOG", "UtteranceProgressListener onDone");
                    // The queue is also changed on the caller's thread, so both hold this lock.
                    synchronized (TTSSpeaker.this) {
                        if (mPlayList != null && !mPlayList.isEmpty() && mPlayList.size() > 0) {
                            mPlayList.remove(0); //첫번째 번호 삭제
                            if (!mPlayList.isEmpty()) { //다음 번호가 있으면 읽기
                                speakTTS(mPlayList.get(0));
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Appends every value of dataMap in the map's iteration order, which a HashMap does not fix,
     * then starts playback if the engine is idle. While it is speaking, the new items wait for the
     * completion listener. A null or empty map is ignored.
     */
    public synchronized void repeatTTS(HashMap<String, TransData> dataMap) {
        Log.e("LOG", "repeatTTS");
        Log.e("LOG", "dataMap SIZE = " + (dataMap != null ? dataMap.size() : 0));
        if (dataMap == null || dataMap.size() == 0 || dataMap.isEmpty()) {
            return;
        }
        if (mTTS == null) {
            initTextToSpeach(mContext);
        }
        if (mPlayList == null) {
            mPlayList = new ArrayList<>();
        }

        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            mPlayList.add(dataMap.get(key));
        }
        // The head is started only when idle, because speakTTS uses QUEUE_FLUSH and would cut off
        // the utterance in progress.
        if (!mTTS.isSpeaking()) {
            speakTTS(mPlayList.get(0));
        }
    }

    /**
     * Like repeatTTS, makes a new engine after stop().
     */
    public synchronized void addSpeech(TransData transData) {
        if (mTTS == null) {
            initTextToSpeach(mContext);
        }
        if (mPlayList == null) {
            mPlayList = new ArrayList<>();
        }
        mPlayList.add(transData);
        if (!mTTS.isSpeaking()) {
            speakTTS(mPlayList.get(0));
        }
    }

    /**
     * The language is switched per item from transData.getLocale(). An item in an unsupported
     * language shows a toast and is dropped from the head, and the next one is spoken.
     */
    @SuppressWarnings("deprecation")
    private void speakTTS(TransData transData) {

        Log.e("LOG", "speakTTS");

        if (mTTS == null) {
            Log.e("LOG", "mTTS is null");
        } else {
            if (mTTS == null) {
                initTextToSpeach(mContext);
            }

            Log.e("LOG", "LANG_AVAILABLE = 0");
            Log.e("LOG", "LANG_COUNTRY_AVAILABLE = 1");
            Log.e("LOG", "LANG_COUNTRY_VAR_AVAILABLE = 2");
            Log.e("LOG", "LANG_MISSING_DATA = -1");
            Log.e("LOG", "LANG_NOT_SUPPORTED = -2");
            Log.e("LOG", "getISO3Country = " + new Locale(transData.getLocale()).getISO3Country());
            Log.e("LOG", "getISO3Language = " + new Locale(transData.getLocale()).getISO3Language());
            // new Locale(code) takes the whole string as the language, so "ko" selects Korean with
            // no country.
            int result = mTTS.setLanguage(new Locale(transData.getLocale()));
            Log.e("LOG", "result = " + result);
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                //언어 데이터가 없거나 지원 하지 않음.
                Log.e("LOG", "11111111111111111111111111111111111111");
                Util.showToast(mContext, mContext.getString(R.string.lang_not_supported));
                // An item that is never spoken gets no completion callback, so it is removed here.
                // The recursion skips a run of unsupported items until one is spoken or the list
                // is empty.
                mPlayList.remove(0);
                if (!mPlayList.isEmpty()) {
                    speakTTS(mPlayList.get(0));
                }
            } else {
                //변환 가능
                Log.e("LOG", "22222222222222222222222222222222");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops whatever the engine still holds, so the order lives in
                    // mPlayList rather than in the engine. The id is passed because progress
                    // callbacks come only for utterances that carry one.
                    mTTS.speak(transData.getMessage(), TextToSpeech.QUEUE_FLUSH, null, transData.getId());
                } else {
                    // Before Lollipop, speak takes the utterance id through this params map.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, transData.getId());
                    mTTS.speak(transData.getMessage(), TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Returns false after stop() has dropped the engine.
     */
    public boolean isSpeaking() {
        return mTTS != null ? mTTS.isSpeaking() : false;
    }

    /**
     * Nulling the static field makes the next addSpeech or repeatTTS create a new engine.
     * mPlayList is left as it is.
     */
    public void stop() {
        if(mTTS != null){
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }
    }

}
