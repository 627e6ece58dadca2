// Stand-in for the ad SDK's engine notification callback: not the real SDK.
package com.mocoplex.adlib.adrra.trid;

public interface OnNotifyListener {
	int onNotify(String key, String value);
}
