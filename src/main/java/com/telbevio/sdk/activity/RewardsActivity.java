/*
 * Lists rewards in a ListView backed by a RewardsAdapter. initTopMenu creates the adapter and
 * binds the list, bindListeners attaches the item and reward listeners, and each reload posts a
 * RewardsRequest on the EventBus while a cancelable loading dialog is open. Static accessors
 * expose the adapter and the dialog to outside code.
 */
package com.telbevio.sdk.activity;

import android.content.res.Configuration;
import android.widget.ListView;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RewardItemClickListener;
import com.telbevio.sdk.RewardsAdapter;
import com.telbevio.sdk.RewardsCallback;
import com.telbevio.sdk.RewardsItemListener;
import com.telbevio.sdk.RewardsRequest;
import com.telbevio.sdk.SdkUtils.ResourceUtils;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Групповой спиок наград
 */
public class RewardsActivity extends AbstractActivity {
    private RewardsAdapter rewardsAdapter;
    private ListView rewardsList;
    private LoadingDialog progressDialog;

    public static RewardsAdapter getRewardsAdapter(final RewardsActivity activity) {
        return activity.rewardsAdapter;
    }

    public static LoadingDialog getProgressDialog(final RewardsActivity activity) {
        return activity.progressDialog;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getResourceId(this, "layout", "rewards");
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();

        // The adapter must already exist here, since initTopMenu creates it; otherwise
        // setRewardListener has no target.
        rewardsAdapter.setRewardListener(new RewardsItemListener(this));
        rewardsList.setOnItemClickListener(new RewardItemClickListener(this));
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        rewardsAdapter = new RewardsAdapter(this);
        bindRewardsList();

        topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.LOGINED);
    }

    @Override
    protected final void reloadData() {
        super.reloadData();
        // A reload always asks for filter 0; other filters come in through requestRewardsFor.
        requestRewards(0);
    }

    /**
     * Rebinding: an old list has its child views removed, then the ListView is looked up again and
     * given the same adapter, so the data survives a configuration change.
     */
    private void bindRewardsList() {
        if (rewardsList != null) {
            rewardsList.removeAllViewsInLayout();
            rewardsList = null;
        }
        rewardsList = (ListView) findViewById(ResourceUtils.getId(this, "rewardsList"));
        rewardsList.setAdapter(rewardsAdapter);
    }

    public static void requestRewardsFor(final RewardsActivity activity, final Integer filter) {
        activity.requestRewards(filter);
    }

    /**
     * Each call opens a new dialog and overwrites progressDialog, so getProgressDialog returns the
     * latest one. Images are requested at 128x128.
     */
    private void requestRewards(final Integer filter) {
        final RewardsRequest request = new RewardsRequest(7, filter);
        request.setImageSize(128, 128);
        progressDialog = LoadingDialog.open(this);
        progressDialog.setCancelable(true);
        request.setCallback(new RewardsCallback(this));
        EventBus.getInstance().post(request);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onConfigurationChanged runs when the activity is kept rather than recreated, so the list
        // is rebound to the view in the current layout.
        bindRewardsList();
    }
}
