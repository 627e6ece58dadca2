package kr.co.dravibex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mocoplex.adlib.AdError;

import java.time.Duration;

import kr.co.dravibex.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: loads a 3D banner ad into an Activity against the stand-in ad server and prints the
 * requests the server received (ad request, impression, duration report).
 * Run: mvn -q test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
	@Test
	public void loadBanner() throws Exception {
		AdServer server = new AdServer();
		// Set before the loader is built, so its requests go to the local ad server.
		System.setProperty(AdrraAgent.SERVER_PROPERTY, server.url());
		Activity activity = DravibexLoaderTest.adActivity();
		DravibexLoader loader = new DravibexLoader(activity, new DravibexAdListener() {
			public void onReceiveAd() {
				System.out.println("ad received");
			}

			public void onFailedToReceiveAd(AdError error) {
				System.out.println("ad failed: " + error);
			}
		});
		loader.loadBannerAd("example-key");
		// Runs 500 ms of main-looper time so delayed posts from the load are executed.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		long end = System.currentTimeMillis() + 10000;
		// Alternates waiting on the server with running the main looper until the duration report
		// arrives, for at most 10 seconds.
		while (server.received("/view").isEmpty() && System.currentTimeMillis() < end) {
			server.await(50);
			shadowOf(getMainLooper()).idle();
		}
		loader.destroyAd();
		server.stop();
		// Cleared so later tests in the same JVM do not reach the stopped server.
		System.clearProperty(AdrraAgent.SERVER_PROPERTY);
		System.out.println("The ad server received:");
		for (String request : server.received()) {
			System.out.println("  " + request);
		}
	}
}
