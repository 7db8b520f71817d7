package com.telbevio.sdk;

/**
 * The player's score after the server took the points sent to it.
 */
public class ScoreEvent extends SessionEvent {
	/**
	 * The total the server holds after the points were added, not the points just sent.
	 */
	private final int score;

	public ScoreEvent(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}
}
