/*
 * Drives MainActivity through Robolectric against a local TranslatorServer that records each
 * request with its path and query. AsyncTask work is held on a PausedExecutorService and run by
 * settle(), which also advances the main looper. ShadowMediaPlayer hooks collect every player and
 * give each speech file a 2000 ms length unless playbackFails is set. The type() helper goes
 * through a real TextInputActivity round trip. The tests check panel text, the server's request
 * log and the rows TransDB stores, and setUp resets static state before any activity is built.
 */
package com.alvolor.threeway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.alvolor.threeway.CommonData;
import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.data.LocaleData;
import com.alvolor.threeway.db.TransDB;
import com.alvolor.threeway.stub.TranslatorServer;
import com.alvolor.threeway.view.VolumeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A fresh server is created for each test and stopped in tearDown, so its request list holds
	 * only this test's calls.
	 */
	private TranslatorServer server;
	/**
	 * Work queued by AsyncTask stays here until runAll, which lets a test stop between a request
	 * and its answer.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/** Data sources of the media players, in the order they were created. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/** When set, no speech file can be played. */
	private boolean playbackFails;

	@Before
	public void setUp() throws Exception {
		server = new TranslatorServer(0);
		server.pointSettings();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// MediaInfo(2000, 0) makes every source 2000 ms long with no preparation delay. When
		// playbackFails is set, the provider returns null instead, so no media info exists for any
		// source.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return playbackFails ? null : new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// Shadows are kept in creation order, so players.get(1) belongs to the second player made.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// This static flag survives between tests run in the same JVM, so it is cleared here.
		CommonData.sIsPlaying = false;
		MTTPreference.init(RuntimeEnvironment.getApplication());
		// With FIRST_APP true the activity does not open the tutorial. The first-start test sets
		// it to false to see the tutorial.
		MTTPreference.getInstance().setBoolean("FIRST_APP", true);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private MainActivity start() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs queued background work and the main looper (3 s at a time) until nothing is left. */
	private void settle() {
		// A finished task posts its result to the main looper, which may queue the next task, for
		// example a translation, then its speech, then the next panel. The loop therefore repeats
		// until nothing is queued. Each 3 s step is longer than the 2000 ms clip, so a started
		// playback completes within one round.
		do {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		} while (executor.hasQueuedTasks());
	}

	/** Taps a panel's text, edits it in TextInputActivity, presses OK and hands the result back. */
	private Intent type(MainActivity main, int textBoxId, String text) {
		main.findViewById(textBoxId).performClick();
		// Takes the request that the panel click started; a later call would return the next one.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request).setup().get();
		// With null, the text TextInputActivity received in the request stays as it is, which is
		// how a test presses OK on unchanged text.
		if (text != null) {
			((EditText) input.findViewById(R.id.editText)).setText(text);
		}
		input.findViewById(R.id.button_ok).performClick();
		assertTrue(input.isFinishing());
		Intent result = shadowOf(input).getResultIntent();
		// Delivers the input screen's result to MainActivity's onActivityResult, as the system
		// would after that screen finishes.
		shadowOf(main).receiveResult(request, shadowOf(input).getResultCode(), result);
		settle();
		return result;
	}

	private String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private List<String> requests(String path, String param) {
		List<String> values = new ArrayList<String>();
		for (TranslatorServer.Request r : server.requests) {
			// Values come in arrival order, and a request without the parameter adds null.
			if (r.path.equals(path)) values.add(r.query.get(param));
		}
		return values;
	}

	private List<String> column(MainActivity main, String name) {
		// A second TransDB on the same database reads what the activity wrote, returning the named
		// column in selectAll order.
		TransDB db = new TransDB(main);
		db.open();
		Cursor c = db.selectAll();
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) values.add(c.getString(c.getColumnIndex(name)));
		c.close();
		return values;
	}

	@Test
	public void typingWithAutoOffTranslatesIntoTheOtherPanels() {
		// Without this the third panel has no language; panels 1 and 2 start here as Korean and
		// English.
		MTTPreference.getInstance().setString("LOCALE_3", "ja_JP");
		MainActivity main = start();

		Intent result = type(main, R.id.textBox1, "Hello there. How are you?");
		assertEquals("1", result.getStringExtra(TextInputActivity.INPUT_TRANS_ID));
		assertTrue(result.getBooleanExtra(TextInputActivity.INPUT_CHANGE_MESSAGE, false));
		assertEquals("Hello there. How are you?", text(main, R.id.textBox1));
		// Both sentences of the answer are joined.
		assertEquals("en:Hello there. en:How are you?", text(main, R.id.textBox2));
		assertEquals("ja:Hello there. ja:How are you?", text(main, R.id.textBox3));
		// Both requests carry sl=ko, since the typed panel is the source for each target, one
		// request per target.
		assertEquals(Arrays.asList("ko", "ko"), requests("/translate_a/single", "sl"));
		// Manual mode stores one pair per target: first a D row with no trans id, then source 1
		// and result 2 under trans id 1, then source 1 and result 3 under trans id 2.
		assertEquals(Arrays.asList("D", "1", "2", "1", "3"), column(main, TransDB.VIEW_ID));
		assertEquals(Arrays.asList(null, "1", "1", "2", "2"), column(main, TransDB.TRANS_ID));

		// The same text, OK again: reported unchanged, nothing is requested.
		result = type(main, R.id.textBox1, null);
		assertEquals("Hello there. How are you?", result.getStringExtra(TextInputActivity.INPUT_TRANS_MESSAGE));
		assertFalse(result.getBooleanExtra(TextInputActivity.INPUT_CHANGE_MESSAGE, true));
		// Still 2 requests, because unchanged text sends nothing.
		assertEquals(2, server.requests.size());

		// An error status from the translator leaves the other panels as they were.
		type(main, R.id.textBox1, "");
		// Empty text still sends one request per target panel, raising the count from 2 to 4, but
		// the error answers change no panel.
		assertEquals(4, server.requests.size());
		assertEquals("en:Hello there. en:How are you?", text(main, R.id.textBox2));

		// An edit of letter case alone is a change.
		result = type(main, R.id.textBox2, "en:hello there. en:how are you?");
		assertTrue(result.getBooleanExtra(TextInputActivity.INPUT_CHANGE_MESSAGE, false));

		// Cancel closes the text input.
		main.findViewById(R.id.textBox1).performClick();
		TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		input.findViewById(R.id.button_cancel).performClick();
		assertTrue(input.isFinishing());
	}

	@Test
	public void autoTranslatesAndPlaysBothInOrder() {
		MTTPreference.getInstance().setString("LOCALE_3", "ja_JP");
		MainActivity main = start();
		// The Auto button toggles the AUTO preference and stores it.
		main.findViewById(R.id.buttonAuto).performClick();
		assertTrue(MTTPreference.getInstance().getBoolean("AUTO", false));

		type(main, R.id.textBox2, "Hi");
		assertEquals("ko:Hi", text(main, R.id.textBox1));
		assertEquals("ja:Hi", text(main, R.id.textBox3));
		List<String> order = new ArrayList<String>();
		for (TranslatorServer.Request r : server.requests) order.add(r.path + " " + r.query.get("tl"));
		// In auto mode each target is translated and then spoken before the next target starts.
		assertEquals(Arrays.asList("/translate_a/single ko", "/translate_tts ko", "/translate_a/single ja", "/translate_tts ja"), order);
		assertEquals(2, players.size());
		// With 2000 ms clips and 3 s settle steps, the second player has completed once settle
		// returns.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(1).getState());
		assertFalse(CommonData.sIsPlaying);
		// History is written once: the source and the two results.
		assertEquals(Arrays.asList("D", "2", "1", "3"), column(main, TransDB.VIEW_ID));
	}

	@Test
	public void repeatPlaysPanelsWithTextAndSkipsThePanelWithoutLanguage() {
		MainActivity main = start();
		type(main, R.id.textBox1, "Hi");
		assertEquals("en:Hi", text(main, R.id.textBox2));
		// No LOCALE_3 is set here, so panel 3 gets no translation and only the en request is made.
		assertEquals("", text(main, R.id.textBox3));
		assertEquals(Arrays.asList("en"), requests("/translate_a/single", "tl"));

		main.findViewById(R.id.button_repeat).performClick();
		settle();
		// Repeat speaks the source panel and then the translated panel. Panel 3 has no language
		// and is skipped.
		assertEquals(Arrays.asList("ko", "en"), requests("/translate_tts", "tl"));
		assertEquals(Arrays.asList("Hi", "en:Hi"), requests("/translate_tts", "q"));
		assertFalse(CommonData.sIsPlaying);

		main.findViewById(R.id.button_clear).performClick();
		assertEquals("", text(main, R.id.textBox1) + text(main, R.id.textBox2));
		main.findViewById(R.id.button_repeat).performClick();
		settle();
		// After clear, repeat asks for no speech, so the count stays at the earlier 2.
		assertEquals(2, requests("/translate_tts", "tl").size());
		assertFalse(CommonData.sIsPlaying);
	}

	@Test
	public void speechThatCannotBePlayedStillEndsAutoAndRepeat() {
		MTTPreference.getInstance().setString("LOCALE_3", "ja_JP");
		MainActivity main = start();
		// Set after start(), so only the speech playback that follows meets the missing media
		// info.
		playbackFails = true;
		main.findViewById(R.id.buttonAuto).performClick();
		type(main, R.id.textBox2, "Hi");
		assertEquals("ja:Hi", text(main, R.id.textBox3));
		assertFalse(CommonData.sIsPlaying);

		main.findViewById(R.id.button_repeat).performClick();
		settle();
		// The first two come from auto mode with panel 2 as the source (ko, ja). The last three
		// come from repeat over panels 1 to 3. Every speech request is still made although none
		// can be played.
		assertEquals(Arrays.asList("ko", "ja", "ko", "en", "ja"), requests("/translate_tts", "tl"));
		assertFalse(CommonData.sIsPlaying);
	}

	@Test
	public void speakerPlaysItsPanelAndABusyPlayerRefusesNewRequests() throws Exception {
		MainActivity main = start();
		type(main, R.id.textBox1, "Good night");
		main.findViewById(R.id.countryRow2).findViewById(R.id.buttonSpeech).performClick();
		// A single runAll and an idle without advancing time leave the 2000 ms clip playing, so
		// sIsPlaying is still true.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		File file = new File(main.getExternalFilesDir(null), "TTS_2");
		// The saved speech file starts with a RIFF header.
		assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(0).getDataSource());
		assertTrue(CommonData.sIsPlaying);

		main.findViewById(R.id.button_repeat).performClick();
		// While a clip plays, repeat only shows the busy dialog.
		assertEquals(main.getString(R.string.dialog_message_busy),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		settle();
		assertFalse(CommonData.sIsPlaying);
		// The refused repeat added no speech request, so only panel 2's text was ever spoken.
		assertEquals(Arrays.asList("en:Good night"), requests("/translate_tts", "q"));
	}

	@Test
	public void languagePickerSetsThePanel() {
		MainActivity main = start();
		main.findViewById(R.id.country_3).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gridViewTrans);
		assertEquals(View.VISIBLE, grid.getVisibility());
		int position = 0;
		while (!((LocaleData) grid.getItemAtPosition(position)).getLocale().equals("ja_JP")) position++;
		View row = grid.getAdapter().getView(position, null, grid);
		assertEquals("Japanese (Japan)", ((TextView) row.findViewById(R.id.textTransCountry)).getText().toString());

		// Clicking the item hides the grid, stores the locale and sets the panel icon.
		grid.performItemClick(row, position, position);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("ja_JP", MTTPreference.getInstance().getString("LOCALE_3", null));
		ImageView icon = (ImageView) main.findViewById(R.id.country_3);
		assertEquals(R.drawable.c_ja_jp, shadowOf(icon.getDrawable()).getCreatedFromResId());
		type(main, R.id.textBox1, "Hi");
		// The new third-panel language is used on the next translation, after en for panel 2.
		assertEquals(Arrays.asList("en", "ja"), requests("/translate_a/single", "tl"));
	}

	@Test
	public void speechResultGoesIntoThePanel() {
		// RECORD_AUDIO is granted up front, so the mic click does not stop at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		MainActivity main = start();
		main.findViewById(R.id.linear_mic_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Panel 2's English locale reaches the recognizer as en-US.
		assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		recognizer.triggerOnRmsChanged(9f);

		Bundle results = new Bundle();
		// Only the first candidate goes into the panel, and it is then translated into panel 1.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("Good morning", "Good mourning")));
		recognizer.triggerOnResults(results);
		settle();
		assertEquals("Good morning", text(main, R.id.textBox2));
		assertEquals("ko:Good morning", text(main, R.id.textBox1));
	}

	@Test
	public void volumeKeyShowsTheVolumeDialog() {
		MainActivity main = start();
		// A true return means the activity consumed the volume key.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog closes itself within 1100 ms of idle time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstStartOpensTheTutorialWhoseEndButtonStoresFirstApp() {
		// False means the tutorial has not been finished yet, so start() should open it.
		MTTPreference.getInstance().setBoolean("FIRST_APP", false);
		MainActivity main = start();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// The test reaches the end button on page index 2, the third page.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		tutorial.findViewById(R.id.tutorialEnd).performClick();
		assertTrue(MTTPreference.getInstance().getBoolean("FIRST_APP", false));
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void translatorPageStoresTheCookieAfterAResultHoldingMtstkn() {
		// The controller is kept so the activity can be paused, stopped and destroyed at the end.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		WebView webView = (WebView) main.findViewById(R.id.webView);
		assertEquals(server.getUrl() + "/translator", shadowOf(webView).getLastLoadedUrl());

		// A connectivity receiver is registered while the screen is alive.
		assertTrue(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		// The cookie script is evaluated within 1 s after the page finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(main.getString(R.string.getCookie), shadowOf(webView).getLastEvaluatedJavascript());
		// Without "mtstkn" nothing is fetched.
		shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"MUID=1\"");
		settle();
		assertEquals(0, server.requests.size());
		// The script result arrives as a quoted JSON string. Once it holds mtstkn, exactly one
		// POST is sent.
		shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"MUID=1; mtstkn=2\"");
		settle();

		TranslatorServer.Request request = server.requests.peek();
		assertEquals("POST", request.method);
		String cookie = MTTPreference.getInstance().getString("SET-COOKIE", "");
		// Each of the two cookies is stored as name=value; path=/; and they may come in either
		// order.
		assertTrue(cookie, cookie.matches("(MUID|mtstkn)=\\w+; path=/; (MUID|mtstkn)=\\w+; path=/; "));

		// Closing the screen lets the page go.
		controller.pause().stop().destroy();
		// Destroying the activity unregisters the receiver.
		assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}
}
