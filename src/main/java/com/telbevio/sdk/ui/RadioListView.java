/*
 * A CompoundListView that keeps at most one child checked, tracking its position in checkedIndex,
 * which is -1 for none. Children are cast to CheckedTextView throughout. Clicks move the check at
 * once and report the new index. setItemChecked records a position that onLayout then applies to
 * the matching child.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class RadioListView extends CompoundListView {

    /**
     * getChildAt returns null for an out-of-range index, so -1 or a stale position gives null and
     * the lookup is skipped.
     */
    private int checkedIndex = -1;

    public RadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioListView(Context context) {
        super(context);
    }

    public RadioListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemChecked(int position, boolean value) {
        // The old view is unchecked at once; the new one is checked at the next layout pass, and
        // the value argument is ignored.
        CheckedTextView oldView = (CheckedTextView)getChildAt(checkedIndex);
        if (oldView != null && checkedIndex != position) {
            oldView.setChecked(false);
        }
        // Any negative position is normalised to -1, meaning nothing is checked.
        checkedIndex = (position < 0) ? -1 : position;
    }

    final class ItemClickListener implements OnClickListener {

        private RadioListView owner = RadioListView.this;

        @Override
        public final void onClick(View view) {
            // If the already checked item is clicked, it is toggled off here and back on below. It
            // stays checked, and its index is reported again.
            CheckedTextView uncheckedView = (CheckedTextView)owner.getChildAt(owner.checkedIndex);
            if (uncheckedView != null) {
                uncheckedView.toggle();
            }
            CheckedTextView checkedView = (CheckedTextView)view;
            checkedView.toggle();
            // The index is taken from the clicked view's actual position among the children.
            owner.checkedIndex = owner.indexOfChild(checkedView);
            owner.notifyItemClicked(owner.checkedIndex, true);
        }
    }

    @Override
    protected final OnClickListener createClickListener() {
        return new ItemClickListener();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // set checked state of initial item
        CheckedTextView checkedView = (CheckedTextView)getChildAt(checkedIndex);
        if (checkedView != null) {
            checkedView.setChecked(true);
        }
    }
}
