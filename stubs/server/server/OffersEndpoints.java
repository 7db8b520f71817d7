/*
 * Stand-in server endpoints for the offer framework's backend (com.welberex.offerlib, its API base
 * under /offers/): the app's token for its id and key, the app's anchors, the player's completed
 * offers, each anchor's data (GET to show, POST to complete) and the media files. All of it is
 * the run's or test's: the token is issued only for the id and key given, and every other call
 * must carry it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OffersEndpoints {
    private final String mAppId;
    private final String mAppKey;
    private final String mToken;
    private final List<String> mAnchorIds = new ArrayList<String>();
    private final Map<String, String> mAnchors = new HashMap<String, String>();
    private final Map<String, byte[]> mMedia = new HashMap<String, byte[]>();
    private final List<String> mCompleted = new ArrayList<String>();
    private String mCompletedOffers = "[]";

    /** The backend knows one app, by its id and key, and gives it this token. */
    public OffersEndpoints(StandInServer server, String appId, String appKey, String token) {
        mAppId = appId;
        mAppKey = appKey;
        mToken = token;
        server.handle("/offers/", this::serve);
    }

    /** The app's anchor: its "data" object (JSON) as GET and POST of /offers/anchor/<id> answer it. */
    public synchronized void anchor(String id, String dataJson) {
        mAnchorIds.add(id);
        mAnchors.put(id, "{\"data\":" + dataJson + "}");
    }

    /** The offers the player has completed (a JSON array of {"_id", "tier": {"_id", "title"}}). */
    public synchronized void completedOffers(String jsonArray) {
        mCompletedOffers = jsonArray;
    }

    /** A media file served at /offers/media/<name>. */
    public synchronized void media(String name, byte[] bytes) {
        mMedia.put(name, bytes);
    }

    /** The anchors completed (POSTed) so far, in order. */
    public synchronized List<String> completed() {
        return Collections.unmodifiableList(new ArrayList<String>(mCompleted));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/offers/".length());
        String query = exchange.getRequestURI().getQuery();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.startsWith("media/")) {
            byte[] bytes = mMedia.get(path.substring("media/".length()));
            StandInServer.reply(exchange, bytes == null ? 404 : 200, "application/octet-stream",
                    bytes == null ? new byte[0] : bytes);
        } else if (path.equals("app") && post) {
            String body = StandInServer.body(exchange);
            boolean known = body.contains("\"app_id\":\"" + mAppId + "\"") && body.contains("\"app_key\":\"" + mAppKey + "\"");
            StandInServer.reply(exchange, known ? 200 : 403, known ? "{\"token\":\"" + mToken + "\"}"
                    : "{\"error\":{\"message\":\"Unknown application\"}}");
        } else if (query == null || !query.contains("token=" + mToken)) {
            StandInServer.reply(exchange, 401, "{\"error\":{\"message\":\"Invalid token\"}}");
        } else if (path.equals("app")) {
            StringBuilder ids = new StringBuilder();
            for (String id : mAnchorIds) {
                ids.append(ids.length() == 0 ? "\"" : ",\"").append(id).append('"');
            }
            StandInServer.reply(exchange, 200, "{\"anchors\":[" + ids + "]}");
        } else if (path.equals("offer/list")) {
            StandInServer.reply(exchange, 200, "{\"data\":" + mCompletedOffers + "}");
        } else if (path.startsWith("anchor/")) {
            String id = path.substring("anchor/".length());
            if (post) {
                mCompleted.add(id);
            }
            String anchor = mAnchors.get(id);
            StandInServer.reply(exchange, 200, anchor == null ? "{\"data\":[]}" : anchor);
        } else {
            StandInServer.reply(exchange, 404, "{\"error\":{\"message\":\"No such endpoint\"}}");
        }
    }
}
