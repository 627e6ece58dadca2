/*
 * Checks two helpers. Util.makeFile uses the internal files folder when getExternalFilesDir
 * returns null. Logger.errorBox draws a box in the TRANSLATE log, sized to fit the title when the
 * title is longer than the messages.
 */
package com.alvolor.threeway.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void speechFileGoesToTheAppFolderWithoutExternalStorage() throws Exception {
		// Overriding only getExternalFilesDir mimics a device without external storage while
		// keeping the real internal folder.
		Context noExternalStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		File file = Util.makeFile(noExternalStorage, "TTS_1");
		assertTrue(file.exists());
		assertEquals(noExternalStorage.getFilesDir(), file.getParentFile());
	}

	@Test
	public void errorBoxTakesATitleLongerThanItsMessages() {
		Logger.errorBox("A long title", new String[] {"short"});
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("TRANSLATE");
		// The title "A long title" has 12 characters; with "-[" and "]-" the inner width is 16.
		// The message line therefore pads "short" with 10 spaces, and the bottom border has 16
		// dashes.
		assertEquals("+-[A long title]-+", lines.get(0).msg);
		assertEquals("| short          |", lines.get(1).msg);
		assertEquals("+----------------+", lines.get(2).msg);
	}
}
