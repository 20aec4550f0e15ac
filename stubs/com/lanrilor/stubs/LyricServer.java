// Stand-in for the geci.me lyric server that LyricHttpUtil asks: serves the .lrc files of one folder on loopback.
package com.lanrilor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answers the two requests LyricHttpUtil makes:
 * GET /api/lyric/{title}/{artist} gives {"count":n,"code":0,"result":[{"song":..,"lrc":url}]}, the
 * folder's .lrc files whose base name is the title (any case); GET /lrc/{file} gives the file, as
 * 206 with a Content-Range when a "Range: bytes=from-" header is sent, unless told to ignore ranges.
 */
public class LyricServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;
    private volatile boolean rangesIgnored;

    private LyricServer(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /**
     * Starts on 127.0.0.1 and a free port; getAddress() gives what the "lyric.server" property takes.
     */
    public static LyricServer start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LyricServer lyricServer = new LyricServer(folder, server);
        server.createContext("/", lyricServer);
        server.start();
        return lyricServer;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Whether the Range header is ignored and the whole file sent as 200, as some servers do. */
    public void setRangesIgnored(boolean ignored) {
        rangesIgnored = ignored;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        if (parts.length >= 4 && "api".equals(parts[1]) && "lyric".equals(parts[2])) {
            search(exchange, URLDecoder.decode(parts[3], "UTF-8"));
        } else if (parts.length == 3 && "lrc".equals(parts[1])) {
            sendFile(exchange, new File(folder, URLDecoder.decode(parts[2], "UTF-8")));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void search(HttpExchange exchange, String title) throws IOException {
        StringBuilder result = new StringBuilder();
        int count = 0;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.toLowerCase().endsWith(".lrc") && name.substring(0, name.length() - 4).equalsIgnoreCase(title)) {
                String url = getAddress() + "/lrc/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
                result.append(count++ == 0 ? "" : ",").append("{\"song\":\"").append(quote(title))
                        .append("\",\"lrc\":\"").append(url).append("\"}");
            }
        }
        String json = "{\"count\":" + count + ",\"code\":0,\"result\":[" + result + "]}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (rangesIgnored || range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, data);
            return;
        }
        // Only the start of the range is read. For bytes=10-19 this stub sends from byte 10 to the
        // end of the file, where an HTTP server honoring the range would send just bytes 10 to 19.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= data.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        send(exchange, 206, part);
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
