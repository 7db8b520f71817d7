/*
 * LinearLayout that shows every item of a ListAdapter as a child row, all sharing one click
 * listener made by the subclass, and forwards clicks with the row position to an item listener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class CompoundListView extends LinearLayout {
	private ListAdapter adapter;
	private OnItemClickListener itemClickListener;
	private OnClickListener clickListener;

	public CompoundListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// createClickListener is called from the base constructor, before a subclass's own fields
		// are initialised, so an override must not depend on them.
		attachClickListener();
	}

	public CompoundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachClickListener();
	}

	public CompoundListView(Context context) {
		super(context);
		attachClickListener();
	}

	public void setAdapter (ListAdapter adapter) {
		this.adapter = adapter;
		// The rows of an earlier adapter go first, so calling setAdapter again replaces them.
		removeAllViews();
		populateItems();
	}

	public void setOnItemClickListener (OnItemClickListener l) {
		itemClickListener = l;
	}

	protected final void notifyItemClicked (int itemPosition, boolean checked) {
		if (itemClickListener != null) {
			// Passes the current adapter along with the position; nothing is sent when no item
			// listener is set.
			itemClickListener.onItemClick(adapter, itemPosition, checked);
		}
	}

	private void attachClickListener () {
		clickListener = createClickListener();
	}

	protected final void populateItems () {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView means every row is a new view from the adapter; a null
				// adapter adds nothing, and so does one with no items.
				View v = adapter.getView(i, null, this);
				v.setOnClickListener(clickListener);
				addView(v);
			}
		}
	}

	protected abstract OnClickListener createClickListener ();

	public interface OnItemClickListener {
		void onItemClick (ListAdapter adapter, int itemPosition, boolean checked);
	}

}
