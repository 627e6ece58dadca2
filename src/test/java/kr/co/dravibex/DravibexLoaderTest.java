/*
 * Tests DravibexLoader against a local AdServer. setUp points AdrraAgent.SERVER_PROPERTY at the
 * server and builds an activity with content. Each test loads an ad and drives the main looper
 * with await until the expected requests and listener results arrive. It then checks the request
 * strings, the ad view found by its "DravibexView" tag, and files. tearDown destroys the ad,
 * restores the two settings that tests change, and stops the server.
 */
package kr.co.dravibex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;
import com.mocoplex.adlib.dravibex.view.ViewTriDContentsView;
import com.mocoplex.adlib.platform.c;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConfig.DravibexType;
import kr.co.dravibex.stub.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DravibexLoaderTest {
	private AdServer server;
	private Activity activity;
	private DravibexLoader loader;
	/**
	 * Records each listener callback in order, as "received" or as "failed " followed by the
	 * error.
	 */
	private final List<String> results = new ArrayList<String>();
	private final DravibexAdListener listener = new DravibexAdListener() {
		public void onReceiveAd() {
			results.add("received");
		}

		public void onFailedToReceiveAd(AdError error) {
			results.add("failed " + error);
		}
	};

	/** An Activity with content, on a device with OpenGL ES 2, and the loader pointed at the stand-in ad server. */
	static Activity adActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x00020000;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		return activity;
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		System.setProperty(AdrraAgent.SERVER_PROPERTY, server.url());
		activity = adActivity();
		loader = new DravibexLoader(activity, listener);
	}

	@After
	public void tearDown() {
		loader.destroyAd();
		shadowOf(getMainLooper()).idle();
		// Puts both settings back to 1, so a test that sets engine version 0 or a 2-minute cache
		// does not affect the next test.
		c.a().h_2.engineVersion = 1;
		c.a().h_2.cacheMinutes = 1;
		System.clearProperty(AdrraAgent.SERVER_PROPERTY);
		server.stop();
	}

	/** Runs the main looper until the server got n requests under prefix and the listener m results (and
	 * once an impression went out, until the loader has its answer). */
	private void await(String prefix, int n, int m) throws Exception {
		// Waits for at most 10 seconds of wall time; the asserts after the loop report any
		// shortfall with the actual counts.
		long end = System.currentTimeMillis() + 10000;
		// Once any impression has been received, the loop also waits for sendReady before it
		// stops.
		while ((server.received(prefix).size() < n || results.size() < m
				|| !(loader.sendReady || server.received("/imp").isEmpty())) && System.currentTimeMillis() < end) {
			server.await(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(n, server.received(prefix).size());
		assertEquals(m, results.size());
	}

	private void load(DravibexType type) throws Exception {
		loader.loadAd("key-1", type);
		// Runs the main looper's delayed work for 500 ms before polling for the single /ad request
		// and result.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		await("/ad", 1, 1);
	}

	private View adView() {
		// Returns null once the ad view has been removed from the content view.
		return activity.findViewById(android.R.id.content).findViewWithTag("DravibexView");
	}

	@Test
	public void bannerShowsAdSendsImpressionAndOneDurationReport() throws Exception {
		// A leftover directory under tridadrra1 has to be deleted by the load.
		File oldContents = new File(activity.getFilesDir(), "tridadrra1/old");
		assertTrue(oldContents.mkdirs());
		loader.setTestMode(true);
		loader.loadBannerAd("key-1");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		await("/imp", 1, 1);
		assertEquals("received", results.get(0));
		// The first request names the key and the BANNER type.
		assertEquals("/ad?key=key-1&type=BANNER", server.received().get(0));
		assertNotNull(adView());
		assertFalse(oldContents.getParentFile().exists());
		assertTrue(new DravibexConfig().getSavedBoolean(activity, "4.300"));

		await("/view", 1, 1);
		// The duration report holds two 14-digit times, duration=1 and further parameters; a
		// mismatch prints the actual request.
		assertTrue(server.received("/view").get(0),
				server.received("/view").get(0).matches("/view\\?key=key-1&type=BANNER&start=\\d{14}&end=\\d{14}&duration=1&.*"));
	}

	@Test
	public void interactionsReportOnceAtThresholdAndCloseDestroys() throws Exception {
		server.cgTime = 60;
		load(DravibexType.BANNER);
		await("/imp", 1, 1);
		ViewTriDContentsView contents = ((DravibexViewLoader) adView()).contentsView;
		// Four actions arrive, yet the single /view report says ircnt=2, so the report is sent
		// once, when the count reaches two.
		contents.listener.onNotify("actn", "1");
		contents.listener.onNotify("actn", "1");
		contents.listener.onNotify("actn", "2");
		contents.listener.onNotify("actn", "4");
		// Action "4" starts a dial intent.
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		await("/view", 1, 1);
		assertTrue(server.received("/view").get(0).endsWith("&ircnt=2"));

		loader.onTrigger(200, "close");
		await("/interaction", 1, 1);
		// The close sends per-action counts: two "1" actions give idx01=2 and one "2" action gives
		// idx02=1.
		assertTrue(server.received("/interaction").get(0).endsWith("&idx01=2&idx02=1&idx10=0"));
		// Closing removes the ad view and sends no further /view.
		assertNull(adView());
		assertEquals(1, server.received("/view").size());

		// A load after closing starts fresh counts: two "2" actions give idx01=0 and idx02=2.
		loader.loadAd("key-1", DravibexType.BANNER);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		await("/imp", 2, 2);
		contents = ((DravibexViewLoader) adView()).contentsView;
		contents.listener.onNotify("actn", "2");
		contents.listener.onNotify("actn", "2");
		await("/view", 2, 2);
		assertTrue(server.received("/view").get(1).endsWith("&ircnt=2"));
		loader.onTrigger(200, "close");
		await("/interaction", 2, 2);
		assertTrue(server.received("/interaction").get(1).endsWith("&idx01=0&idx02=2&idx10=0"));
	}

	@Test
	public void engineVersionZeroFailsToLoad() throws Exception {
		// Engine version 0 ends in DRAVIBEX_NO_PAK, with no view and no impression.
		c.a().h_2.engineVersion = 0;
		load(DravibexType.BANNER);
		assertEquals("failed " + AdError.DRAVIBEX_NO_PAK, results.get(0));
		assertNull(adView());
		assertTrue(server.received("/imp").isEmpty());
	}

	@Test
	public void virtualAdIsRequestedAgainAfterCacheTime() throws Exception {
		// A 2-minute cache schedules the reload 120,000 ms ahead. With up to 10 seconds spent
		// loading, the delay left lies in (110,000, 120,000].
		c.a().h_2.cacheMinutes = 2;
		load(DravibexType.VIRTUAL);
		// The reload task is read by reflection and run directly instead of waiting two minutes.
		Field field = DravibexLoader.class.getDeclaredField("timerTask");
		field.setAccessible(true);
		TimerTask reload = (TimerTask) field.get(loader);
		long delay = reload.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue("" + delay, delay > 110000 && delay <= 120000);

		reload.run();
		await("/ad", 2, 2);
		assertEquals("/ad?key=key-1&type=VIRTUAL", server.received("/ad").get(1));
		assertNotNull(adView());
	}

	@Test
	public void pauseThenResumeLoadsAgain() throws Exception {
		final List<String> triggers = new ArrayList<String>();
		// Records each trigger as "category:command".
		loader.setDravibexListener(new ViewOnDravibexListener() {
			public void onTrigger(int category, String command) {
				triggers.add(category + ":" + command);
			}
		});
		load(DravibexType.BANNER);
		await("/view", 1, 1);
		loader.pauseAd();
		shadowOf(getMainLooper()).idle();
		assertNull(adView());
		// Clears the triggers from the first load, so only the resume's triggers are checked.
		triggers.clear();

		loader.resumeAd();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		await("/ad", 2, 2);
		assertEquals("received", results.get(1));
		assertNotNull(adView());
		// The resumed load reports trigger 100:3.
		assertTrue(triggers.toString(), triggers.contains("100:3"));
		await("/view", 2, 2);
	}

	@Test
	public void deleteRecursiveStopsAtChildItCannotDelete() throws Exception {
		File dir = new File(activity.getFilesDir(), "contents");
		assertTrue(dir.mkdirs());
		// The link points into /proc/self/fdinfo, whose entries cannot be deleted. deleteRecursive
		// returns false and leaves the link in place, so the finally block removes it.
		Path proc = Files.createSymbolicLink(new File(dir, "proc").toPath(), Paths.get("/proc/self/fdinfo"));
		try {
			assertFalse(new DravibexConfig().deleteRecursive(dir));
			assertTrue(Files.isSymbolicLink(proc));
		} finally {
			Files.delete(proc);
		}
	}
}
