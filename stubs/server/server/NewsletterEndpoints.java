/*
 * Stand-in server endpoint for the newsletter service (the string resource welberex_subscriber_url
 * pointed at /newsletter/subscribe): keeps each subscription of a name and an e-mail address, for
 * the game named, and answers 200; a form without an address is refused with 400.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class NewsletterEndpoints {
    private final List<String> mSubscriptions = new ArrayList<String>();

    public NewsletterEndpoints(StandInServer server) {
        server.handle("/newsletter/subscribe", this::serve);
    }

    /** Each subscription kept, as "name <email> game". */
    public synchronized List<String> subscriptions() {
        return new ArrayList<String>(mSubscriptions);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String name = "";
        String email = "";
        String game = "";
        for (String pair : StandInServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals("name")) {
                name = value;
            } else if (key.equals("email")) {
                email = value;
            } else if (key.equals("game")) {
                game = value;
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || email.isEmpty()) {
            StandInServer.reply(exchange, 400, "{\"error\":\"an e-mail address is needed\"}");
            return;
        }
        mSubscriptions.add(name + " <" + email + "> " + game);
        StandInServer.reply(exchange, 200, "{\"subscribed\":\"" + email + "\"}");
    }
}
