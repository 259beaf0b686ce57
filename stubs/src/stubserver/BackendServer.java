package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend at Constants.API_URL, which can't be reached from here: a small
 * HTTP server on this machine, state in memory, seeded from stubs/backend-data.json. Every call
 * answers HTTP 200 with a JSON body as the app's ApiService expects. Calls are registered by
 * AccountApi, MoneyApi, GameApi and ClaimApi. Image URLs point at /img/NAME.png on this server,
 * which answers a plain placeholder picture.
 */
public class BackendServer {
    public interface Route {
        Object answer(Call call);
    }

    private final HttpServer http;
    public final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    public BackendServer(int port, Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new State(dataFile, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        AccountApi.register(this);
        MoneyApi.register(this);
        GameApi.register(this);
        ClaimApi.register(this);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with the data file in stubs/. */
    public static BackendServer start() throws IOException {
        return new BackendServer(0, Paths.get("stubs", "backend-data.json"));
    }

    /** Answers this call with the route, and returns the one it had. */
    public Route route(String name, Route route) {
        return routes.put(name, route);
    }

    public String apiUrl() {
        return state.baseUrl + "api/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = Call.read(ex);
            if (path.startsWith("/img/")) {
                body = placeholderPng(path.hashCode());
                type = "image/png";
            } else {
                Route route = routes.get(path.startsWith("/api/") ? path.substring(5) : path);
                Object reply;
                synchronized (state) { // one call at a time: every call may read or change the shared state
                    reply = route == null ? Map.of("error", "Unknown call " + path) : route.answer(call);
                }
                body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                System.out.println("[backend] " + path + " " + call.params + " -> " + new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = gson.toJson(Map.of("error", "Server failure: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 32x32 PNG of one solid colour taken from the seed. */
    static byte[] placeholderPng(int seed) throws IOException {
        int size = 32;
        // Each of the 32 rows is a filter byte left at 0 (no filter) followed by 32 RGB triples,
        // so raw holds 32 * 97 = 3104 bytes, and each channel is 64 plus 7 bits of the seed,
        // between 64 and 191.
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (64 + (seed & 0x7f));
                raw[row + 2 + x * 3] = (byte) (64 + ((seed >> 8) & 0x7f));
                raw[row + 3 + x * 3] = (byte) (64 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** One request: query and form (or multipart text) fields in params, an uploaded file if any. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public byte[] file;

        public String get(String name) {
            return params.get(name);
        }

        static Call read(HttpExchange ex) throws IOException {
            Call call = new Call();
            parseForm(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                call.readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), call.params);
            }
            return call;
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void readMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Runs the server until killed: java stubserver.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs", "backend-data.json"));
        System.out.println("Backend replacement at " + server.apiUrl());
    }
}
