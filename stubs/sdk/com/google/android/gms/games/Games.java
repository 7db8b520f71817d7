/*
 * Stand-in for Google Play games services' entry point (com.google.android.gms.games.Games): the
 * API token with its options and the services the code calls.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");
    public static final Achievements Achievements = new Achievements();
    public static final Events Events = new Events();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();
    public static final Quests Quests = new Quests();
    public static final Requests Requests = new Requests();
    public static final Snapshots Snapshots = new Snapshots();

    public static final class GamesOptions {
        /**
         * The flag is stored but nothing reads it, so no connecting popup shows, unlike the
         * library.
         */
        private final boolean mShowConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) {
            mShowConnectingPopup = showConnectingPopup;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean mShowConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean show) {
                mShowConnectingPopup = show;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions(mShowConnectingPopup);
            }
        }
    }
}
