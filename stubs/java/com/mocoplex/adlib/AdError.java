// Stand-in for the ad SDK's error codes: not the real SDK; only the codes kr.co.dravibex uses.
package com.mocoplex.adlib;

public enum AdError {
	/** The ad server has no ad for the key and type. */
	NO_AD,
	/** The ad server could not be reached or its answer could not be read. */
	NETWORK_ERROR,
	/** The ad data names no contents package, or the contents cannot be shown. */
	DRAVIBEX_NO_PAK,
	/** The ad was received but could not be shown. */
	DRAVIBEX_ERROR
}
