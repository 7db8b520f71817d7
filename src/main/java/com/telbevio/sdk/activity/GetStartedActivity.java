/*
 * Shows a three-page introductory pager locked to portrait, advancing one page every five seconds
 * until the user touches it, and leaves for the SDK's entry activity when skip is pressed.
 * onCreate wires the pager, its marker radio group and the skip button, then schedules
 * AutoScrollTask on a Handler the activity keeps. The task reposts itself on that Handler, and
 * onTouch removes it, so after the first touch nothing schedules it again. PageChangeListener
 * keeps the markers in step with the selected page and hides skip on the last page. Both the skip
 * button and the third fragment's SkipCallback end in the same SkipClickListener.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.fragment.GetStartedBaseFragment;
import com.telbevio.sdk.fragment.GetStartedFragment1;
import com.telbevio.sdk.fragment.GetStartedFragment2;
import com.telbevio.sdk.fragment.GetStartedFragment3;
import com.telbevio.sdk.locale.LocalizedActivity;

public class GetStartedActivity extends LocalizedActivity implements View.OnTouchListener, GetStartedFragment3.SkipCallback {

	private Handler handler;
	private SkipClickListener skipListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Portrait is requested before super.onCreate and before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils.ResourceLookup.getLayout(this, "get_started_pager"));

		// On API 10 and below the support action bar is hidden. Any exception from that call is
		// swallowed so the screen still opens.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				getSupportActionBar().hide();
			} catch (Exception e) {
			}
		}

		skipListener = new SkipClickListener();

		// These fields are declared further down and are assigned only here.
		pager = (SmoothViewPager) findViewById(ResourceUtils.ResourceLookup.getId(this, "pager"));
		pagerMarkers = (RadioGroup) findViewById(ResourceUtils.ResourceLookup.getId(this, "gs_markers"));
		skipButton = findViewById(ResourceUtils.ResourceLookup.getId(this, "skip_button"));
		skipButton.setOnClickListener(skipListener);

		pagerAdapter = new GetStartedPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Touching the pager cancels auto-scroll; see onTouch.
		pager.setOnTouchListener(this);
		pager.setOnPageChangeListener(new PageChangeListener());

		handler = new Handler();
		// The first automatic advance happens 5000 ms after creation, and each later advance is
		// reposted by the task itself.
		autoScrollTask = new AutoScrollTask(pager, handler);
		handler.postDelayed(autoScrollTask, 5000);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the pager, so the user's swipe still works.
		// Restoring the default scroller drops the fixed-duration scroller that AutoScrollTask
		// installs at page 0.
		handler.removeCallbacks(autoScrollTask);
		pager.setDefaultScroller();
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
		// after a configuration change.
		pagerAdapter.notifyDataSetChanged();
	}

	private SmoothViewPager pager;
	private RadioGroup pagerMarkers;
	private FragmentPagerAdapter pagerAdapter;
	private AutoScrollTask autoScrollTask;
	private View skipButton;

	@Override
	public MenuInflater getMenuInflater() {
		return null;
	}

	static final class GetStartedPagerAdapter extends FragmentPagerAdapter {

		public GetStartedPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// This count must match the number of marker children in gs_markers. onPageSelected
			// indexes those children by page position and uses their count to find the last page.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			GetStartedBaseFragment fragment;
			switch (position) {
				case 0:
					fragment = new GetStartedFragment1();
					break;
				case 1:
					fragment = new GetStartedFragment2();
					break;
				// Position 2, and any other position, gets the third fragment.
				default:
					fragment = new GetStartedFragment3();
					break;
			}

			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone whenever
			// notifyDataSetChanged is called.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Advances the pager one page per run and reposts itself every 5000 ms until it reaches the
	 * last page.
	 */
	static final class AutoScrollTask implements Runnable {

		private SmoothViewPager pager;
		private Handler handler;

		private AutoScrollTask(SmoothViewPager pager, Handler handler) {
			this.pager = pager;
			this.handler = handler;
		}

		@Override
		public void run() {
			final int currentItem = pager.getCurrentItem();
			// The fixed-duration scroller is installed only when starting from page 0.
			if (currentItem == 0) {
				pager.setScroller(new SmoothViewPager.FixedDurationScroller(pager.getContext()));
			}

			// Trace with 3 pages: a run at 0 sets the scroller, moves to 1 and reposts; a run at 1
			// moves to 2 and reposts; a run at 2 fails the test (2 < 2), restores the default
			// scroller and stops.
			if (currentItem < pager.getAdapter().getCount() - 1) {
				int nextItem = pager.getCurrentItem() + 1;
				pager.setCurrentItem(nextItem, true);
				handler.postDelayed(this, 5000);
			} else {
				pager.setDefaultScroller();
			}
		}
	}

	public final class PageChangeListener implements ViewPager.OnPageChangeListener {

		private GetStartedActivity activity = GetStartedActivity.this;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Assumes the marker radio buttons are laid out in the same order as the pages.
			final int id = activity.pagerMarkers.getChildAt(position).getId();
			activity.pagerMarkers.check(id);

			// With three markers, page index 2 hides skip, and any earlier page shows it again.
			if (position == activity.pagerMarkers.getChildCount() - 1) {
				activity.skipButton.setVisibility(View.INVISIBLE);
			} else {
				activity.skipButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public final void onSkip(View skipButton) {
		// skipListener is null only before onCreate has run.
		if (skipListener != null) {
			skipListener.onClick(skipButton);
		}
	}

	final class SkipClickListener implements View.OnClickListener {

		private GetStartedActivity activity = GetStartedActivity.this;

		public final void onClick(View v) {
			// The entry activity is started before this one finishes, so going back does not
			// return to the intro.
			final Context ctx = v.getContext();
			Intent intent = new Intent(ctx, TelbeVio.getEntryActivityClass());
			ctx.startActivity(intent);
			activity.finish();
		}
	}
}
