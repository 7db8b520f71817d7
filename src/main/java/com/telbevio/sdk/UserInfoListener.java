/*
 * Fills a name TextView and a points TextView from a finished UserInfoRequest. onSuccess shows the
 * nickname and writes the score into the bar_reg_short_score string resource.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.widget.TextView;

import com.telbevio.sdk.ui.Flyer;

/**
 * Shows the signed-in player's name and points in a push reward's header.
 */
public class UserInfoListener implements EventListener {
	private final TextView name;
	private final Context context;
	private final TextView points;

	public UserInfoListener(Flyer flyer, TextView name, Context context, TextView points) {
		this.name = name;
		this.context = context;
		this.points = points;
	}

	@Override
	public void onSuccess(Event event) {
		// The event must be a UserInfoRequest, or this cast throws ClassCastException.
		UserInfo info = ((UserInfoRequest) event).getUserInfo();
		name.setText(info.getNickname());
		points.setText(String.format(ResourceUtils.ResourceLookup.getString(context, "bar_reg_short_score"), info.getScore()));
	}
}
