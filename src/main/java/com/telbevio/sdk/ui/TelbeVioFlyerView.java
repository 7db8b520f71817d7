/*
 * Overlay layout that starts hidden, with a mostly opaque black background; it is clickable, so
 * touches on it are consumed instead of reaching the views beneath.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TelbeVioFlyerView extends LinearLayout {

	public TelbeVioFlyerView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		setup();
	}
	
	public TelbeVioFlyerView( Context context, AttributeSet attrs) {
		super( context, attrs );
		setup();
	}
	
	public TelbeVioFlyerView( Context context ) {
		super( context );
		setup();
	}
	
	private void setup() {
		this.setBackgroundColor(0xb6000000);
		this.setClickable(true);
		this.setVisibility(View.GONE);
	}
	
}
