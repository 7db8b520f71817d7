/*
 * Gallery that can clip its drawing to a rounded rectangle covering its whole size, with a 7 dp
 * corner radius. The constructors read the clip flag from XML attributes and build an empty path.
 * onSizeChanged fills the path with the current bounds, and onDraw applies it while clipping is
 * on.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Gallery;

import com.telbevio.sdk.ResourceUtils;

public class ZeeGallery extends Gallery {
	static {
		new RectF();
	}

	private static final String[] attrNames = new String[] {
		"clip",
		"gravity",
		"margin_left"
	};
	
	private Path clipPath;
	private float cornerRadius;
	/**
	 * Stays false unless the clip attribute or setClip turns it on.
	 */
	private boolean clip = false;
	private Paint bluePaint;
	private Paint whitePaint;
	private float density;
	
	public ZeeGallery(Context context) {
		super(context);
		readAttributes(context, null);
	}
	
	public ZeeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public ZeeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (clip) {
			// The clip is applied before the default drawing, so that drawing is limited to the
			// rounded shape.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int previousWidth,
			int previousHeight) {
		
	    RectF rect = new RectF(0, 0, w, h);
	    // Clears the old shape so the path holds a single rectangle for the new size.
	    clipPath.rewind();
	    clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
    	TypedArray ta = context.obtainStyledAttributes(attrs, ResourceUtils.ResourceLookup.getAttrIds(context, attrNames));
    	
    	int n = ta.getIndexCount();
    	for (int i = 0; i < n; ++i) {
    		int attr = ta.getIndex(i);
    		switch (attr) {
    			// The indexes follow attrNames: 0 clip, 1 gravity, 2 margin_left.
    			case 0: clip = ta.getBoolean(attr, true); break;
    			case 1: int gravity = ta.getInt(attr, 2); break;
    			case 2: float size = ta.getDimension(attr, 0); break;
    				
    		}
    	}
    	
    	ta.recycle();
    	
    	whitePaint = new Paint();
    	whitePaint.setColor(Color.WHITE);
    	whitePaint.setStyle(Style.FILL);
    	
    	bluePaint = new Paint();
    	bluePaint.setColor(Color.rgb(40, 40, 255));
    	bluePaint.setStyle(Style.FILL);
    	
    	Resources  resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	// density is the pixels per dp; at density 2 the corner radius becomes 14 px.
    	this.density =  metrics.density;
    	
    	float p = metrics.density;
    	float borderSize = metrics.density * 1;
    	float margin = metrics.density * 1;
    	cornerRadius = metrics.density * 7;
    	
    	// Created here, so every constructor has a path ready before onSizeChanged uses it.
    	clipPath = new Path();
    	
    }
	
	/**
	 * The new value is used on the next draw.
	 */
	public void setClip(boolean clip) {
		this.clip = clip;
	}
}
