// Stand-in for the ad SDK's 3D engine loader: not the real SDK. It "installs" the engine as an empty file in
// the app's files dir, reports that path and state 1 (loaded, 2 if the file cannot be made), and when ready
// posts message 0 (load the contents) to the handler it was given.
package com.mocoplex.adlib.adrra.trid;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class TriDLoader {
	private final Handler handler;
	private final File engine;
	private int state = 0;

	public TriDLoader(Context context, Handler handler, String version, String path, Handler stateHandler, boolean enabled) {
		this.handler = handler;
		this.engine = new File(context.getFilesDir(), new File(path).getName());
	}

	public boolean ready() {
		try {
			state = engine.exists() || engine.createNewFile() ? 1 : 2;
		} catch (IOException e) {
			state = 2;
		}
		if (state == 1) {
			handler.sendEmptyMessage(0);
		}
		return state == 1;
	}

	public int getState() {
		return state;
	}

	public String getEnginePath() {
		return engine.getPath();
	}

	public boolean isLocalEngine() {
		return false;
	}
}
