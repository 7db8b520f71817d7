/*
 * Turns a text view's text into one clickable span that hands every click to the given listener.
 * setLinkListener does the same as attachLinkListener.
 */
package com.telbevio.sdk;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes a text view's whole text a link that the listener follows.
 */
public final class LinkUtils {

	private LinkUtils() {
	}

	public static void attachLinkListener(TextView view, final View.OnClickListener listener) {
		// The text is copied into a SpannableString, so a span can be set even on plain text.
		SpannableString text = new SpannableString(view.getText());
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The listener receives the text view the span belongs to.
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
	}

	public static void setLinkListener(TextView view, View.OnClickListener listener) {
		attachLinkListener(view, listener);
	}
}
