package kr.co.dravibex.sensor;

/**
 * Receives one reading of a named sensor ("ORIENTATION", "ROTATION_VECTOR") as comma-separated values.
 */
public interface SensorCallback {
	/**
	 * value holds one number per entry of the event's values, in order, such as "0.5,-1.0,2.0".
	 */
	void onSensorValue(String key, String value);
}
