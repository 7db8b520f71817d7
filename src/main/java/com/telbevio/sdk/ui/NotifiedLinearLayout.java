/*
 * LinearLayout paired with an empty-state view: setEmptyView shows the given view and hides this
 * layout with GONE, so the layout takes no space. Passing null only clears the field and leaves
 * both visibilities unchanged.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NotifiedLinearLayout extends LinearLayout {

	private View emptyView;

	public NotifiedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifiedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifiedLinearLayout(Context context) {
		super(context);
	}

	public void setEmptyView(View view) {
		emptyView = view;

		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);

			setVisibility(View.GONE);
		}
	}
}
