/*
 * Stand-in server endpoint for the Play games management API's achievement reset (the string
 * resource playservices_reset_achievements_url pointed at /games/v1management/achievements/reset):
 * with the access token the run or test names, it resets the player's achievements in the games
 * stand-in and lists them; with any other token it refuses with 401.
 */
package server;

import com.google.android.gms.games.achievement.Achievements;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public final class PlayGamesEndpoints {
    private final String mAccessToken;

    public PlayGamesEndpoints(StandInServer server, String accessToken) {
        mAccessToken = accessToken;
        server.handle("/games/v1management/achievements/reset", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // Only a query that is exactly access_token= and the token passes. Google's API also takes
        // the token in an Authorization header.
        if (!"POST".equals(exchange.getRequestMethod()) || query == null
                || !query.equals("access_token=" + mAccessToken)) {
            StandInServer.reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return;
        }
        Set<String> reset = new TreeSet<String>(Achievements.STEPS.keySet());
        reset.addAll(Achievements.UNLOCKED);
        Achievements.STEPS.clear();
        Achievements.UNLOCKED.clear();
        StringBuilder results = new StringBuilder();
        for (String id : reset) {
            results.append(results.length() == 0 ? "" : ",").append("{\"definitionId\":\"").append(id).append("\"}");
        }
        StandInServer.reply(exchange, 200, "{\"kind\":\"games#achievementResetAllResponse\",\"results\":["
                + results + "]}");
    }
}
