/*
 * Gives every screen the same setup in onCreate: the settings store, a DialogUtil for notices, and
 * the analytics tracker. The tracker is started in onResume and ended in onPause, so it only runs
 * while a screen is in front. Subclasses must call super.onCreate before they use MTTPreference or
 * mDialogUtil. The class also holds helpers for the up button, locale flag icons, the soft
 * keyboard and opening a URL.
 */
package com.alvolor.threeway.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.utils.DialogUtil;
import com.lanrero.logger.analytics.Analytics;

/**
 * Base of every activity: settings, dialogs, the analytics tracker and small screen helpers.
 */
public class BaseActivity extends Activity {

	protected Context mContext;
	protected DialogUtil mDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Runs on every activity creation, so getInstance is ready in any screen after this line.
		MTTPreference.init(this);
		mDialogUtil = new DialogUtil(this);
		Analytics.getInstance().initTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().startTracker();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.getInstance().endTracker();
	}

	/**
	 * Shows the title and an up button that closes the screen.
	 */
	protected void addNavigationUpActionBar(int titleResId) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow simply closes this screen and returns to the one below it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The circle icon of a locale such as "ko_KR" (drawable c_ko_kr); c_blank when there is none.
	 */
	public int getLocaleCircleResources(String locale) {
		int resId = 0;
		if (locale != null) {
			// For example, "en_US" looks up drawable "c_en_us"; getIdentifier returns 0 when no
			// such drawable exists, and that falls back to c_blank.
			resId = getResources().getIdentifier("c_" + locale.toLowerCase(), "drawable", getPackageName());
		}
		return resId == 0 ? R.drawable.c_blank : resId;
	}

	protected void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected void startIntentActivity(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
