/*
 * Stand-in for AdColony's V4VC listener (com.jirbo.adcolony): hears the reward of a V4VC video.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
