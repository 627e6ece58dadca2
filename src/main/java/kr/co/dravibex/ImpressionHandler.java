/*
 * Unlocks a DravibexLoader's view reports by setting its sendReady flag when a message with what
 * equal to 2 arrives.
 */
package kr.co.dravibex;

import android.os.Handler;
import android.os.Message;

final class ImpressionHandler extends Handler {
    private final DravibexLoader loader;

    ImpressionHandler(DravibexLoader loader) {
      this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
    	if(msg.what == 2) {
    		loader.sendReady = true;
    	}

    };
  }
