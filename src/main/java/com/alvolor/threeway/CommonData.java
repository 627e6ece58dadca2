package com.alvolor.threeway;

/**
 * Process-wide state shared by the translation and speech requests.
 */
public class CommonData {

	/**
	 * Set while a speech chain is playing; a new request is refused until it is cleared.
	 */
	public static boolean sIsPlaying = false;
}
