/*
 * Stand-in for the TelbeVio API server: answers the SDK's session, login, logout, points,
 * registration, profile, leaderboard and list requests, and those of its offers, games, rewards,
 * coupons, offer filter, flyers and ad cards (a POST of a JSON object under PATH, answered with a
 * JSON object) from the apps, accounts, lists and items that a run or test gives it. It also
 * serves an ad card's page (GET PATH/ad) with the X-* headers the card reads, whose trackers point
 * back at PATH/track/. The telbevio node's "server" attribute points at server.url() + PATH.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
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
    private final Map<String, JsonObject> mItems = new HashMap<String, JsonObject>();
    private final List<JsonObject> mStats = new ArrayList<JsonObject>();
    private final List<String> mRedeemed = new ArrayList<String>();
    private JsonObject mFilters = new JsonObject();
    private JsonObject mAds;
    private String mAdPage;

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

    public TelbeVioEndpoints(final StandInServer server) {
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
                if (mAds != null) {
                    answer.add("ads", mAds);
                }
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
                if (!isMail(mail)) {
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
        server.handle(PATH + "/rewards", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                int group = request.get("group").getAsInt();
                JsonArray groups = new JsonArray();
                for (JsonElement item : list("rewards")) {
                    JsonObject copy = item.getAsJsonObject().deepCopy();
                    JsonArray rewards = copy.getAsJsonArray("rewards");
                    while (rewards.size() > request.get("count").getAsInt()) {
                        rewards.remove(rewards.size() - 1);
                    }
                    if (group == 0 || group == copy.get("id").getAsInt()) {
                        groups.add(copy);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("groups", groups);
                return answer;
            }
        });
        server.handle(PATH + "/offer", new ItemEndpoint("offer", "id") {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                JsonObject offer = super.answer(session, request);
                offer.remove("coupon");
                return offer;
            }
        });
        server.handle(PATH + "/purchase", new AccountEndpoint() {
            JsonObject answer(Account account, JsonObject request) throws Refused {
                JsonObject offer = item("offer", request.get("offer").getAsInt());
                int points = offer.get("points").getAsInt();
                if (account.score < points) {
                    throw new Refused(402, "Not enough points");
                }
                account.score -= points;
                offer.addProperty("boughtCount", offer.has("boughtCount") ? offer.get("boughtCount").getAsInt() + 1 : 1);
                return offer.getAsJsonObject("coupon").deepCopy();
            }
        });
        server.handle(PATH + "/game", new ItemEndpoint("game", "id"));
        server.handle(PATH + "/coupon", new ItemEndpoint("coupon", "id") {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                if (session.mail == null) {
                    throw new Refused(401, "Not signed in");
                }
                return super.answer(session, request);
            }
        });
        server.handle(PATH + "/redeem", new ItemEndpoint("coupon", "coupon") {
            JsonObject answer(Session session, JsonObject request) throws Refused {
                String mail = session.mail != null ? session.mail : text(request, "name");
                if (!isMail(mail)) {
                    throw new Refused(400, "Invalid e-mail");
                }
                JsonObject coupon = super.answer(session, request);
                mRedeemed.add(request.get("coupon").getAsInt() + " " + mail);
                return coupon;
            }
        });
        server.handle(PATH + "/filters", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                return mFilters.deepCopy();
            }
        });
        server.handle(PATH + "/filters/save", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                final JsonObject selected = request.getAsJsonObject("selected");
                mFilters.add("selected", selected);
                List<JsonElement> sections = new ArrayList<JsonElement>();
                mFilters.getAsJsonArray("sections").forEach(sections::add);
                sections.sort(Comparator.comparingInt(section -> place(selected, section.getAsJsonObject())));
                JsonArray sorted = new JsonArray();
                for (JsonElement section : sections) {
                    section.getAsJsonObject().addProperty("descending",
                            selected.getAsJsonArray("descending").contains(section.getAsJsonObject().get("id")));
                    sorted.add(section);
                }
                mFilters.add("sections", sorted);
                return new JsonObject();
            }
        });
        server.handle(PATH + "/flyer", new ItemEndpoint("flyer", null));
        server.handle(PATH + "/card", new ItemEndpoint("card", null));
        server.handle(PATH + "/stats", new SessionEndpoint() {
            JsonObject answer(Session session, JsonObject request) {
                mStats.add(request);
                return new JsonObject();
            }
        });
        server.handle(PATH + "/ad", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String page = adPage();
                if (page == null) {
                    StandInServer.reply(exchange, 404, "text/html", new byte[0]);
                    return;
                }
                String track = server.url() + PATH + "/track/";
                exchange.getResponseHeaders().set("X-Adtype", "html");
                exchange.getResponseHeaders().set("X-Clickthrough", track + "click");
                exchange.getResponseHeaders().set("X-Imptracker", track + "impression");
                exchange.getResponseHeaders().set("X-Failurl", track + "failure");
                StandInServer.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.handle(PATH + "/track/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 204, "text/plain", new byte[0]);
            }
        });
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

    /** The ads every app's session allows: {flyerEnabled, adEnabled, flyerPriority, advertiserTracked}. */
    public synchronized void setAds(String json) {
        mAds = JsonParser.parseString(json).getAsJsonObject();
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

    /** The rewards list, a JSON array of groups {id, name, rewards: [{id, title, imageUrl, points}]}. */
    public synchronized void setRewards(String json) {
        mLists.put("rewards", JsonParser.parseString(json).getAsJsonArray());
    }

    /** An offer (the fields of the SDK's Offer), with the coupon its purchase gives under "coupon". */
    public synchronized void setOffer(int id, String json) {
        mItems.put("offer/" + id, JsonParser.parseString(json).getAsJsonObject());
    }

    /** A game of the catalogue (the fields of the SDK's Game). */
    public synchronized void setGame(int id, String json) {
        mItems.put("game/" + id, JsonParser.parseString(json).getAsJsonObject());
    }

    /** A coupon (the fields of the SDK's CouponData), shown by id and given by a redemption. */
    public synchronized void setCoupon(int id, String json) {
        mItems.put("coupon/" + id, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The offer filter: categories, locations, brands and types [{id, name}], sections
     * [{id, titleKey, descending}] in the order they sort, and the selection, if any.
     */
    public synchronized void setFilters(String json) {
        mFilters = JsonParser.parseString(json).getAsJsonObject();
    }

    /** The offer filter with the selection saved last. */
    public synchronized JsonObject filters() {
        return mFilters.deepCopy();
    }

    /** The flyer offered (the fields of the SDK's FlyerData); none is available while unset. */
    public synchronized void setFlyer(String json) {
        mItems.put("flyer", JsonParser.parseString(json).getAsJsonObject());
    }

    /** The ad card offered, {available, id, name, url, baseUrl}; none is available while unset. */
    public synchronized void setCard(String json) {
        mItems.put("card", JsonParser.parseString(json).getAsJsonObject());
    }

    /** The HTML that PATH/ad serves; it answers 404 while none is set. */
    public synchronized void setAdPage(String html) {
        mAdPage = html;
    }

    private synchronized String adPage() {
        return mAdPage;
    }

    /** The ad card statistics sent, in order. */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<JsonObject>(mStats);
    }

    /** "<coupon id> <mail>" of each coupon redeemed, in order. */
    public synchronized List<String> redeemed() {
        return new ArrayList<String>(mRedeemed);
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
            JsonArray list = list(key(request)).deepCopy();
            while (request.has("count") && list.size() > request.get("count").getAsInt()) {
                list.remove(list.size() - 1);
            }
            JsonObject answer = new JsonObject();
            answer.add(mName, list);
            return answer;
        }
    }

    /** Gives the item kept under its kind and the id the request names (or the one item of its kind). */
    private class ItemEndpoint extends SessionEndpoint {
        private final String mKind;
        private final String mId;

        ItemEndpoint(String kind, String id) {
            mKind = kind;
            mId = id;
        }

        JsonObject answer(Session session, JsonObject request) throws Refused {
            if (mId == null) {
                return mItems.containsKey(mKind) ? mItems.get(mKind).deepCopy() : new JsonObject();
            }
            return item(mKind, request.get(mId).getAsInt()).deepCopy();
        }
    }

    private JsonObject item(String kind, int id) throws Refused {
        JsonObject item = mItems.get(kind + "/" + id);
        if (item == null) {
            throw new Refused(404, "No such " + kind + ": " + id);
        }
        return item;
    }

    private JsonArray list(String name) {
        return mLists.containsKey(name) ? mLists.get(name) : new JsonArray();
    }

    /** The place of a section in the sort order saved, those not named last. */
    private static int place(JsonObject selected, JsonObject section) {
        int index = selected.getAsJsonArray("sort").asList().indexOf(section.get("id"));
        return index < 0 ? Integer.MAX_VALUE : index;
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

    private static boolean isMail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+");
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
