/*
 * Shows a leaderboard list. initTopMenu creates a LeaderboardAdapter and binds it to the
 * leaderboardList view. reloadData opens a cancelable loading dialog and posts a paged request on
 * the EventBus with a LeaderboardCallback built from this activity. The static accessors expose
 * the private adapter and dialog to other classes.
 */
package com.telbevio.sdk.activity;

import android.widget.ListView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.LeaderboardAdapter;
import com.telbevio.sdk.LeaderboardCallback;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.PagedRequest;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.ui.TopMenu;

public class LeaderboardActivity extends AbstractActivity {
	private LeaderboardAdapter adapter;
	private LoadingDialog progressDialog;

	public static LoadingDialog getProgressDialog(LeaderboardActivity activity) {
		return activity.progressDialog;
	}

	public static LeaderboardAdapter getAdapter(LeaderboardActivity activity) {
		return activity.adapter;
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtils.ResourceLookup.getIdentifier(this, "layout", "leaderboard");
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();

		// The adapter stays null until initTopMenu runs.
		adapter = new LeaderboardAdapter(this);

		final ListView leaderboardList = (ListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "leaderboardList"));
		leaderboardList.setAdapter(adapter);

		topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.NO_POINTS);
	}

	@Override
	protected final void reloadData() {
		super.reloadData();

		final Integer offset = 0;
		// Requests 20 entries per page with a 100×100 banner size.
		final PagedRequest request = new PagedRequest(20, new BannerSize(100, 100));

		// Each reload creates a new dialog and replaces the reference to the previous one.
		progressDialog = LoadingDialog.create(this);
		progressDialog.setCancelable(true);

		request.setCallback(new LeaderboardCallback(this));
		// The result arrives through the callback set above, not as a return value.
		EventBus.getInstance().post(request);
	}

}
