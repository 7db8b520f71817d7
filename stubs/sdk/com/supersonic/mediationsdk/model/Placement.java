/*
 * Stand-in for the Supersonic mediation SDK's rewarded video placement
 * (com.supersonic.mediationsdk.model.Placement): the reward it gives.
 */
package com.supersonic.mediationsdk.model;

public class Placement {
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
