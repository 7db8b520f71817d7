/*
 * Stand-in for Google Play games services' quests API (com.google.android.gms.games.quest.Quests):
 * a quest the player completes (complete(), the service's side) is told to the registered
 * listener on the main thread; each claim is recorded in standin.SdkRecord; the quests screen is
 * action ACTION_SHOW.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.SdkRecord;

public class Quests {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_QUESTS";

    private volatile QuestUpdateListener mListener;

    public void claim(GoogleApiClient client, String questId, String milestoneId) {
        client.check(Games.API);
        SdkRecord.add("Games.claimQuest", questId, milestoneId);
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        client.check(Games.API);
        mListener = listener;
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        client.check(Games.API);
        return new Intent(ACTION_SHOW).putExtra("questSelectors", questSelectors);
    }

    /** The player completes a quest's milestone: the registered listener hears it. */
    public void complete(final Quest quest) {
        final QuestUpdateListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onQuestCompleted(quest));
        }
    }
}
