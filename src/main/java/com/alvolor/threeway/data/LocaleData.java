package com.alvolor.threeway.data;

/**
 * One selectable language: its locale (such as "ko_KR") and the translator's code for it.
 */
public class LocaleData {

	/**
	 * Both fields are set only by the constructor and never change.
	 */
	private String locale;

	private String language;

	public LocaleData(String locale, String language) {
		this.locale = locale;
		this.language = language;
	}

	public String getLocale() {
		return locale;
	}

	public String getLanguage() {
		return language;
	}
}
