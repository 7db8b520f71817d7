/*
 * List view whose rows are CheckedTextViews that flip their checked state on click and report the
 * row index and new state to the item listener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Automatically toggles and notifies appropriately on item click.
 *
 */
public class CheckedListView extends CompoundListView {
	public CheckedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedListView(Context context) {
		super(context);
	}

	@Override protected final OnClickListener createClickListener () {
		return new ToggleClickListener();
	}

	final class ToggleClickListener implements OnClickListener {
		private CheckedListView listView = CheckedListView.this;

		@Override
		public final void onClick (View v) {
			// Every row from the adapter must be a CheckedTextView, since each clicked view is
			// cast to one.
			CheckedTextView view = (CheckedTextView) v;

			//change state, since we "wrapped" by event handler here
			view.toggle();

			// The child index equals the adapter position because populateItems adds rows in
			// adapter order and setAdapter removes earlier rows first.
			int itemPosition = listView.indexOfChild(view);

			listView.notifyItemClicked(itemPosition, view.isChecked());
		}
	}
}
