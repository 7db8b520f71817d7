/*
 * Flattens the groups into one row list, with each group followed by its rewards. Headers and
 * rewards get their own view types, so a recycled view always suits its row. Every group's more
 * button carries the group id as its tag and uses the listener given to setRewardListener.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards list: each group's name, with a button that shows the group alone, above its
 * rewards (image, title and points).
 */
public class RewardsAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Holds Group and Reward objects mixed in display order. getItem returns them as they are, and
	 * that is how a click listener tells a header from a reward.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	/**
	 * Headers bound before this is set keep the earlier listener until they are bound again.
	 */
	private View.OnClickListener rewardListener;

	public RewardsAdapter(Context context) {
		this.context = context;
	}

	public void setRewardListener(View.OnClickListener listener) {
		rewardListener = listener;
	}

	/**
	 * Replaces every row. Two groups of three rewards each give eight rows, with the headers at 0
	 * and 4. A group whose rewards list is null makes addAll throw.
	 */
	public void setGroups(List<RewardsRequest.Group> groups) {
		rows.clear();
		for (RewardsRequest.Group group : groups) {
			rows.add(group);
			rows.addAll(group.rewards);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a header and type 1 is a reward. The list therefore hands getView only
		// recycled views inflated from the row's own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof RewardsRequest.Group ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof RewardsRequest.Group) {
			RewardsRequest.Group group = (RewardsRequest.Group) row;
			// A layout is inflated only when no recycled view is given. The child ids are still
			// looked up by name each time a row is bound.
			if (view == null) {
				view = View.inflate(context, ResourceUtils.ResourceLookup.getLayout(context, "rewards_group"), null);
			}
			((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "rewardsGroupName"))).setText(group.name);
			View more = view.findViewById(ResourceUtils.ResourceLookup.getId(context, "rewardsGroupMore"));
			// The tag is the group id boxed as an Integer, which the more-button listener casts
			// back.
			more.setTag(group.id);
			more.setOnClickListener(rewardListener);
		} else {
			RewardsRequest.Reward reward = (RewardsRequest.Reward) row;
			if (view == null) {
				view = View.inflate(context, ResourceUtils.ResourceLookup.getLayout(context, "rewards_item"), null);
			}
			((PendingImageView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "rewardsItemImage"))).setImgUrl(reward.imageUrl);
			((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "rewardsItemTitle"))).setText(reward.title);
			((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "rewardsItemPoints"))).setText(String.valueOf(reward.points));
		}
		return view;
	}
}
