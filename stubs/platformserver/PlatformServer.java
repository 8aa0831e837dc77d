// Stands in for the game platform's servers (login, gateway, ads hosts): one small local HTTP
// server on 127.0.0.1 that answers the client's requests from state kept in memory. Point the SDK
// at it with the system property mosdk.server = url(). Each area adds its requests in its own
// *Routes file in this package, made in a field here (one line each) and adding its paths there.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PlatformServer {
    /** One request path's handler: returns the JSON or HTML text (or byte[] of a PNG) to answer, null for 404. */
    public interface Route {
        Object handle(Map<String, String> params, String body) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    public final SettingsRoutes settings = new SettingsRoutes(this);
    public final PayRoutes pay = new PayRoutes(this);
    public final AccountRoutes accounts = new AccountRoutes(this);
    public final ActivityRoutes activity = new ActivityRoutes(this);

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Parses "a=1&b=2" (query string or form body) into the map. */
    private static Map<String, String> parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(k, v);
            }
        }
        return into;
    }

    private void serve(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toString("UTF-8");
        }
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!body.trim().startsWith("{") && (type == null || type.contains("form"))) {
            parse(body, params);
        }
        Route r = routes.get(ex.getRequestURI().getPath());
        int status = 200;
        Object answer;
        try {
            answer = r == null ? null : r.handle(params, body);
            if (answer == null) {
                status = 404;
                answer = "{\"code\":404}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
        }
        boolean png = answer instanceof byte[];
        byte[] bytes = png ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", png ? "image/png"
                : answer.toString().startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
