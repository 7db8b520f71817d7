/*
 * Opens the first link found in a clicked text view's text through ResourceUtils.
 */
package com.telbevio.sdk;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Opens the link an offer's text shows.
 */
public class LinkClickListener implements View.OnClickListener {
	private final SingleOfferActivity activity;

	public LinkClickListener(SingleOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The view must be a TextView whose text is Spanned, or the casts fail.
		Spanned text = (Spanned) ((TextView) view).getText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		// Text without a URLSpan opens nothing; further links after the first are ignored.
		if (links.length > 0) {
			ResourceUtils.ResourceLookup.openUrl(activity, links[0].getURL());
		}
	}
}
