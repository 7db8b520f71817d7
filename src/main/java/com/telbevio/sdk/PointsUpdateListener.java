package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Shows the signed-in player's points, name and avatar in the top menu once both requests are
 * answered.
 */
public class PointsUpdateListener implements EventListener {
	private final TopMenuFragment fragment;
	private final PointsRequest pointsRequest;
	private final UserInfoRequest userInfoRequest;

	public PointsUpdateListener(TopMenuFragment fragment, PointsRequest pointsRequest, UserInfoRequest userInfoRequest) {
		this.fragment = fragment;
		this.pointsRequest = pointsRequest;
		this.userInfoRequest = userInfoRequest;
	}

	@Override
	public void onSuccess(Event event) {
		// A fragment without a view has nothing to show into, so the answer is dropped.
		if (fragment.getView() != null) {
			// This runs for whichever answer it listens on, yet reads both requests, so both must
			// be done by now.
			UserInfo info = userInfoRequest.getUserInfo();
			fragment.setPoints(pointsRequest.getPoints());
			fragment.setName(info.getNickname());
			fragment.setPersonalImage(info.getAvatarUrl());
		}
	}
}
