/*
 * Plain holder of row child views; subclasses fill only the fields their layout has, and the rest
 * stay null.
 */
package com.alvolor.threeway.base;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
    public ImageView icon, mImage;
    public TextView title, message, subTitle, mName, timeline, time;
    public CheckBox mCheck;
    public LinearLayout layout;
}
