/*
 * Stand-in server endpoint for the Welberex services' bonus codes (the string resource
 * welberex_services_url pointed at /services/entry.php), as WelberexServicesAgent asks for them:
 * GET ?get-user-bonus-code&appid=A&userid=U&hash=H. It knows one app, by its id and hash key, and
 * the code of each player that the run or test gives; it answers {"Response":{"code":"..."}}. A
 * hash other than the one the key gives (md5 of the parameter names, then the key) is refused
 * with 403, a player without a code with 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class BonusCodeEndpoints {
    public static final String PATH = "/services/entry.php";

    private final String mAppId;
    private final String mHashKey;
    private final Map<String, String> mCodes = new HashMap<String, String>();

    public BonusCodeEndpoints(StandInServer server, String appId, String hashKey) {
        mAppId = appId;
        mHashKey = hashKey;
        server.handle(PATH, this::serve);
    }

    /** The player's bonus code. */
    public synchronized void code(String userId, String code) {
        mCodes.put(userId, code);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String code = mCodes.get(query.get("userid"));
        if (!query.containsKey("get-user-bonus-code") || !mAppId.equals(query.get("appid"))
                || !md5("appiduserid" + mHashKey).equals(query.get("hash"))) {
            StandInServer.reply(exchange, 403, "{\"Response\":{\"error\":\"Bad request or hash\"}}");
        } else if (code == null) {
            StandInServer.reply(exchange, 404, "{\"Response\":{\"error\":\"No bonus code\"}}");
        } else {
            StandInServer.reply(exchange, 200, "{\"Response\":{\"code\":\"" + code + "\"}}");
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return new BigInteger(1, digest.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
