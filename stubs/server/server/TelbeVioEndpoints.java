/*
 * Stand-in for the TelbeVio API server: answers the SDK's session, login, logout, points,
 * registration, profile, leaderboard and list requests (a POST of a JSON object under PATH,
 * answered with a JSON object) from the apps, accounts and lists that a run or test gives it. The
 * telbevio node's "server" attribute points at server.url() + PATH.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TelbeVioEndpoints {
    public static final String PATH = "/telbevio";

    private final Map<String, JsonObject> mApps = new HashMap<String, JsonObject>();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, JsonArray> mLists = new HashMap<String, JsonArray>();

    private static final class Account {
        final String password;
        final JsonObject profile = new JsonObject();
        int score;
        int level;

        Account(String mail, String password, int score) {
            this.password = password;
            this.score = score;
            profile.addProperty("mail", mail);
        }

        JsonObject info() {
            JsonObject info = new JsonObject();
            info.add("nickname", profile.has("nick") ? profile.get("nick") : profile.get("mail"));
            info.addProperty("score", score);
            info.add("avatarUrl", profile.get("avatarUrl"));
            return info;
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
        server.handle(PATH + "/register", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                String mail = text(request, "mail");
                if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+")) {
                    throw new Refused(400, "Invalid e-mail");
                }
                if (mAccounts.containsKey(mail)) {
                    throw new Refused(409, "Already registered: " + mail);
                }
                Account account = new Account(mail, null, 0);
                account.profile.add("name", request.get("firstName"));
                account.profile.add("surname", request.get("lastName"));
                mAccounts.put(mail, account);
                session.mail = mail;
                return authorized(true);
            }
        });
        server.handle(PATH + "/userinfo", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) {
                return account.info();
            }
        });
        server.handle(PATH + "/profile", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) {
                return account.profile.deepCopy();
            }
        });
        server.handle(PATH + "/profile/save", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) {
                for (String field : new String[] { "locale", "nick", "name", "surname", "countryId", "cityId", "sex" }) {
                    if (request.has(field)) {
                        account.profile.add(field, request.get(field));
                    }
                }
                if (request.has("dob")) {
                    account.profile.addProperty("dob", LocalDate.parse(text(request, "dob"))
                            .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
                }
                account.profile.addProperty("notify", request.has("notify") && request.get("notify").getAsInt() != 0);
                return new JsonObject();
            }
        });
        server.handle(PATH + "/avatar", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) {
                account.profile.add("avatar", request.get("image"));
                return new JsonObject();
            }
        });
        server.handle(PATH + "/leaderboard", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                List<Account> ranked = new ArrayList<Account>(mAccounts.values());
                ranked.sort((a, b) -> b.score - a.score);
                JsonArray rows = new JsonArray();
                for (int i = 0; i < ranked.size() && i < request.get("count").getAsInt(); i++) {
                    rows.add(ranked.get(i).info());
                }
                JsonObject answer = new JsonObject();
                answer.add("rows", rows);
                return answer;
            }
        });
        server.handle(PATH + "/countries", new ListEndpoint("countries") {
            String key(JsonObject request) {
                return "countries/" + request.get("locale").getAsInt();
            }
        });
        server.handle(PATH + "/languages", new ListEndpoint("languages"));
        server.handle(PATH + "/banners", new ListEndpoint("banners"));
        server.handle(PATH + "/points", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) {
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
        mAccounts.put(mail, new Account(mail, password, score));
    }

    /** The account's profile, as the SDK loads and saves it; a test may set its fields. */
    public synchronized JsonObject profile(String mail) {
        return mAccounts.containsKey(mail) ? mAccounts.get(mail).profile : null;
    }

    /** The countries (with their cities) named for the locale, a JSON array. */
    public synchronized void setCountries(int locale, String json) {
        mLists.put("countries/" + locale, JsonParser.parseString(json).getAsJsonArray());
    }

    public synchronized void setLanguages(String json) {
        mLists.put("languages", JsonParser.parseString(json).getAsJsonArray());
    }

    /** The main screen's banners, a JSON array of {imageUrl, link}; the first count are given. */
    public synchronized void setBanners(String json) {
        mLists.put("banners", JsonParser.parseString(json).getAsJsonArray());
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

    /** An endpoint for the signed-in player only. */
    private abstract class AccountEndpoint extends SessionEndpoint {
        abstract JsonObject answer(Account account, JsonObject request) throws Refused;

        JsonObject answer(Session session, JsonObject request) throws Refused {
            if (session.mail == null) {
                Refused refused = new Refused(401, "Not signed in");
                refused.answer.addProperty("authorized", false);
                throw refused;
            }
            return answer(mAccounts.get(session.mail), request);
        }
    }

    /** Gives the list kept under its key (empty while none was given), as the field name. */
    private class ListEndpoint extends SessionEndpoint {
        private final String mName;

        ListEndpoint(String name) {
            mName = name;
        }

        String key(JsonObject request) {
            return mName;
        }

        JsonObject answer(Session session, JsonObject request) {
            JsonArray list = mLists.containsKey(key(request)) ? mLists.get(key(request)).deepCopy() : new JsonArray();
            while (request.has("count") && list.size() > request.get("count").getAsInt()) {
                list.remove(list.size() - 1);
            }
            JsonObject answer = new JsonObject();
            answer.add(mName, list);
            return answer;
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
