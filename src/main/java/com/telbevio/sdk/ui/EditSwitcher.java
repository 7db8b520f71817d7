/*
 * Presents a text value as a label that becomes an inline editor when tapped and turns back into a
 * label when editing ends. init builds both children from the same attributes, with the label at
 * index 0 and the editor at index 1. A click flips to the editor and focuses it. Gaining focus
 * copies the label text in and raises the soft keyboard. Losing focus copies the edited text back,
 * hides the keyboard, flips back and reports the value to the OnCompleteListener. Releasing Back,
 * Enter or Menu also ends editing through reset.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class EditSwitcher extends ViewSwitcher
    implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

  /**
   * Looked up once in init and used both to show and to hide the keyboard for the editor.
   */
  private InputMethodManager inputMethodManager;

  /**
   * Optional; while null, finished edits are only copied to the label.
   */
  private OnCompleteListener completeListener;

  public EditSwitcher(Context context) {
    super(context);
    init(context, null);
  }

  public EditSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Updates only the label; the editor picks this text up the next time it gains focus.
   */
  public void setText(CharSequence text) {
    ((TextView) getChildAt(0)).setText(text);
  }

  public void setOnCompleteListener(OnCompleteListener listener) {
    completeListener = listener;
  }

  @Override
  public void onClick(View view) {
    // With two children, showNext moves from the label at index 0 to the editor at index 1, and
    // the focus request lets onFocusChange load the label text into it.
    showNext();
    getCurrentView().requestFocus();
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // The cast holds because this focus listener is only installed on the EditText created in
    // init.
    EditText input = (EditText) view;
    if (!hasFocus) {
      CharSequence value = input.getText().toString();
      ((TextView) getChildAt(0)).setText(value);
      inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
      // From the editor at index 1, showNext wraps around to the label at index 0.
      showNext();
      if (completeListener != null) {
        completeListener.onComplete(input.getText());
      }
    } else {
      CharSequence text = ((TextView) getChildAt(0)).getText();
      input.setText(text);
      // Puts the cursor after the last character; for example, a 5-character label gives selection
      // 5.
      input.setSelection(text.length());
      inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_ENTER
        || keyCode == KeyEvent.KEYCODE_MENU) {
      // Only the key release acts, so one press ends editing once rather than on both down and up.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        EditText input = (EditText) view;
        // A focused editor reports its value through onFocusChange when reset hides it.
        if (completeListener != null && !input.hasFocus()) {
          completeListener.onComplete(input.getText());
        }
        reset();
      }
    }
    // The key is never consumed, so the editor and the rest of the view hierarchy still receive
    // it.
    return false;
  }

  private void init(Context context, AttributeSet attrs) {
    // The label is added first so that it becomes child 0, the index that setText and
    // onFocusChange read.
    TextView text = new TextView(context, attrs);
    addView(text);
    EditText edit = new EditText(context, attrs);
    edit.setOnFocusChangeListener(this);
    edit.setOnKeyListener(this);
    // Plain text class with no multi-line flag.
    edit.setInputType(InputType.TYPE_CLASS_TEXT);
    addView(edit);
    setOnClickListener(this);

    InputMethodManager manager = (InputMethodManager) getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager = manager;
  }

  /**
   * Defines a callback that is invoked when an user made up
   * their mind to edit the view or not.
   */
  public interface OnCompleteListener {

    /**
     * Invoked when an user commits changes intended to occur
     * by the specified event source.
     *
     * @param newValue the new value to commit
     */
    void onComplete(CharSequence newValue);
  }
}
