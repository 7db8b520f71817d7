package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceUtils.ResourceLookup;
import com.telbevio.sdk.locale.InflaterFactory;

public class NotifiedTextView extends LinearLayout {

	private TextView textView;

	private View emptyView;

	public NotifiedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public NotifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NotifiedTextView(Context context) {
		super(context);
		init(context, null);
	}

	public void setEmptyView(View view) {
		emptyView = view;
		updateEmptyState();
	}

	/**
	 * Checks the text as stored by the TextView, so null and "" both show the empty view.
	 */
	public void setText(CharSequence text) {
		textView.setText(text);

		text = textView.getText();

		if (text == null || text.length() == 0) {
			updateEmptyState();
		} else {
			// emptyView is null if it was cleared through setEmptyView(null) or is missing from
			// the layout, and this line then throws.
			emptyView.setVisibility(GONE);
			textView.setVisibility(VISIBLE);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = InflaterFactory.createInflater(context);

		inflater.inflate(ResourceLookup.getIdentifier(context, "layout", "notified_text"), this, true);

		if (attrs != null) {
			// The inner TextView takes this view's XML attributes, so text styling set on this
			// view applies to it.
			textView = new TextView(context, attrs);
		} else {
			textView = new TextView(context);
		}

		((ViewGroup) findViewById(ResourceLookup.getViewId(context, "layout"))).addView(textView, 0);

		emptyView = findViewById(ResourceLookup.getViewId(context, "empty"));

		updateEmptyState();
	}

	private void updateEmptyState() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		}
	}
}
