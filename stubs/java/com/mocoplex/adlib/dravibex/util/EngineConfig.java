// Stand-in for the ad SDK's engine settings: not the real SDK; the engine option is always off.
package com.mocoplex.adlib.dravibex.util;

public class EngineConfig {
	private static final EngineConfig instance = new EngineConfig();

	public static EngineConfig getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return false;
	}
}
