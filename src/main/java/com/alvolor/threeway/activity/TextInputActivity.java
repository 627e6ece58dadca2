/*
 * Lets the user edit a message passed in the launching intent and returns it as the activity
 * result. onCreate reads the id, message and locale extras. OK sends back the id, the edited text
 * and whether the text differs from where it started. Cancel and back hide the keyboard and close
 * without setting a result.
 */
package com.alvolor.threeway.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvolor.threeway.R;
import com.alvolor.threeway.base.BaseActivity;

public class TextInputActivity extends BaseActivity implements View.OnClickListener {

	public static final String INPUT_TRANS_ID = "INPUT_TRANS_ID";
	public static final String INPUT_TRANS_MESSAGE = "INPUT_TRANS_MESSAGE";
	public static final String INPUT_TRANS_LOCALE = "INPUT_TRANS_LOCALE";
  public static final String INPUT_CHANGE_MESSAGE = "INPUT_CHANGE_MESSAGE";

	private EditText mEditText;
  /**
   * Text shown when the screen opened; sendMessage compares the final text against it to report a
   * change.
   */
  private String mHistoryMessage = "";

	/**
	 * Stays null when the intent has no id extra, and is passed back unchanged in the result.
	 */
	private String mTransId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textinput);
    addNavigationUpActionBar(R.string.activity_textinput);

		mEditText = (EditText) findViewById(R.id.editText);

		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);

		Intent intent = getIntent();
		if (intent.hasExtra(INPUT_TRANS_ID)) {
			mTransId = intent.getStringExtra(INPUT_TRANS_ID);
		}

		if (intent.hasExtra(INPUT_TRANS_LOCALE)) {
			String locale = intent.getStringExtra(INPUT_TRANS_LOCALE);
			ImageView localeIcon = (ImageView) findViewById(R.id.imageInputLocale);
      localeIcon.setImageResource(getLocaleCircleResources(locale));
		}

		if (intent.hasExtra(INPUT_TRANS_MESSAGE)) {
			mEditText.setText(intent.getStringExtra(INPUT_TRANS_MESSAGE));
		}
		// Places the cursor after any preset text.
		mEditText.setSelection(mEditText.length());
    mHistoryMessage = mEditText.getText().toString();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		 switch (id) {

			case R.id.button_ok :

				sendMessage();

			break;

			// Any other click, the cancel button included, hides the keyboard and closes with no
			// result.
			default :

				hideSoftInput(mEditText);
				finish();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hides the keyboard for every menu item, the up action included, before the base class
		// handles it.
		hideSoftInput(mEditText);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideSoftInput(mEditText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

  private void sendMessage() {

    hideSoftInput(mEditText);

    String message = mEditText.getText().toString();
    Intent i = new Intent();
    i.putExtra(INPUT_TRANS_ID, mTransId);
    i.putExtra(INPUT_TRANS_MESSAGE, mEditText.getText().toString());
    // Example: opened with "hi" and sent as "hi!" gives true; sending the text untouched gives
    // false.
    i.putExtra(INPUT_CHANGE_MESSAGE, !mHistoryMessage.equals(message));
    setResult(RESULT_OK, i);
    finish();

  }
}
