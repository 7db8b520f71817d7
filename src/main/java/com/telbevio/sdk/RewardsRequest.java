package com.telbevio.sdk;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Asks for the rewards by group, the first count of each group: of every group, or of the one
 * group the filter names (0 for all).
 */
public class RewardsRequest extends ApiRequest {
	private DataList<Group> groups;

	/**
	 * count limits the rewards in each group, not the number of groups.
	 */
	public RewardsRequest(int count, Integer filter) {
		super("rewards");
		put("count", count);
		// A filter of 0 asks for every group.
		put("group", filter);
	}

	public void setImageSize(int width, int height) {
		// Adds the wanted image width and height to the request's fields.
		new BannerSize(width, height).putInto(this);
	}

	@Override
	protected void setResponse(JsonObject response) {
		super.setResponse(response);
		// Read from the answer's "groups" field into Group objects, each holding its rewards.
		groups = Parsed.list(response.get("groups"), Group.class);
	}

	public DataList<Group> getGroups() {
		return groups;
	}

	/**
	 * A group of rewards, by id and name.
	 */
	public static class Group {
		int id;
		String name;
		List<Reward> rewards;
	}

	/**
	 * A reward: the offer it is, by id, with its title, image and the points it costs.
	 */
	public static class Reward {
		int id;
		String title;
		String imageUrl;
		int points;
	}
}
