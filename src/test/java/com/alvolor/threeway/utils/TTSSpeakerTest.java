/*
 * Checks that the TTSSpeaker singleton speaks queued TransData messages one at a time against
 * Robolectric's TextToSpeech shadow. The first item is spoken at once, and the rest are spoken
 * only after the main looper runs the completion handling. An item whose locale has no registered
 * availability raises a toast and is skipped. After stop(), a later addSpeech speaks on a newly
 * created engine.
 */
package com.alvolor.threeway.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.alvolor.threeway.R;
import com.alvolor.threeway.data.TransData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TTSSpeakerTest {

	/**
	 * Builds one queue item: the id goes to the constructor, then the locale and message are set
	 * on it.
	 */
	private TransData data(String id, String locale, String message) {
		TransData data = new TransData(id);
		data.setLocale(locale);
		data.setMessage(message);
		return data;
	}

	@Test
	public void queueAdvancesOnCompletionSkipsAnUnsupportedLanguageAndSpeaksAgainAfterStop() {
		// Only the locales registered here count as available, so the later "fr" item is refused.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(new Locale("ko"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
		TTSSpeaker speaker = TTSSpeaker.getInstance(RuntimeEnvironment.getApplication());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Reports a successful init to the speaker's listener before anything is queued; the
		// engine is the last one the shadow saw created.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		HashMap<String, TransData> panels = new HashMap<String, TransData>();
		panels.put("1", data("1", "ko", "annyeong"));
		panels.put("2", data("2", "en", "hello"));
		panels.put("3", data("3", "ko", "bangawo"));
		// The expected order (annyeong, hello, bangawo) follows HashMap iteration: the keys "1",
		// "2" and "3" hash to 49, 50 and 51, which fall in buckets 1, 2 and 3.
		speaker.repeatTTS(panels);
		// Only the head of the queue is spoken synchronously.
		assertEquals(Arrays.asList("annyeong"), tts.getSpokenTextList());
		// Running the main looper delivers the posted completions, and each completion advances
		// the queue by one item.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("annyeong", "hello", "bangawo"), tts.getSpokenTextList());

		// An unsupported language is not spoken: a toast, and the next item is spoken.
		speaker.addSpeech(data("2", "fr", "blah"));
		speaker.addSpeech(data("1", "en", "later"));
		shadowOf(Looper.getMainLooper()).idle();
		// The skipped item shows the lang_not_supported string as a toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lang_not_supported), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("annyeong", "hello", "bangawo", "later"), tts.getSpokenTextList());

		// After stop a new engine speaks.
		speaker.stop();
		// No onInit is fired on this engine, yet "again" is spoken on it.
		speaker.addSpeech(data("1", "en", "again"));
		ShadowTextToSpeech next = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Compares the shadows, which proves that stop() dropped the old engine.
		assertNotSame(tts, next);
		assertEquals(Arrays.asList("again"), next.getSpokenTextList());
	}
}
