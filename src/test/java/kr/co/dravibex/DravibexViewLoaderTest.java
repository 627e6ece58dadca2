/*
 * Tests the loader that hosts a 3D ad contents view, using a real loader instance against the
 * stubbed engine view. setUp starts the loader with engine and contents paths and a listener that
 * records every trigger. It then drains the main looper so the view's immediate notifications
 * arrive, and clears the record. Each test then drives the loader through menu clicks or engine
 * notifications and checks the recorded triggers and the loader's sensor state.
 */
package kr.co.dravibex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DravibexViewLoaderTest {
	private Activity activity;
	private DravibexViewLoader viewLoader;
	/**
	 * Each trigger is stored as "category:command", so a whole sequence can be compared as one
	 * list string; setUp clears it so each test sees only its own triggers.
	 */
	private final List<String> triggers = new ArrayList<String>();
	private final Map<String, String> paths = new HashMap<String, String>();

	@Before
	public void setUp() {
		activity = DravibexLoaderTest.adActivity();
		viewLoader = new DravibexViewLoader(activity);
		paths.put("ENGINE_VERSION", "1");
		paths.put("ENGINE_PATH", "engine.apk");
		paths.put("CONTENTS_PATH", "/banner/key-1");
		assertEquals("0", viewLoader.start(activity, new ViewOnDravibexListener() {
			public void onTrigger(int category, String command) {
				triggers.add(category + ":" + command);
			}
		}, paths));
		// idle runs only tasks already due, so the stub view's immediate "ready" notification is
		// delivered while its ten-second "end" stays queued.
		shadowOf(getMainLooper()).idle();
		assertEquals("[100:1, 100:2, 100:3]", triggers.toString());
		triggers.clear();
	}

	@Test
	public void menuCloseReplayAndSoundToggle() {
		viewLoader.onMenuClick(0);
		viewLoader.onMenuClick(1);
		assertEquals("[300:0, 100:5]", triggers.toString());

		// The starting value is read rather than assumed, so the test only requires that two
		// clicks on button 2 restore it.
		boolean soundOff = viewLoader.soundOff;
		viewLoader.onMenuClick(2);
		assertEquals(!soundOff, viewLoader.soundOff);
		viewLoader.onMenuClick(2);
		assertEquals(soundOff, viewLoader.soundOff);
	}

	@Test
	public void vrOnRegistersAndOffDropsTheSensor() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager offers no rotation-vector sensor until one is added, so "vr
		// on" would have nothing to register without this.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		viewLoader.contentsView.listener.onNotify("vr", "on");
		assertTrue(shadowOf(sensors).hasListener(viewLoader.sensor));

		viewLoader.contentsView.listener.onNotify("vr", "off");
		assertNull(viewLoader.sensor);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertEquals("[500:5, 500:6]", triggers.toString());

		// Turning VR on again right before onDestroy checks that destroying the loader also
		// unregisters the sensor listener.
		viewLoader.contentsView.listener.onNotify("vr", "on");
		viewLoader.onDestroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void vrOnAndOffWithoutListener() {
		// A second loader started with a null listener checks that VR on and off still work
		// without throwing when there is nobody to trigger.
		DravibexViewLoader quiet = new DravibexViewLoader(activity);
		assertEquals("0", quiet.start(activity, null, paths));
		shadowOf(getMainLooper()).idle();
		quiet.contentsView.listener.onNotify("vr", "on");
		quiet.contentsView.listener.onNotify("vr", "off");
		assertNull(quiet.sensor);
	}
}
