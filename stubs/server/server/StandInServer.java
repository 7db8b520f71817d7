/*
 * Stand-in server: one small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that
 * answers the endpoints the jobs call in place of the code's own hosts. It holds no answers of
 * its own: each area's endpoints are a handler of this package, registered on a path and fed with
 * the data a run or test gives it. Tests start it on port 0, or through onStartPort() where the
 * settings name the start's port; the start on START_PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int START_PORT = 8765;

    private final HttpServer mHttp;
    private final List<String> mRequests = new ArrayList<String>();

    public StandInServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.start();
    }

    /**
     * The server on START_PORT, which the settings name, for a test: another run on this machine
     * may hold that port a while, so this waits for it up to 2 min.
     */
    public static StandInServer onStartPort() throws IOException, InterruptedException {
        for (long end = System.currentTimeMillis() + 120000;;) {
            try {
                return new StandInServer(START_PORT);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    /** The base address, "http://127.0.0.1:<port>", with no slash at the end. */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** Registers an area's endpoints under a path; each request is logged before it is handled. */
    public void handle(String path, final HttpHandler handler) {
        mHttp.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                }
                try {
                    handler.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** "METHOD /path?query" of every request so far, in order. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public void stop() {
        mHttp.stop(0);
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8",
                json.getBytes(StandardCharsets.UTF_8));
    }
}
