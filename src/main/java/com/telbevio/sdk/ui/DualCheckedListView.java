/*
 * Shows adapter items as rows that each hold a radio group with two choices, and rebuilds every
 * row whenever the adapter reports a change. setCheckedItemIds must run first with the id of the
 * RadioGroup and the ids of its two buttons. A click on a row presses the first button unless it
 * is already checked, so repeated clicks alternate between the two.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

public class DualCheckedListView extends CompoundListView {

  /**
   * Id of the RadioGroup looked up inside each clicked row; stays 0 until setCheckedItemIds is
   * called.
   */
  private int firstId;

  private int secondId;

  private int thirdId;

  public DualCheckedListView(Context context) {
    super(context);
  }

  public DualCheckedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DualCheckedListView(Context context,
                             AttributeSet attrs,
                             int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Call before any row is clicked, because ItemClickListener reads these three fields on every
   * click.
   */
  public void setCheckedItemIds(int id1, int id2, int id3) {
    firstId = id1;
    secondId = id2;
    thirdId = id3;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    // Each adapter passed in gets its own ChangeObserver, so any later data change rebuilds the
    // rows.
    adapter.registerDataSetObserver(new ChangeObserver());
  }

  @Override
  protected final OnClickListener createClickListener() {
    return new ItemClickListener();
  }

  final class ChangeObserver extends DataSetObserver {

    private DualCheckedListView view = DualCheckedListView.this;

    private ChangeObserver() {
    }

    @Override
    public final void onChanged() {
      // Rows are rebuilt from scratch: all child views are removed first, then populateItems runs
      // again.
      view.removeAllViews();
      view.populateItems();
    }
  }

  final class ItemClickListener implements OnClickListener {

    private DualCheckedListView owner = DualCheckedListView.this;

    private ItemClickListener() {
    }

    @Override
    public final void onClick(View item) {
      RadioGroup parent = (RadioGroup) item.findViewById(owner.firstId);
      View midRadio = parent.findViewById(owner.secondId);
      // Example: if the secondId button is checked, the thirdId button is clicked; if neither is
      // checked or thirdId is, the secondId button is clicked.
      if (parent.getCheckedRadioButtonId() == owner.secondId) {
        midRadio = parent.findViewById(owner.thirdId);
      }
      midRadio.performClick();
    }
  }
}
