package kr.co.dravibex.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Looks up the sensor named by key ("ORIENTATION" or "ROTATION_VECTOR"; targetSensor stays null for any other
 * name or when the device has none) and, once the caller registers it, hands each reading to the callback
 * as onSensorValue(key, "v0,v1,...").
 */
public class SensorReader implements SensorEventListener {
	public SensorManager sensorManager;
	/**
	 * Null when the key is unknown or the device lacks the sensor; check before registering.
	 */
	public Sensor targetSensor;
	private final String key;
	private final SensorCallback callback;

	/**
	 * TYPE_ORIENTATION is deprecated in the platform, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public SensorReader(Context context, String key, SensorCallback callback) {
		this.key = key;
		this.callback = callback;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			if (key.equals("ORIENTATION")) {
				targetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			} else if (key.equals("ROTATION_VECTOR")) {
				targetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		StringBuilder value = new StringBuilder();
		// Values {0.5f, -1.0f, 2.0f} give "0.5,-1.0,2.0".
		for (int i = 0; i < event.values.length; i++) {
			if (i > 0) value.append(',');
			value.append(event.values[i]);
		}
		callback.onSensorValue(key, value.toString());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
