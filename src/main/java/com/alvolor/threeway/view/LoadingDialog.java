/*
 * Shows a dialog with no title and a transparent background, holding a spinning progress view and
 * a message taken from a string resource. It consumes every key press, so keys cannot close it.
 */
package com.alvolor.threeway.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.alvolor.threeway.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnKeyListener {

    private int messageResId;

    /**
     * messageResId is stored before setContentView because the overridden setContentView reads it.
     * requestWindowFeature has to come before any content is set.
     */
    public LoadingDialog(Context context, int messageResId) {
        super(context);
        this.messageResId = messageResId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnKeyListener(this);
        setContentView(R.layout.progress_dialog);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // One full turn about the view's center every 1000 ms, at constant speed and repeating
        // forever.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        // Any layout passed here needs views with the ids progress and progressText; if either is
        // missing, findViewById returns null.
        View progress = findViewById(R.id.progress);
        progress.startAnimation(anim);
        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setText(messageResId);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, so the dialog closes only through
        // code.
        return true;
    }
}
