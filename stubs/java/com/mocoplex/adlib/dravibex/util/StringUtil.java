// Stand-in for the ad SDK's string helper: not the real SDK; nvl gives the default for null.
package com.mocoplex.adlib.dravibex.util;

public class StringUtil {
	private static final StringUtil instance = new StringUtil();

	public static StringUtil getInstance() {
		return instance;
	}

	public String nvl(String value, String def) {
		return value == null ? def : value;
	}
}
