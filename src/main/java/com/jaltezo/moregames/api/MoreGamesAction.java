package com.jaltezo.moregames.api;

/**
 * Interface for proper data processing from service
 */
public interface MoreGamesAction {
	/**
	 * Called with the counts of new games and news once the service has broadcast its result.
	 */
	public void processNewData(int gamesAmount, int newsAmount);
}
