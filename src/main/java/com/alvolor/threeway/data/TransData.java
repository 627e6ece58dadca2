package com.alvolor.threeway.data;

import android.widget.TextView;

/**
 * One panel ("1", "2" or "3"): its language, its text, the speech file made for that text and
 * the view that shows the text.
 */
public class TransData {

	private String id;

	/** Locale such as "ko_KR". */
	private String locale;

	/** The translator's language code, such as "ko". */
	private String language;

	/**
	 * Null until first set; the text shown in editResult is set separately.
	 */
	private String message;

	/**
	 * The file MainActivity.speak plays for this panel.
	 */
	private String speechPath;

	/**
	 * New panels start enabled; translate skips a disabled panel as a target.
	 */
	private boolean enabled = true;

	/**
	 * The panel's text view, which also carries the panel id as its tag.
	 */
	private TextView editResult;

	public TransData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSpeechPath() {
		return speechPath;
	}

	public void setSpeechPath(String speechPath) {
		this.speechPath = speechPath;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public TextView getEditResult() {
		return editResult;
	}

	public void setEditResult(TextView editResult) {
		this.editResult = editResult;
	}
}
