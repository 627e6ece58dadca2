/*
 * Plays one audio file at a time through a single Android MediaPlayer and reports the end of
 * playback to an optional CallBack. play() rebuilds the player if release() dropped it, does
 * nothing while audio is playing, and otherwise loads, prepares and starts the file synchronously.
 * onCompletion then forwards to callback.playDone().
 */
package com.alvolor.threeway.utils;

import android.media.MediaPlayer;

public class TTSPlayer implements MediaPlayer.OnCompletionListener {

    private MediaPlayer mMediaPlayer = null;
    private CallBack callback;

    public interface CallBack {
        public void playDone();
    }

    public TTSPlayer() {
        mMediaPlayer = new MediaPlayer();
        callback = null;
    }

    public TTSPlayer(CallBack callback) {
        mMediaPlayer = new MediaPlayer();
        this.callback = callback;
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(String file) throws Exception {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        if (!isPlaying()) {
            mMediaPlayer.setOnCompletionListener(this);
            // reset returns a reused player to the idle state, which setDataSource requires.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(file);
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.playDone();
        }

    }


}
