// Stand-in for the ad SDK's trigger callback: not the real SDK.
package com.mocoplex.adlib.dravibex.view;

public interface ViewOnDravibexListener {
	void onTrigger(int category, String command);
}
