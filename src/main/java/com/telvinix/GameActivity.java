/*
 * Exposes the host's root view, activity and thread-posting callback.
 */
package com.telvinix;

import android.app.Activity;
import android.view.View;

public interface GameActivity {
	View getView();
	Activity getActivity();
	PostCallback getCallback();
}
