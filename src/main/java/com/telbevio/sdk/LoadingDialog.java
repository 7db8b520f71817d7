package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request to the server runs; not cancelable unless the caller makes it
 * so. Shown as soon as it is made, under any of its three names.
 */
public class LoadingDialog extends Dialog {

	private LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView; Android rejects window features requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		// Back does not close it; whoever opened it must dismiss it.
		setCancelable(false);
	}

	/**
	 * The dialog is already showing when returned.
	 */
	public static LoadingDialog open(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.show();
		return dialog;
	}

	public static LoadingDialog create(Context context) {
		return open(context);
	}

	public static LoadingDialog showLoading(Context context) {
		return open(context);
	}
}
