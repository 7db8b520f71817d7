/*
 * Stand-in server endpoints for Twitter, as twitter4j calls them (its restBaseURL and oauth.*
 * settings pointed under /twitter/): the OAuth 1.0a round (request token, the user's approval,
 * access token) and status updates with or without a photo. The tokens and the verifier are the
 * run's or test's: a request token is issued as given, the access token only for that request
 * token with the approved verifier, and only requests signed with an issued access token post.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterEndpoints {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final List<String> mStatuses = new ArrayList<String>();
    private String mRequestToken;
    private String mRequestSecret;
    private String mVerifier;
    private String mAccessToken;
    private String mAccessSecret;
    private long mUserId;

    public TwitterEndpoints(StandInServer server) {
        server.handle("/twitter/", this::serve);
    }

    /** The request token (and its secret) the next authorisation starts with. */
    public synchronized void requestToken(String token, String secret) {
        mRequestToken = token;
        mRequestSecret = secret;
    }

    /** The user approves the request token with this verifier; the access token given is issued for it. */
    public synchronized void approve(String verifier, String accessToken, String accessSecret, long userId) {
        mVerifier = verifier;
        mAccessToken = accessToken;
        mAccessSecret = accessSecret;
        mUserId = userId;
    }

    /** Every status posted, in order: its text, followed by " +media(<bytes>)" for a photo. */
    public synchronized List<String> statuses() {
        return new ArrayList<String>(mStatuses);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
        Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
        // No OAuth signature, nonce or timestamp is ever checked, unlike Twitter, which verifies
        // each signed request; only the oauth_token and the verifier decide here.
        if (path.equals("oauth/request_token") && mRequestToken != null) {
            form(exchange, "oauth_token=" + mRequestToken + "&oauth_token_secret=" + mRequestSecret
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/access_token") && mRequestToken != null
                && mRequestToken.equals(oauth.get("oauth_token")) && mVerifier != null
                && mVerifier.equals(formValue(StandInServer.body(exchange), "oauth_verifier"))) {
            form(exchange, "oauth_token=" + mAccessToken + "&oauth_token_secret=" + mAccessSecret
                    + "&user_id=" + mUserId + "&screen_name=player" + mUserId);
        } else if (path.startsWith("1.1/statuses/update") && mAccessToken != null
                && mAccessToken.equals(oauth.get("oauth_token"))) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String status = path.equals("1.1/statuses/update.json") ? formValue(body, "status") : multipart(body);
            mStatuses.add(status);
            String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
            // The status id is a running count from 1, unlike Twitter's large unique ids, and the
            // reply holds only id, text, created_at and user.id.
            StandInServer.reply(exchange, 200, "{\"id\":" + mStatuses.size() + ",\"text\":\"" + json(status)
                    + "\",\"created_at\":\"" + createdAt + "\",\"user\":{\"id\":" + mUserId + "}}");
        } else {
            StandInServer.reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    private static Map<String, String> oauth(String authorization) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (authorization != null) {
            Matcher m = OAUTH_PARAM.matcher(authorization);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
        }
        return params;
    }

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** The "status" part's text and the size of the "media[]" part of a multipart body (read as ISO-8859-1). */
    private static String multipart(String body) {
        String status = "";
        int media = -1;
        for (String part : body.split("\r\n--")) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String content = part.substring(start + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            if (part.contains("name=\"status\"")) {
                status = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (part.contains("name=\"media[]\"")) {
                media = content.getBytes(StandardCharsets.ISO_8859_1).length;
            }
        }
        return media < 0 ? status : status + " +media(" + media + ")";
    }

    private static void form(HttpExchange exchange, String body) throws IOException {
        StandInServer.reply(exchange, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
