/*
 * Builds the leaderboard's rows from a kept list of players. setRows replaces the whole list, and
 * getView fills one row layout, looked up by name, with the place, nickname and score.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The leaderboard's rows: place, nickname and score of each player.
 */
public class LeaderboardAdapter extends ArrayAdapter<UserInfo> {

	public LeaderboardAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Clearing first replaces the rows rather than appending them, so a reload shows no
	 * duplicates.
	 */
	public void setRows(List<UserInfo> rows) {
		clear();
		addAll(rows);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Context context = getContext();
		// A recycled row is reused as it is, and only its texts are set again.
		if (view == null) {
			view = View.inflate(context, ResourceUtils.ResourceLookup.getLayout(context, "leaderboard_item"), null);
		}
		// The place is position + 1, so the first row shows 1; the rows must arrive best first.
		UserInfo row = getItem(position);
		((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "leaderboardPlace"))).setText(String.valueOf(position + 1));
		((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "leaderboardName"))).setText(row.getNickname());
		((TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "leaderboardScore"))).setText(String.valueOf(row.getScore()));
		return view;
	}
}
