/*
 * Base card view that inflates its content in initInflater during construction, and shows or hides
 * itself together with its parent view, recording the time of each. show and hide notify an
 * optional visibility listener, and a close button bound by a subclass can be clicked from code.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telbevio.sdk.CloseClickListener;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Template for cards.
 * <p/>
 * Handles show/hide functionality.
 *
 */
public abstract class Card extends LinearLayout implements IPublicCard {
	protected ViewGroup parentView;
	protected LayoutInflater inflater;
	private android.widget.ImageView closeButton;
	private OnCardVisibilityListener visibilityListener;
	/**
	 * Set by show and hide; getVisibleTime is their difference, so it holds a span only after a
	 * show followed by a hide.
	 */
	private long showTime, hideTime;

	public Card(Context context) {
		super(context);
		initInflater(context);
	}

	public Card(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflater(context);
	}

	public Card(Context context, ViewGroup parentView) {
		// this(context) runs initInflater before parentView is assigned, so subclass inflation
		// must not use parentView.
		this(context);
		this.parentView = parentView;
	}

	public void setOnVisibilityListener(OnCardVisibilityListener l) {
		visibilityListener = l;
	}

	public void setOnCardLoadListener(OnCardLoadListener l) {
	}

	public long getVisibleTime() {
		return hideTime - showTime;
	}

	/**
	 * Empty, to be overriden.
	 */
	@Override
	public void destroy() {}

	protected void initInflater (Context context) {
		inflater = InflaterFactory.createInflater(context);
	}


	protected boolean show() {
		showTime = System.currentTimeMillis();
		setVisibility(View.VISIBLE);
		// Requires parentView; the constructors without one leave it null.
		parentView.setVisibility(View.VISIBLE);
		if (visibilityListener != null) {
			visibilityListener.onCardShown();
		}
		return true;
	}

	protected boolean hide() {
		hideTime = System.currentTimeMillis();
		setVisibility(View.GONE);
		parentView.setVisibility(View.GONE);
		if (visibilityListener != null) {
			visibilityListener.onCardClosed(this);
		}
		return true;
	}

	public abstract boolean hide(boolean fromUser);

	protected final void clickCloseButton () {
		// Valid only after bindCloseButton has set closeButton.
		closeButton.performClick();
	}

	protected final void bindCloseButton (Context context) {
		closeButton = (android.widget.ImageView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponExitButton"));
		closeButton.setOnClickListener(new CloseClickListener(this));
	}

}
