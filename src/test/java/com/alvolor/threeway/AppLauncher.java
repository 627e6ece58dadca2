/*
 * Drives the whole app in one Robolectric run. Local servers for translation, service info and
 * analytics are started, and their addresses are set as system properties. The splash screen is
 * built from the launcher intent, then the activity it starts is built next. A tap on panel 1 and
 * a faked editor result push one sentence through translate. settle then waits for the background
 * requests and their main-thread answers before the panels are printed and the window is drawn to
 * a PNG.
 */
package com.alvolor.threeway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvolor.threeway.activity.MainActivity;
import com.alvolor.threeway.activity.SplashActivity;
import com.alvolor.threeway.activity.TextInputActivity;
import com.alvolor.threeway.stub.TranslatorServer;
import com.google.gson.Gson;
import com.lanrero.logger.analytics.CollectorServer;
import com.mtt.libs.svcmgr.SvcMgrServer;
import com.mtt.libs.svcmgr.data.ServiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The start (not a test): the stand-in servers on 127.0.0.1, the app launched from the launcher
 * intent as Android would, on to the main screen, one sentence typed into panel 1; prints the
 * screen, saves target/main-screen.png and waits for the tracker's first batch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TranslatorServer translator = new TranslatorServer(0);
		translator.pointSettings();
		SvcMgrServer svcMgr = new SvcMgrServer(0, new Gson().fromJson(
				"{\"seq\":1,\"ads\":[{\"adCode\":\"1001\",\"adId\":\"admob-from-service\"}]}", ServiceData.class));
		System.setProperty("svcmgr.url", svcMgr.url());
		CollectorServer collector = new CollectorServer(0);
		System.setProperty("analytics.trkHost", collector.url());

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Stored before MainActivity is built so that its onCreate skips the tutorial.
		MTTPreference.getInstance().setBoolean("FIRST_APP", true);
		settle(3);
		// Moves the main looper's clock 1.5 s ahead, so anything the splash screen posted with a
		// delay up to that long runs before its next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash: push id " + MTTPreference.getInstance().getString("GCM_ID", "")
				+ ", member " + MTTPreference.getInstance().getLong("MEMBER_SEQ", 0) + ", goes on to " + next.getComponent().getShortClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The text box falls into MainActivity.onClick's default branch, which starts
		// TextInputActivity for a result.
		main.findViewById(R.id.textBox1).performClick();
		Intent input = shadowOf(main).getNextStartedActivityForResult().intent;
		// Answers as the editor would, with panel "1", the new text and the changed flag that
		// onActivityResult requires.
		shadowOf(main).receiveResult(input, Activity.RESULT_OK, new Intent()
				.putExtra(TextInputActivity.INPUT_TRANS_ID, "1")
				.putExtra(TextInputActivity.INPUT_TRANS_MESSAGE, "Good morning. How are you?")
				.putExtra(TextInputActivity.INPUT_CHANGE_MESSAGE, true));
		// Lets the translation requests started by translate finish and write their answers into
		// the panels.
		settle(2);

		for (int i = 0; i < 3; i++) {
			TextView text = (TextView) main.findViewById(new int[] {R.id.textBox1, R.id.textBox2, R.id.textBox3}[i]);
			System.out.println("Panel " + (i + 1) + ": " + text.getText());
		}
		View root = main.getWindow().getDecorView();
		// Relies on the native graphics mode set on the class, so that draw produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");

		System.out.println("Waiting for the tracker's first batch (its timer is 1 minute)...");
		collector.await(1, 90000);
		for (CollectorServer.Received received : collector.received()) {
			System.out.println("Collector got " + received.path + ": " + received.json);
		}
		collector.stop();
		svcMgr.stop();
		translator.stop();
	}

	/** Lets the background tasks queued in turn finish and their answers run on the main thread. */
	private static void settle(int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			FutureTask<Void> mark = new FutureTask<Void>(new Runnable() {
				@Override
				public void run() {
				}
			}, null);
			// The serial executor runs tasks one after another, so once this empty task completes,
			// every task queued before it has finished. idle then runs the onPostExecute calls
			// those tasks posted, and the next step covers any tasks those callbacks queued. get
			// throws a TimeoutException after 10 s.
			AsyncTask.SERIAL_EXECUTOR.execute(mark);
			mark.get(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
