/*
 * Receives the referrer broadcast, passes the same intent to any receiver named in this receiver's
 * manifest metadata, and then stores the referrer through RefData.
 */
package com.lanrero.logger.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrero.logger.analytics.data.RefData;
import com.lanrero.logger.analytics.util.Logger;
import com.lanrero.logger.analytics.util.Util;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("ReferrerReceiver : " + intent.getAction());
            // forwardReceiver catches its own exceptions, so a failed forward still lets
            // RefData.setData run.
            Util.forwardReceiver(context, intent, ReferrerReceiver.class);
            RefData.setData(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
