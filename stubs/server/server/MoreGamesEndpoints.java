/*
 * Stand-in server endpoints for the more-games catalogue (res/raw/system_strings'
 * gamesConnectionURL and newsConnectionURL pointed at /moregames/games and /moregames/news): each
 * answers the module's POST with the games or news XML that the run or test gives it, and keeps
 * the forms posted. With nothing given it answers 404 with no body.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class MoreGamesEndpoints {
    private String mGames;
    private String mNews;
    private final List<String> mPosts = new ArrayList<String>();

    public MoreGamesEndpoints(StandInServer server) {
        server.handle("/moregames/", this::serve);
    }

    /** The catalogue's answer: <games><game>…</game></games>. */
    public synchronized void games(String xml) {
        mGames = xml;
    }

    /** The news feed's answer: <items><item>…</item></items>. */
    public synchronized void news(String xml) {
        mNews = xml;
    }

    /** Each POST so far, as "path form". */
    public synchronized List<String> posts() {
        return new ArrayList<String>(mPosts);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String xml = path.equals("/moregames/games") ? mGames : path.equals("/moregames/news") ? mNews : null;
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        mPosts.add(path + " " + StandInServer.body(exchange));
        StandInServer.reply(exchange, xml == null ? 404 : 200, "text/xml; charset=utf-8",
                xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
    }
}
