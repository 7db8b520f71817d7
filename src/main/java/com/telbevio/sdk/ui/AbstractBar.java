/*
 * Base for bar views that inflate one of two layouts, depending on whether ApiClient reports a
 * logged-in user, and keep that layout current from events. Construction wraps the context,
 * creates the listeners and a Handler, then inflates. While attached, a session listener stores a
 * new score and queues message -91, an account listener re-inflates and queues -90, and locale
 * refreshes queue -90. handleMessage turns -90 into updateContent and -91 into showScore. Becoming
 * visible again re-inflates if the login state changed since the last inflate.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.AccountEvent;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.BarClickListener;
import com.telbevio.sdk.Event;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.EventListener;
import com.telbevio.sdk.LocaleContextWrapper;
import com.telbevio.sdk.LocaleSettings;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.ScoreEvent;
import com.telbevio.sdk.SessionEvent;
import com.telbevio.sdk.UserInfo;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Base implementation of bars. Handles all the subscription to
 * various events. Layout content, defined in subclasses
 * still has to be updated "by hand".
 * <p/>
 * Automatically switches layouts based on registered(logged in)
 * or non-registered user.
 *
 */
public abstract class AbstractBar extends LinearLayout implements Handler.Callback, LocaleSettings.RefreshListener {
	private ScoreListener scoreListener;
	private LayoutRefreshListener refreshListener;
	/**
	 * Written by ScoreListener just before it queues message -91, then read by showScore inside
	 * handleMessage.
	 */
	public int score;
	/**
	 * Bound to the looper of the thread that built the bar, so queued updates run there rather
	 * than on the thread that posted the event.
	 */
	public Handler handler;
	/**
	 * Used to determine if account status is changed between registered and
	 * non-registered accounts. Important, since UI looks completely different
	 * for registered and non-registered accounts.
	 */
	private boolean loggedIn;

	@SuppressWarnings("unused")
	public AbstractBar(Context context, AttributeSet attrs) {
		// The wrapper becomes this view's context, so every later getContext call sees it,
		// including the inflater and the resource lookups.
		super(new LocaleContextWrapper(context), attrs);
		// Listeners and the handler must exist before inflateLayout.
		initListeners();
		inflateLayout();
	}

	@SuppressWarnings("unused")
	public AbstractBar(Context context) {
		super(new LocaleContextWrapper(context));
		initListeners();
		inflateLayout();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onWindowVisibilityChanged (int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only a change to visible does work; hidden or gone states just pass to the superclass.
		if (visibility == View.VISIBLE) {
			// loggedIn records the state the current layout was inflated for, so a mismatch means
			// the user logged in or out while the bar was not visible.
			if (ApiClient.getInstance().isLoggedIn() != loggedIn) {
				inflateLayout();
			}

			//check if content was updated
			updateContent();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each registration here is matched by an unregister in onDetachedFromWindow, so a
		// detached bar gets no events.
		EventBus.getInstance().register(SessionEvent.class, scoreListener);
		EventBus.getInstance().register(AccountEvent.class, refreshListener);
		LocaleSettings.getInstance().addRefreshListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getInstance().unregister(SessionEvent.class, scoreListener);
		EventBus.getInstance().unregister(AccountEvent.class, refreshListener);
		LocaleSettings.getInstance().removeRefreshListener(this);
	}

	/**
	 * Views are heavily dependent on locale. Handles cheking
	 * changes in locale settings.
	 */
	@Override
	public final void onRefresh() {
		//refresh data
		handler.sendEmptyMessage(-90);
	}

	/**
	 * Reset notices from LocaleSettings need no action here; only onRefresh updates the bar.
	 */
	@Override
	public final void onReset() {}

	private void initListeners() {
		scoreListener = new ScoreListener();
		refreshListener = new LayoutRefreshListener();
		handler = new Handler(this);

		// Clicks anywhere on the bar go to a BarClickListener given this bar.
		setOnClickListener(new BarClickListener(this));
	}

	/**
	 * Removes the old children before inflating into this view, so switching layouts never leaves
	 * both sets, and sets loggedIn to match the layout chosen.
	 */
	private void inflateLayout() {
		//clear out previous data
		removeAllViews();

		//inflate new layout
		final Context context = getContext();

		LayoutInflater inflater = InflaterFactory.createInflater(context);

		if (ApiClient.getInstance().isLoggedIn()) {
			inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", getRegisteredLayout()), this);
			loggedIn = true;
		}
		else {
			inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", getUnregisteredLayout()), this);
			loggedIn = false;
		}
	}

	protected abstract String getUnregisteredLayout ();

	protected abstract String getRegisteredLayout ();

	protected abstract void updateContent();

	/**
	 * Does nothing for a null userInfo. The barName view's current text is used as the format
	 * pattern, so it must hold a placeholder as inflated; after one call it holds the filled-in
	 * name instead.
	 */
	public final void bindUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			final Context context = getContext();

			TextView textView;
			textView = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "barName"));

			String nickname = userInfo.getNickname();

			// Names longer than 8 characters are cut to 8 plus an ellipsis: the 10-character
			// abcdefghij becomes abcdefgh..., while an 8-character name is left whole.
			if (nickname.length() > 8) {
				nickname = nickname.substring(0, 8) + "...";
			}

			textView.setText(String.format(textView.getText().toString(), nickname));

			showScore(userInfo.getScore());
		}
	}

	/**
	 * Fills banner_reg_score from the bar_reg_short_score pattern; the score is passed as a
	 * String, so the pattern's placeholder must take text, e.g. a %s pattern with score 120 shows
	 * 120 in its place.
	 */
	private void showScore(final int score) {
		final Context context = getContext();

		TextView textView;
		textView = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "banner_reg_score"));
		final String scoreString = ResourceUtils.ResourceLookup.getString(context, "bar_reg_short_score");
		final String scoreText = String.format(scoreString, String.valueOf(score));
		textView.setText(scoreText);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for the two codes this bar posts itself and false for any other, so the
		// Handler treats unknown messages as unhandled.
		boolean result = true;

		switch (msg.what) {
			case -90: {
				updateContent();
				break;
			}
			case -91: {
				showScore(score);
				break;
			}
			default: {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Acts only while logged in; the score is stored on the bar and applied through the handler,
	 * not set on the view directly.
	 */
	final class ScoreListener implements EventListener {
		private AbstractBar bar = AbstractBar.this;

		@Override
		public final void onEvent(Event event) {
			if (ApiClient.getInstance().isLoggedIn()) {
				ScoreEvent scoreEvent = (ScoreEvent) event;
				bar.score = scoreEvent.getScore();
				bar.handler.sendEmptyMessage(-91);
			}
		}

		@Override
		public final void onEventRemoved(Event actionEvent) {
		}

	}

	/**
	 * Re-inflates at once on any account event, which also refreshes loggedIn, then queues -90 so
	 * updateContent fills the new layout.
	 */
	final class LayoutRefreshListener implements EventListener {
		private AbstractBar bar = AbstractBar.this;

		@Override
		public final void onEvent(Event event) {
			bar.inflateLayout();
			bar.handler.sendEmptyMessage(-90);
		}

		@Override
		public final void onEventRemoved(Event actionEvent) {
		}

	}
}
