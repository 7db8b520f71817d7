/*
 * A collapsible section made of a header, which holds a title and a check box, and a content area
 * below it. The constructor reads custom attributes in two passes. The first pass chooses between
 * two header layouts, and the second styles the views inside the inflated header and wires the
 * check box and header button to listeners from the sdk package. Children added later, for example
 * from XML, are redirected into the inner content layout, and only the header itself is attached
 * directly. setChecked slides the content wrapper in or out, and when collapsing it hands the end
 * of the animation to a CollapseAnimationListener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.sdk.CollapseAnimationListener;
import com.telbevio.sdk.ExpandButtonClickListener;
import com.telbevio.sdk.ExpandCheckedChangeListener;
import com.telbevio.sdk.ResourceUtils;

public class ExpandedLayout extends LinearLayout {

  /**
   * Stays true until a non-header child is added; while true, setChecked does nothing.
   */
  private boolean contentEmpty = true;

  /**
   * Initial state from the expanded attribute; when true, the first content child makes the
   * wrapper visible. setChecked does not change it.
   */
  private boolean expandedState = false;

  private RelativeLayout headerLayout;

  private LinearLayout headerButton;

  private LinearLayout contentWrap;

  private LinearLayout contentLayout;

  private CheckBox checkBox;

  private TextView titleView;

  /**
   * The switch statements below match positions in this array (0 for text, 1 for useLeft, 2 for
   * expanded and so on), so the order must stay in step with those cases.
   */
  private static final String[] attrNames = {
      "text", "useLeft", "expanded", "textColor",
      "textSize", "expandedBackground", "expandedContentBackground"
  };

  public static LinearLayout getContentWrap(ExpandedLayout layout) {
    return layout.contentWrap;
  }

  public static CheckBox getCheckBox(ExpandedLayout layout) {
    return layout.checkBox;
  }

  public ExpandedLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray array = context.obtainStyledAttributes(attrs,
        ResourceUtils.ResourceLookup.getStyleable(context, attrNames));
    // getIndexCount counts only the attributes actually set, and getIndex maps each of them back
    // to its position in attrNames.
    int indexes = array.getIndexCount();

    // Setting layout style and parameters
    boolean useLeftCheckbox = false;
    // A separate first pass is needed because the header layout must be chosen before inflation,
    // while every other attribute targets views inside that layout.
    for (int index = 0; index < indexes; index++) {
      int attIndex = array.getIndex(index);
      switch (attIndex) {
        case 1:
          useLeftCheckbox = array.getBoolean(attIndex, false);
          break;
      }
    }

    int id = useLeftCheckbox
        ? ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "expanded_button_left")
        : ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "expanded_button");

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent; it is attached at the end of the constructor through the
    // overridden addView, which recognises it with equals.
    headerLayout = (RelativeLayout) inflater.inflate(id, null);
    titleView = (TextView) headerLayout.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "expandedText"));
    checkBox = (CheckBox) headerLayout.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "expandedCheckBox"));
    contentLayout = (LinearLayout) headerLayout.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "expandContent"));
    contentWrap = (LinearLayout) headerLayout.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "expandedContentWrap"));
    headerButton = (LinearLayout) headerLayout.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "expandedButtonLayout"));
    headerButton.setClickable(true);

    for (int index = 0; index < indexes; index++) {
      int attIndex = array.getIndex(index);
      switch (attIndex) {
        case 0:
          titleView.setText(array.getString(attIndex));
          break;
        case 1:
          array.getBoolean(attIndex, false);
          break;
        case 2:
          expandedState = array.getBoolean(attIndex, false);
          break;
        case 3:
          titleView.setTextColor(array.getColor(attIndex, -1));
          break;
        case 4:
          // getDimension already returns pixels, so the size is applied in px units to avoid
          // scaling it a second time.
          titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array
              .getDimension(attIndex, 8.0f));
          break;
        case 5:
          //noinspection deprecation
          headerButton.setBackgroundDrawable(array.getDrawable(attIndex));
          break;
        case 6:
          contentWrap.setBackgroundResource(array.getResourceId(attIndex, -1));
          break;
      }
    }
    array.recycle();

    // The state is set before the listener is installed, so the initial value does not trigger an
    // expand or collapse.
    checkBox.setChecked(expandedState);
    checkBox.setOnCheckedChangeListener(new ExpandCheckedChangeListener(this));
    headerButton.setOnClickListener(new ExpandButtonClickListener(this));

    // Passes through the overridden addView, whose header check sends it to the real LinearLayout.
    addView(headerLayout);
    invalidate();
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // Every other child lands in contentLayout with the caller's index and params; the wrapper
    // becomes visible only if the layout started expanded.
    if (child.equals(headerLayout)) {
      super.addView(child, index, params);
    } else {
      contentLayout.addView(child, index, params);
      contentEmpty = false;
      if (expandedState) {
        contentWrap.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Does nothing while no content child exists. Expanding shows the wrapper and slides it from its
   * own height above down to 0; for a 200 px wrapper that is y = -200 to 0 over 500 ms. Collapsing
   * slides from 0 to -200 and leaves visibility to expandListener.
   */
  public void setChecked(boolean state) {
    if (!contentEmpty) {
      TranslateAnimation translateAnimation;
      if (state) {
        contentWrap.setVisibility(View.VISIBLE);
        translateAnimation = new TranslateAnimation(
            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, -contentWrap.getHeight(), Animation.ABSOLUTE, 0);
      } else {
        translateAnimation = new TranslateAnimation(
            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -contentWrap.getHeight());
        translateAnimation.setAnimationListener(expandListener);
      }
      translateAnimation.setDuration(500);
      // A factor of 1 gives a plain quadratic ease-in, so the slide starts slowly and speeds up.
      translateAnimation.setInterpolator(new AccelerateInterpolator(1));
      contentWrap.startAnimation(translateAnimation);
    }
  }

  public void setText(String text) {
    titleView.setText(text);
  }

  /**
   * The field initializer runs before the constructor body, so the listener already exists by the
   * time setChecked can be called.
   */
  private Animation.AnimationListener expandListener = new CollapseAnimationListener(this);
}
