package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad server of the beluga SDK (SDKPlatform's ad.orcalift.example and
 * track.orcalift.example, and TrackerHelper's track.adservice.example: all 127.0.0.1 in
 * stubs/hosts). It listens on 127.0.0.1:80 and answers from the files of a folder that a run
 * supplies (stubs/ads holds samples):
 * <ul>
 * <li>GET /api/1/policy/get_policy.json: the file policy.json, {"status":0,"data":{"1":{"times":N},
 * "2":{"days":D,"times":N,"push_times":P},"4":{}}}, each ad type's spec under its number (1 splash
 * window, 2 push notification, 4 hot apps).</li>
 * <li>GET /api/1/ads/get_ads.json?type=T: the file ads_T.json, {"status":0,"data":[ad, ...]}. Every ad
 * has id, package_name, target_url, click_url and impression_url; a splash ad also image_url,
 * skip_image_url, layout_type (0 bottom, 1 center, 2 full screen, 3 float), content_type (2 GIF),
 * display_time (ms, -1 stays) and content_width; push and hot apps ads title, description and
 * icon_url.</li>
 * <li>GET /img/NAME: the file img/NAME (the ads' images).</li>
 * <li>GET /track/impression, /track/click, /stats/install with any query: kept for a run to read
 * (tracks()); a click whose query holds url=U is answered 301 to U, everything else 200.</li>
 * </ul>
 * A missing file is answered 404. API: start(folder), startDefault() (stubs/ads), stop(), tracks()
 * and awaitTracks(count, millis), each track its path and query as received.
 */
public class AdServerStub {

    private static HttpServer server;
    private static File dir;
    private static final List<String> tracks = new ArrayList<>();

    public static synchronized void start(File folder) throws IOException {
        stop();
        dir = folder;
        tracks.clear();
        server = bind(new InetSocketAddress("127.0.0.1", 80));
        server.createContext("/", AdServerStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Another run on this machine may hold the port for a while: waits for it, up to a minute. */
    static HttpServer bind(InetSocketAddress address) throws IOException {
        for (int i = 0;; i++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public static void startDefault() throws IOException {
        start(new File("stubs/ads"));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<String> tracks() {
        synchronized (tracks) {
            return new ArrayList<>(tracks);
        }
    }

    /** Waits until at least count tracks have come or millis have passed. */
    public static List<String> awaitTracks(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (tracks) {
            while (tracks.size() < count && System.currentTimeMillis() < end) {
                tracks.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(tracks);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String file = null;
        if (path.equals("/api/1/policy/get_policy.json")) {
            file = "policy.json";
        } else if (path.equals("/api/1/ads/get_ads.json")) {
            file = "ads_" + param(query, "type") + ".json";
        } else if (path.startsWith("/img/")) {
            file = "img/" + new File(path).getName();
        } else if (path.equals("/track/impression") || path.equals("/track/click") || path.equals("/stats/install")) {
            synchronized (tracks) {
                tracks.add(exchange.getRequestURI().toString());
                tracks.notifyAll();
            }
            String url = param(query, "url");
            if (path.equals("/track/click") && url != null) {
                exchange.getResponseHeaders().set("Location", url);
                send(exchange, 301, new byte[0], "text/plain");
            } else {
                send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            return;
        }
        File f = file == null ? null : new File(dir, file);
        if (f == null || !f.isFile()) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String type = file.endsWith(".json") ? "application/json" : file.endsWith(".gif") ? "image/gif" : "image/png";
        send(exchange, 200, Files.readAllBytes(f.toPath()), type);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
