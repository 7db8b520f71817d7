/*
 * Stand-in for Google Play games services' quest milestone (com.google.android.gms.games.quest.Milestone).
 */
package com.google.android.gms.games.quest;

public class Milestone {
    private final String mMilestoneId;
    private final byte[] mCompletionRewardData;

    public Milestone(String milestoneId, byte[] completionRewardData) {
        mMilestoneId = milestoneId;
        mCompletionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return mMilestoneId;
    }

    public byte[] getCompletionRewardData() {
        return mCompletionRewardData;
    }
}
