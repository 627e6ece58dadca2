/*
 * Shows a seek bar tied to the music stream volume near the top of the screen and hides itself
 * after a period without changes. The constructor fills the bar from AudioManager. Each change to
 * the bar, whether from touch or from the volume keys through volumeControl, writes the stream
 * volume and calls reschedule on the SchduleTimer. The timer is created with this dialog as its
 * callback and DISMISS_DELAY; its callback, onSchduler, dismisses the dialog if it is still
 * showing.
 */
package com.alvolor.threeway.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.alvolor.threeway.R;
import com.alvolor.threeway.utils.Logger;
import com.alvolor.threeway.widget.SchduleTimer;

public class VolumeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnKeyListener, SchduleTimer.CallBack{

    private final long DISMISS_DELAY = 1000;
    private AudioManager mAudioManager;
    private SeekBar mVolumeSeekBar;
    private SchduleTimer mSchduler;

    public VolumeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // mAudioManager has to be set before setContentView, because the override reads the
        // volumes from it. mSchduler is created afterwards, which works because setContentView
        // sets the progress before attaching the listener, so no onProgressChanged call reaches
        // the timer while it is still null.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.volume_dialog);
        setOnKeyListener(this);
        mSchduler = new SchduleTimer(this, DISMISS_DELAY);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mVolumeSeekBar.setMax(maxVolume);
        mVolumeSeekBar.setProgress(currentVolume);
        mVolumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void show() {
        // Gravity and margin are set before super.show(). A verticalMargin of 0.1f places the
        // window a tenth of the container height down from the top.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.verticalMargin = 0.1f;
        super.show();
        mSchduler.reschedule();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down events act. Key-up events and every other key still return true, so back
        // and other keys are consumed and do not close the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean volumeUp = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    volumeUp = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    volumeUp = false;
                    break;
                default:
                    return true;
            }
            volumeControl(volumeUp);
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("STREAM_MUSIC_VOLUME : " + progress);
        // fromUser is ignored, so setProgress calls from volumeControl also set the volume, play
        // the feedback sound and restart the dismiss timer.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
        mSchduler.reschedule();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSchduler() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Reads the live stream volume rather than the bar, then keeps the step within 0 to max.
     * Example with volume 3 and max 15: up gives 4 and down gives 2, while up at 15 stays at 15.
     * The new value goes through setProgress, so onProgressChanged applies it.
     */
    private void volumeControl(boolean volumeUp) {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volumeUp) {
            if (currentVolume != maxVolume) {
                currentVolume = currentVolume + 1;
            }
            mVolumeSeekBar.setProgress(currentVolume);
        } else {
            if (currentVolume != 0) {
                currentVolume = currentVolume - 1;
            }
            mVolumeSeekBar.setProgress(currentVolume);
        }
    }

}
