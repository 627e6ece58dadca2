package com.alvolor.threeway.ads;

import com.mtt.libs.svcmgr.data.AdData;

/**
 * The ad ids in use: filled by SplashActivity from preferences or resources, then from the
 * service info.
 */
public class AppAD {

	/** Ad code "1002". */
	public static AdData sAdam;

	/** Ad code "1001". */
	public static AdData sAdmob;
}
