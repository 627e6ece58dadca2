// Stand-in for the ad SDK's overlay menu (close, replay, sound buttons): not the real SDK; an empty view that
// draws nothing and ignores the image paths it is given.
package com.mocoplex.adlib.dravibex.view;

import android.content.Context;
import android.view.SurfaceView;

public class ViewDravibexMenu extends SurfaceView {
	public ViewDravibexMenu(Context context, DravibexMenuListener listener) {
		super(context);
	}

	public void setClosePath(String path) {
	}

	public void setReplayPath(String path) {
	}

	public void setSoundPath(String path) {
	}

	public void setTopOffset(float top) {
	}

	public void refresh() {
	}
}
