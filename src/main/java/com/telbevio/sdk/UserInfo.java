package com.telbevio.sdk;

/**
 * A player as the server shows them to others: nickname, score and avatar.
 */
public class UserInfo {
	/**
	 * There are no setters; the fields are filled by parsing the server's answer.
	 */
	private String nickname;
	private int score;
	private String avatarUrl;

	public String getNickname() {
		return nickname;
	}

	public int getScore() {
		return score;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
