/*
 * The zaltator API and its package download on the stand-in server, answered from what the run
 * or test gives: the configuration of each app id, the offers that exist, the notifications
 * waiting for each user and the web package. It keeps the users registered, each update of an
 * offer and what the fragment's Mixpanel sends (the manifest points Mixpanel here) for the run or
 * test to read. Whatever was not given is answered 404.
 *
 *   GET  /api/2/apps/{app id}/android/configuration  the configuration JSON
 *   POST /api/2/users                                 registers a user (the body is kept)
 *   PUT  /api/2/offers/{offer id}                     updates a known offer (the body is kept)
 *   GET  /api/2/users/{user id}/notifications         the notifications answer for the user
 *   GET  /zaltator/package.zip                        the web package, with its ETag
 *   POST /mixpanel/...                                Mixpanel's uploads (kept), answered "1"
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ZaltatorEndpoints {
    public static final String PACKAGE_PATH = "/zaltator/package.zip";

    private static final Pattern CONFIGURATION = Pattern.compile("/api/2/apps/([^/]+)/android/configuration");
    private static final Pattern OFFER = Pattern.compile("/api/2/offers/([^/]+)");
    private static final Pattern NOTIFICATIONS = Pattern.compile("/api/2/users/([^/]+)/notifications");

    private final Map<String, String> mConfigurations = new HashMap<String, String>();
    private final Map<String, List<String>> mOffers = new HashMap<String, List<String>>();
    private final Map<String, String> mNotifications = new HashMap<String, String>();
    private final List<String> mUsers = new ArrayList<String>();
    private final List<String> mMixpanel = new ArrayList<String>();
    private byte[] mPackage;
    private String mPackageEtag;

    public ZaltatorEndpoints(StandInServer server) {
        server.handle("/api/2/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                api(exchange);
            }
        });
        server.handle(PACKAGE_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.handle("/mixpanel/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (ZaltatorEndpoints.this) {
                    mMixpanel.add(exchange.getRequestURI().getPath() + " " + StandInServer.body(exchange));
                }
                // Every upload is answered "1", whatever its body holds, unlike Mixpanel, which
                // answers "0" to data it rejects.
                StandInServer.reply(exchange, 200, "text/plain", "1".getBytes("UTF-8"));
            }
        });
    }

    /** The address to give as the configuration's package_url. */
    public static String packageUrl(StandInServer server) {
        return server.url() + PACKAGE_PATH;
    }

    public synchronized void setConfiguration(String appId, String json) {
        mConfigurations.put(appId, json);
    }

    public synchronized void addOffer(String offerId) {
        mOffers.put(offerId, new ArrayList<String>());
    }

    /** The bodies of the updates the offer got, in order. */
    public synchronized List<String> offerUpdates(String offerId) {
        return new ArrayList<String>(mOffers.get(offerId));
    }

    public synchronized void setNotifications(String userId, String json) {
        mNotifications.put(userId, json);
    }

    /** The bodies of the user registrations, in order. */
    public synchronized List<String> users() {
        return new ArrayList<String>(mUsers);
    }

    /** "path body" of each Mixpanel upload, in order; the body is form data. */
    public synchronized List<String> mixpanel() {
        return new ArrayList<String>(mMixpanel);
    }

    public synchronized void setPackage(byte[] zip, String etag) {
        mPackage = zip;
        mPackageEtag = etag;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Matcher match;
        if ("GET".equals(method) && (match = CONFIGURATION.matcher(path)).matches()) {
            answer(exchange, mConfigurations.get(match.group(1)));
        } else if ("POST".equals(method) && path.equals("/api/2/users")) {
            mUsers.add(StandInServer.body(exchange));
            answer(exchange, "{}");
        } else if ("PUT".equals(method) && (match = OFFER.matcher(path)).matches()
                && mOffers.containsKey(match.group(1))) {
            mOffers.get(match.group(1)).add(StandInServer.body(exchange));
            answer(exchange, "{}");
        } else if ("GET".equals(method) && (match = NOTIFICATIONS.matcher(path)).matches()) {
            answer(exchange, mNotifications.get(match.group(1)));
        } else {
            answer(exchange, null);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        if (json == null) {
            StandInServer.reply(exchange, 404, "{}");
        } else {
            StandInServer.reply(exchange, 200, json);
        }
    }

    private synchronized void download(HttpExchange exchange) throws IOException {
        if (mPackage == null) {
            StandInServer.reply(exchange, 404, "application/octet-stream", new byte[0]);
            return;
        }
        if (mPackageEtag != null) {
            exchange.getResponseHeaders().set("ETag", "\"" + mPackageEtag + "\"");
        }
        StandInServer.reply(exchange, 200, "application/zip", mPackage);
    }
}
