/*
 * RelativeLayout paired with an empty-state view: setEmptyView shows the given view and hides this
 * layout with INVISIBLE, so the layout keeps its space. Passing null only clears the field and
 * leaves both visibilities unchanged.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NotifiedRelativeLayout extends RelativeLayout {

	private View emptyView;

	public NotifiedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifiedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifiedRelativeLayout(Context context) {
		super(context);
	}

	public void setEmptyView(View view) {
		emptyView = view;

		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);

			setVisibility(View.INVISIBLE);
		}
	}

}
