// Stand-in for the ad SDK's menu callback: not the real SDK (button 0 close, 1 replay, 2 sound).
package com.mocoplex.adlib.dravibex.view;

public interface DravibexMenuListener {
	void onMenuClick(int button);
}
