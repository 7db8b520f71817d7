/*
 * Stand-in server endpoints for the resource download (com.telvinix.resourcesmanager): a static
 * file server over a directory the run or test gives. HEAD gives a file's Content-Length; GET
 * sends it whole (200) or, with "Range: bytes=N-" or "bytes=N-M", the part asked for (206 with
 * Content-Range), so that a download can resume. A missing file is 404, a range past its end 416.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourcesEndpoints {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private ResourcesEndpoints() {
    }

    /**
     * Serves the files of dir under path (e.g. "/files/"): "<path><name>" answers with
     * dir/<name>.
     */
    public static void register(StandInServer server, final String path, final File dir) {
        server.handle(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(path.length());
                File file = new File(dir, name);
                if (name.isEmpty() || !file.isFile()) {
                    StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                send(exchange, file);
            }
        });
    }

    private static void send(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long first = 0;
        long last = length - 1;
        int status = 200;

        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            // Only a single range with a start is honoured. A suffix range ("bytes=-N") or a list
            // of ranges does not match, so the whole file goes out as 200, which HTTP allows since
            // a server may ignore Range.
            if (matcher.matches()) {
                first = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    last = Math.min(last, Long.parseLong(matcher.group(2)));
                }
                if (first >= length || first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    StandInServer.reply(exchange, 416, "text/plain", new byte[0]);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + first + "-" + last + "/" + length);
            }
        }

        long count = last - first + 1;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }

        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(first);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[16 * 1024];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        } finally {
            in.close();
        }
    }
}
