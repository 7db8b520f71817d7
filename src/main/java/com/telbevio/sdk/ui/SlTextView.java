/*
 * Shows text with wider letter spacing by putting a non-breaking space between each pair of
 * characters and scaling those spaces horizontally with spans. The scale comes from the
 * letterSpacing attribute read during construction, and getText returns the text as it was given,
 * without the added spaces.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbevio.sdk.ResourceUtils;

public class SlTextView extends TextView {

	private static final String[] attrNames = new String[] {
		"letterSpacing"
	};
	
	/**
	 * Text as passed in, before any spaces are added.
	 */
	private CharSequence text;
	/**
	 * Value of letterSpacing; the default 0 draws each inserted space at a tenth of its normal
	 * width.
	 */
	private float textScale = 0;
	
	public SlTextView(Context context) {
		super(context);
	}
	
	public SlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public SlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		
		// Letter spacing is emulated by non-breaking spaces between characters, scaled horizontally
		StringBuilder newText = new StringBuilder();
		// A null text leaves the builder empty, so an empty spannable is shown.
		for (int i = 0; this.text != null && i < this.text.length(); ++i) {
			newText.append(this.text.charAt(i));
			if (i + 1 < this.text.length()) {
				newText.append("\u00A0");
			}
		}
		
		SpannableString spannable = new SpannableString(newText.toString());
		// -1 maps to 0.1 and any other value to itself plus one; the span factor is this divided
		// by ten, so letterSpacing 4 gives 5, then 0.5.
		float scale = textScale == -1 ? 0.1f : (textScale + 1.0f);
		if (newText.toString().length() > 1) {
			// Inserted spaces sit at the odd indices: "abc" becomes a, space, b, space, c, with
			// spans on 1 and 3.
			for (int i = 1; i < newText.toString().length(); i += 2) {
				spannable.setSpan(new ScaleXSpan(scale / 10.0f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		super.setText(spannable, BufferType.SPANNABLE);
	}
	
	@Override
	public CharSequence getText() {
		return text;
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
    	TypedArray ta = context.obtainStyledAttributes(attrs, ResourceUtils.ResourceLookup.getAttrIds(context, attrNames));
    	
    	int n = ta.getIndexCount();
    	for (int i = 0; i < n; ++i) {
    		int attr = ta.getIndex(i);
    		switch (attr) {
    			// Index 0 is letterSpacing, the only name requested.
    			case 0: textScale = ta.getFloat(attr, 0); break;
    		}
    	}
    	
    	ta.recycle();
    	// Rebuilds the stored text so the scale just read is applied.
    	setText(text);
    }
}
