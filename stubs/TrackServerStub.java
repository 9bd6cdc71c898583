package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the track server of the analytics (ZTracker.TRACK_URL,
 * http://a.orcalift.example/track/1/logs; a.orcalift.example is 127.0.0.2 in stubs/hosts). It
 * listens on 127.0.0.2:80, accepts what TrackMonitor posts to /track/1/logs (a JSON object with the
 * device's local params under "header" and the events under "body"; gunzipped if sent gzip
 * encoded), keeps each body and answers {"status":0}. Other paths are answered 404. API: start(),
 * startDefault() (the same), stop(), received() and awaitReceived(count, millis).
 */
public class TrackServerStub {

    private static HttpServer server;
    private static final List<String> received = new ArrayList<>();

    public static synchronized void start() throws IOException {
        stop();
        received.clear();
        server = AdServerStub.bind(new InetSocketAddress("127.0.0.2", 80));
        server.createContext("/track/1/logs", TrackServerStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void startDefault() throws IOException {
        start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Waits until at least count posts have come or millis have passed. */
    public static List<String> awaitReceived(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (received.size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(received);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(body);
            received.notifyAll();
        }
        byte[] answer = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
