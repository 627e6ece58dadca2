/*
 * Runs the three-panel translation screen, where each panel's TransData, keyed by "1", "2" or "3",
 * holds its locale, its text and the TextView that shows it. Taps reach onClick through the panel
 * id stored as each view's tag. Typed text goes out to TextInputActivity and comes back through
 * onActivityResult, and spoken text comes in through the SpeechRecognizer; both end in translate,
 * which fills the other panels from background requests. CommonData.sIsPlaying is the shared busy
 * flag: speak sets it, playback clears it, and isBusy refuses new input while it is set.
 */
package com.alvolor.threeway.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvolor.threeway.CommonData;
import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.base.AsyncRequest;
import com.alvolor.threeway.base.BaseActivity;
import com.alvolor.threeway.base.GridAdapter;
import com.alvolor.threeway.base.ViewHolder;
import com.alvolor.threeway.data.LocaleData;
import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.network.AsyncAutoTranslate;
import com.alvolor.threeway.network.AsyncRepeatTTS;
import com.alvolor.threeway.network.AsyncTextToSpeech;
import com.alvolor.threeway.network.AsyncTranslate;
import com.alvolor.threeway.utils.TTSPlayer;
import com.alvolor.threeway.view.BingWebView;
import com.alvolor.threeway.view.DBMeterView;
import com.alvolor.threeway.view.VolumeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The three panels "1", "2" and "3", each with its own language. Text typed or spoken into one
 * panel is translated into the others; each panel can be spoken aloud.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_TEXT_INPUT = 1;
	private static final String[] PANEL_IDS = {"1", "2", "3"};
	/**
	 * Panel 3 starts with no language, so translate skips it until one is picked.
	 */
	private static final String[] DEFAULT_LOCALES = {"ko_KR", "en_US", ""};
	/**
	 * These arrays run parallel to PANEL_IDS: index i belongs to panel PANEL_IDS[i].
	 */
	private static final int[] ROW_IDS = {R.id.countryRow1, R.id.countryRow2, R.id.countryRow3};
	private static final int[] TEXT_IDS = {R.id.textBox1, R.id.textBox2, R.id.textBox3};
	private static final int[] COUNTRY_IDS = {R.id.country_1, R.id.country_2, R.id.country_3};
	private static final int[] MIC_IDS = {R.id.linear_mic_1, R.id.linear_mic_2, R.id.linear_mic_3};
	/** The locales that have a circle icon (drawable c_xx_yy). */
	private static final String[] LOCALES = {"af_ZA", "ar_AE", "bs_BA", "cs_CZ", "cy_GB", "da_DK", "de_DE",
			"el_GR", "en_US", "eo_EO", "es_ES", "fi_FI", "fr_FR", "hi_IN", "hr_HR", "ht_HT", "hu_HU", "hy_AM",
			"id_ID", "is_IS", "it_IT", "ja_JP", "ko_KR", "la_LA", "lv_LV", "mk_MK", "nl_NL", "no_NO", "pl_PL",
			"pt_PT", "ro_RO", "ru_RU", "sk_SK", "sq_AL", "sr_RS", "sv_SE", "sw_KE", "th_TH", "tr_TR", "vi_VN",
			"zh_CN", "zh_TW"};

	/**
	 * Holds one TransData per panel id, filled once in onCreate; onClick, translate and the grid
	 * all look panels up here.
	 */
	private HashMap<String, TransData> mTransMap = new HashMap<String, TransData>();
	private GridView mGridView;
	/**
	 * Id of the panel whose flag was tapped last; onItemClick applies the picked locale to that
	 * panel.
	 */
	private String mPickerId;
	private DBMeterView mDBMeter;
	/**
	 * Created on first use and then reused; onDestroy releases it.
	 */
	private SpeechRecognizer mRecognizer;
	private VolumeDialog mVolumeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it initialises MTTPreference, which the loop below
		// reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer);

		for (int i = 0; i < PANEL_IDS.length; i++) {
			TransData data = new TransData(PANEL_IDS[i]);
			data.setEditResult((TextView) findViewById(TEXT_IDS[i]));
			data.setEnabled(true);
			mTransMap.put(PANEL_IDS[i], data);
			// Restores the saved language, or this panel's default when none has been picked yet.
			setPanelLocale(data, MTTPreference.getInstance().getString("LOCALE_" + PANEL_IDS[i], DEFAULT_LOCALES[i]));
			// All four views carry the panel id as their tag, so one onClick finds the panel with
			// mTransMap.get(v.getTag()).
			View[] views = {data.getEditResult(), findViewById(COUNTRY_IDS[i]), findViewById(MIC_IDS[i]),
					findViewById(ROW_IDS[i]).findViewById(R.id.buttonSpeech)};
			for (View v : views) {
				v.setTag(PANEL_IDS[i]);
				v.setOnClickListener(this);
			}
		}

		ArrayList<LocaleData> locales = new ArrayList<LocaleData>();
		for (String locale : LOCALES) {
			// Each grid item pairs a locale with its translator code, e.g. "ja_JP" with "ja".
			locales.add(new LocaleData(locale, getLanguage(locale)));
		}
		mGridView = (GridView) findViewById(R.id.gridViewTrans);
		mGridView.setAdapter(new LanguageAdapter(locales));
		mGridView.setOnItemClickListener(this);

		mDBMeter = (DBMeterView) findViewById(R.id.DBMeterLinear);
		ToggleButton auto = (ToggleButton) findViewById(R.id.buttonAuto);
		auto.setChecked(MTTPreference.getInstance().getBoolean("AUTO", false));
		auto.setOnClickListener(this);
		findViewById(R.id.button_repeat).setOnClickListener(this);
		findViewById(R.id.button_clear).setOnClickListener(this);

		// The hidden page keeps the translator's cookie.
		((BingWebView) findViewById(R.id.webView)).loadUrl(BingWebView.getTranslatorUrl());

		// Shows the tutorial on every start until FIRST_APP is stored as true.
		if (!MTTPreference.getInstance().getBoolean("FIRST_APP", false)) {
			startActivity(new Intent(this, TutorialActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecognizer != null) {
			mRecognizer.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// This is null for the Auto, repeat and clear buttons, which carry no tag; only the panel
		// branches use it.
		TransData data = mTransMap.get(v.getTag());
		switch (v.getId()) {
			case R.id.buttonAuto:
				MTTPreference.getInstance().setBoolean("AUTO", ((ToggleButton) v).isChecked());
				break;
			case R.id.button_repeat:
				if (!isBusy()) {
					new AsyncRepeatTTS(this, mTransMap).execute();
				}
				break;
			case R.id.button_clear:
				for (TransData panel : mTransMap.values()) {
					panel.setMessage("");
					panel.getEditResult().setText("");
				}
				break;
			// Opens the language grid for this panel; the pick is applied later in onItemClick.
			case R.id.country_1:
			case R.id.country_2:
			case R.id.country_3:
				mPickerId = data.getId();
				mGridView.setVisibility(View.VISIBLE);
				break;
			case R.id.linear_mic_1:
			case R.id.linear_mic_2:
			case R.id.linear_mic_3:
				startListening(data);
				break;
			case R.id.buttonSpeech:
				speak(data);
				break;
			// Reached by the panel text boxes, whose ids have no case of their own; it opens the
			// editor with the panel's id, text and locale.
			default:
				if (!isBusy()) {
					Intent intent = new Intent(this, TextInputActivity.class);
					intent.putExtra(TextInputActivity.INPUT_TRANS_ID, data.getId());
					intent.putExtra(TextInputActivity.INPUT_TRANS_MESSAGE, data.getMessage());
					intent.putExtra(TextInputActivity.INPUT_TRANS_LOCALE, data.getLocale());
					startActivityForResult(intent, REQUEST_TEXT_INPUT);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result carrying INPUT_CHANGE_MESSAGE true is translated; a cancel, or a
		// result without the flag, leaves the panels as they are.
		if (requestCode == REQUEST_TEXT_INPUT && resultCode == RESULT_OK
				&& data.getBooleanExtra(TextInputActivity.INPUT_CHANGE_MESSAGE, false)) {
			translate(mTransMap.get(data.getStringExtra(TextInputActivity.INPUT_TRANS_ID)),
					data.getStringExtra(TextInputActivity.INPUT_TRANS_MESSAGE));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String locale = ((LocaleData) parent.getItemAtPosition(position)).getLocale();
		// Saved under the same key that onCreate reads, so the choice survives a restart.
		MTTPreference.getInstance().setString("LOCALE_" + mPickerId, locale);
		setPanelLocale(mTransMap.get(mPickerId), locale);
		mGridView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys are consumed here and open a single VolumeDialog, built once and
		// reused, instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mVolumeDialog == null) {
				mVolumeDialog = new VolumeDialog(this);
			}
			mVolumeDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts a new text into one panel and translates it into the others: all at once with Auto on,
	 * otherwise into each other panel that has a language and is enabled.
	 */
	private void translate(TransData fromData, String message) {
		// The source panel shows the new text at once, before any translation comes back.
		fromData.setMessage(message);
		fromData.getEditResult().setText(message);
		if (MTTPreference.getInstance().getBoolean("AUTO", false)) {
			// AsyncAutoTranslate gets the whole map and the source panel, and the per-panel loop
			// below is not run.
			new AsyncAutoTranslate(this, mTransMap).execute(fromData);
			return;
		}
		for (String id : PANEL_IDS) {
			TransData toData = mTransMap.get(id);
			// Skips the source panel, any panel without a language and any disabled panel. For
			// example, from panel 1 with panel 3 still empty, only panel 2 gets a request.
			if (toData != fromData && !TextUtils.isEmpty(toData.getLocale()) && toData.isEnabled()) {
				// Each request runs on its own and writes into the panel it returns, so panels can
				// fill in in any order.
				new AsyncTranslate(this, new AsyncRequest.CallBack() {
					public void onResult(TransData transData) {
						transData.getEditResult().setText(transData.getMessage());
					}
				}).execute(fromData, toData);
			}
		}
	}

	private void speak(TransData data) {
		if (isBusy()) {
			return;
		}
		// The flag is set before the request starts, so a second tap while the speech file is
		// still being made is already refused.
		CommonData.sIsPlaying = true;
		new AsyncTextToSpeech(this, new AsyncRequest.CallBack() {
			public void onResult(TransData transData) {
				// playDone clears the flag when playback ends; if play throws, the catch clears it
				// instead, or every later request would stay refused.
				TTSPlayer player = new TTSPlayer(new TTSPlayer.CallBack() {
					public void playDone() {
						CommonData.sIsPlaying = false;
					}
				});
				try {
					player.play(transData.getSpeechPath());
				} catch (Exception e) {
					CommonData.sIsPlaying = false;
				}
			}
		}).executeTTS(data);
	}

	private void startListening(final TransData data) {
		if (isBusy()) {
			return;
		}
		// From Android 6.0 the microphone permission is asked for at run time; this tap only asks,
		// and the user must tap the mic again once it is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
			return;
		}
		if (mRecognizer == null) {
			mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		}
		// The listener is replaced on each start, so results go to the panel tapped last.
		mRecognizer.setRecognitionListener(new RecognitionListener() {
			public void onRmsChanged(float rmsdB) {
				mDBMeter.drawNext(rmsdB);
			}

			public void onResults(Bundle results) {
				// Only the first, most likely hypothesis is used; an empty or missing result
				// leaves the panels untouched.
				ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				if (texts != null && !texts.isEmpty()) {
					translate(data, texts.get(0));
				}
			}

			public void onReadyForSpeech(Bundle params) {}
			public void onBeginningOfSpeech() {}
			public void onBufferReceived(byte[] buffer) {}
			public void onEndOfSpeech() {}
			public void onError(int error) {}
			public void onPartialResults(Bundle partialResults) {}
			public void onEvent(int eventType, Bundle params) {}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The recognizer takes a hyphenated language tag, so "ko_KR" becomes "ko-KR".
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, data.getLocale().replace('_', '-'));
		mRecognizer.startListening(intent);
	}

	/**
	 * While speech is playing a new request is refused with a notice.
	 */
	private boolean isBusy() {
		// The notice shows on each refused tap; callers simply return when this is true.
		if (CommonData.sIsPlaying) {
			mDialogUtil.showNoticeDialog(getString(R.string.notice), getString(R.string.dialog_message_busy),
					getString(R.string.button_ok), null, null, null);
		}
		return CommonData.sIsPlaying;
	}

	private void setPanelLocale(TransData data, String locale) {
		data.setLocale(locale);
		data.setLanguage(getLanguage(locale));
		// Panel ids run from "1" to "3", so "2" gives index 1 for its flag view.
		int index = Integer.parseInt(data.getId()) - 1;
		((ImageView) findViewById(COUNTRY_IDS[index])).setImageResource(getLocaleCircleResources(locale));
	}

	/**
	 * The translator's code for a locale: "ko_KR" gives "ko"; Chinese keeps its region ("zh-CN").
	 */
	private static String getLanguage(String locale) {
		// Other locales keep only the part before the first underscore, e.g. "en_US" gives "en"
		// and "pt_PT" gives "pt".
		return locale.startsWith("zh") ? locale.replace('_', '-') : locale.split("_")[0];
	}

	/**
	 * Fills the language grid with one flag icon and one display name per entry of LOCALES.
	 */
	private class LanguageAdapter extends GridAdapter {

		public LanguageAdapter(ArrayList<LocaleData> items) {
			super(MainActivity.this, items, R.layout.grid_row_select_language);
		}

		@Override
		public void putIntoHolder(View convertView, ViewHolder holder) {
			holder.icon = (ImageView) convertView.findViewById(R.id.imageTransCountry);
			holder.title = (TextView) convertView.findViewById(R.id.textTransCountry);
			convertView.setTag(holder);
		}

		@Override
		public void setUpIcon(View v, ViewHolder holder, int position) {
			holder.icon.setImageResource(getLocaleCircleResources(items.get(position).getLocale()));
		}

		@Override
		public void updateValues(ViewHolder holder, int position) {
			// Every entry of LOCALES has exactly one underscore, so parts always has two elements.
			// The name follows the device language, e.g. "pt_PT" shows "Portuguese (Portugal)" on
			// an English device.
			String[] parts = items.get(position).getLocale().split("_");
			holder.title.setText(new Locale(parts[0], parts[1]).getDisplayName());
		}
	}
}
