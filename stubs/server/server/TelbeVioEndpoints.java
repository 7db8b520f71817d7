/*
 * Stand-in for the TelbeVio API server: answers the SDK's session, login, logout and points
 * requests (a POST of a JSON object under PATH, answered with a JSON object) from the apps and
 * accounts that a run or test gives it. The telbevio node's "server" attribute points at
 * server.url() + PATH.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TelbeVioEndpoints {
    public static final String PATH = "/telbevio";

    private final Map<String, JsonObject> mApps = new HashMap<String, JsonObject>();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();

    private static final class Account {
        final String password;
        int score;
        int level;

        Account(String password, int score) {
            this.password = password;
            this.score = score;
        }
    }

    private static final class Session {
        final String app;
        String mail;

        Session(String app) {
            this.app = app;
        }
    }

    public TelbeVioEndpoints(StandInServer server) {
        server.handle(PATH + "/session", new Endpoint() {
            JsonObject answer(JsonObject request) throws Refused {
                String app = text(request, "app");
                JsonObject config = mApps.get(app);
                if (config == null) {
                    throw new Refused(403, "Unknown app: " + app);
                }
                String token = text(request, "session");
                Session session = mSessions.get(token);
                if (session == null || !session.app.equals(app)) {
                    token = UUID.randomUUID().toString();
                    session = new Session(app);
                    mSessions.put(token, session);
                }
                JsonObject answer = config.deepCopy();
                answer.addProperty("session", token);
                answer.addProperty("authorized", session.mail != null);
                return answer;
            }
        });
        server.handle(PATH + "/login", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                String mail = text(request, "mail");
                Account account = mAccounts.get(mail);
                if (account == null || !account.password.equals(text(request, "password"))) {
                    throw new Refused(403, "Wrong mail or password");
                }
                session.mail = mail;
                return authorized(true);
            }
        });
        server.handle(PATH + "/logout", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                session.mail = null;
                return authorized(false);
            }
        });
        server.handle(PATH + "/points", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                if (session.mail == null) {
                    Refused refused = new Refused(401, "Not signed in");
                    refused.answer.addProperty("authorized", false);
                    throw refused;
                }
                Account account = mAccounts.get(session.mail);
                account.score += request.get("points").getAsInt();
                account.level = request.get("level").getAsInt();
                JsonObject answer = new JsonObject();
                answer.addProperty("score", account.score);
                return answer;
            }
        });
    }

    /** Lets the app open sessions; its session answers carry these settings. */
    public synchronized void addApp(String appId, String[] modules, String[] testFeatures) {
        JsonObject config = new JsonObject();
        config.add("modules", array(modules));
        config.add("testFeatures", array(testFeatures));
        mApps.put(appId, config);
    }

    public synchronized void addAccount(String mail, String password, int score) {
        mAccounts.put(mail, new Account(password, score));
    }

    public synchronized int score(String mail) {
        return mAccounts.get(mail).score;
    }

    /** The level of the last points the account was sent. */
    public synchronized int level(String mail) {
        return mAccounts.get(mail).level;
    }

    private abstract class Endpoint implements HttpHandler {
        abstract JsonObject answer(JsonObject request) throws Refused;

        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            JsonObject answer;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Refused(405, "POST only");
                }
                JsonObject request = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
                synchronized (TelbeVioEndpoints.this) {
                    answer = answer(request);
                }
            } catch (Refused refused) {
                status = refused.status;
                answer = refused.answer;
            }
            StandInServer.reply(exchange, status, answer.toString());
        }
    }

    private abstract class SessionEndpoint extends Endpoint {
        abstract JsonObject answer(Session session, JsonObject request) throws Refused;

        JsonObject answer(JsonObject request) throws Refused {
            Session session = mSessions.get(text(request, "session"));
            if (session == null) {
                throw new Refused(401, "No session");
            }
            return answer(session, request);
        }
    }

    /** A request the server turns down: the status and the answer, whose "error" tells why. */
    private static final class Refused extends Exception {
        final int status;
        final JsonObject answer = new JsonObject();

        Refused(int status, String message) {
            super(message);
            this.status = status;
            answer.addProperty("error", message);
        }
    }

    private static JsonObject authorized(boolean value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("authorized", value);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonArray array(String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
