package com.alvolor.threeway.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs shown by the activities.
 */
public class DialogUtil {

	private final Activity mActivity;

	public DialogUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A notice that can't be cancelled by Back; a null button text leaves that button out.
	 */
	public AlertDialog showNoticeDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// setCancelable(false) also keeps a tap outside from closing it; a button with a null
		// listener just dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false);
		if (okText != null) {
			builder.setPositiveButton(okText, okListener);
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		AlertDialog dialog = builder.create();
		// A finishing activity can't show a window; the dialog is still built and returned
		// unshown.
		if (!mActivity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
