/*
 * Stand-in for Google Play games services' quest (com.google.android.gms.games.quest.Quest).
 */
package com.google.android.gms.games.quest;

public class Quest {
    private final String mQuestId;
    private final String mName;
    private final Milestone mCurrentMilestone;

    public Quest(String questId, String name, Milestone currentMilestone) {
        mQuestId = questId;
        mName = name;
        mCurrentMilestone = currentMilestone;
    }

    public String getQuestId() {
        return mQuestId;
    }

    public String getName() {
        return mName;
    }

    public Milestone getCurrentMilestone() {
        return mCurrentMilestone;
    }
}
