/*
 * Stand-in for Google's people API as the TelbeVio SDK's Google sign-in calls it
 * (GET /plus/v1/people/me?access_token=...): answers with the person that a test gave for that
 * access token, 401 for any other token. The string resource gms_people_url points here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GooglePeopleEndpoints {
    public static final String PATH = "/plus/v1/people/me";

    private final Map<String, String> mPeople = new HashMap<String, String>();

    public GooglePeopleEndpoints(StandInServer server) {
        server.handle(PATH, this::serve);
    }

    /** The person (JSON: emails[].value, name.givenName/familyName, gender, birthday) of a token. */
    public synchronized void addPerson(String accessToken, String json) {
        mPeople.put(accessToken, json);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // Only a query that starts with access_token= finds a person here. A token in an
        // Authorization header, or after another parameter, gets 401, though Google's API accepts
        // both.
        String person = query == null || !query.startsWith("access_token=") ? null
                : mPeople.get(query.substring("access_token=".length()));
        if (!"GET".equals(exchange.getRequestMethod()) || person == null) {
            StandInServer.reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return;
        }
        StandInServer.reply(exchange, 200, person);
    }
}
