/*
 * Provides string helpers that treat null and "" alike, and receiver forwarding. forwardReceiver
 * reads the "forward:Analytics" meta-data of the given receiver, creates the named class by
 * reflection with its no-argument constructor, and calls its onReceive with the same context and
 * intent.
 */
package com.lanrero.logger.analytics.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class Util {

	public static String first(String str) {
		// Returns the first character, or "" for null or empty input.
		return !TextUtils.isEmpty(str) ? str.substring(0, 1) : "";
	}

	public static String NVL(String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}

	public static String NVL(String str, String defValue) {
		return !TextUtils.isEmpty(str) ? str : defValue;
	}

	public static void forwardReceiver(Context context, Intent intent, Class<?> cls){
		PackageManager pm = context.getPackageManager();
		ComponentName receiverNm = new ComponentName(context, cls);
		try {

			Bundle bundle = pm.getReceiverInfo(receiverNm, PackageManager.GET_META_DATA).metaData;
			// If the receiver declares no meta-data, bundle is null. The resulting exception is
			// caught below, so the forward is simply skipped.
			if(bundle.containsKey("forward:Analytics")) {
				String forwardNm = bundle.getString("forward:Analytics");
				((BroadcastReceiver)Class.forName(forwardNm).newInstance()).onReceive(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
