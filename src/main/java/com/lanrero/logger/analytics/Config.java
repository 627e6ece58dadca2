package com.lanrero.logger.analytics;

public class Config {

	/**
	 * 디버깅 모드 : true / 서비스 모드 : false
	 */
	public static final boolean DEBUG = false;

}
