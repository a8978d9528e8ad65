package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.seckeysdk.utils.SecKeyServer;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import weatherserver.CityTable.City;

/**
 * Stand-in for the weather API servers the app calls (weatherapi.example, api.forecast.example and
 * the configured overseas domain), which cannot be had: a small HTTP server on 127.0.0.1 that
 * answers the calls of the weather refresh, locate, city-list, time and AIDL jobs from the request
 * itself. It decrypts jvq_param and checks jvq_sign with the cipher stand-in (SecKeyServer), finds
 * the city by locationKey or by lat/lon in its city table (CityTable), computes the weather from
 * city, date and hour (WeatherModel) and answers application/json; charset=utf-8, encrypted as
 * {"jvq_response": ...} where the app decrypts the reply. A request it cannot read gets an error.
 *
 * <p>Endpoints: POST /v6/getweather and /v5/getweather (refresh by locationKey; locate and weather
 * by lat/lon, GET form for the overseas locate), GET /v4/time/current and /wx/v1/current (server
 * time), GET /locations/v2/getInfo (a city's name in a language), POST
 * /v5/shortCast/getPrecipitation, POST /v6/locations/search, GET /v4/config (city lists: for each
 * list a newer version with the upserts and deletes since the version the client sends) and
 * /wx/v1/cfg (overseas settings).
 *
 * <p>Start it from the command line with {@link #main}, or in-process with {@link #start(int)}
 * and {@link #stop()}; point the app at {@link #baseUrl()} through the system property
 * dev.weather.demestic.host. The two https hosts the code fixes reach it through {@link #proxy}.
 */
public final class WeatherServer {

    /**
     * A fault the next request to a path gets instead of its answer (for the error paths); HANG
     * holds every request to the path, unanswered, until the server stops, NO_DATA answers
     * success without the data object and NOT_JSON answers a body that is no JSON.
     */
    public enum Fault { SERVER_ERROR, EMPTY, HANG, NO_DATA, NOT_JSON }

    /** One request as the server read it. */
    public static final class Received {
        public final String method;
        public final String path;
        /** The parameters after decryption (or as sent, when the request was plain). */
        public final Map<String, String> params;
        /** True when the parameters came in jvq_param and decrypted. */
        public final boolean encrypted;
        /** True when a jvq_sign came with them and matched. */
        public final boolean signed;

        Received(String method, String path, Map<String, String> params, boolean encrypted, boolean signed) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.encrypted = encrypted;
            this.signed = signed;
        }
    }

    /** Form fields that getWeatherLocatePostParams URL-encodes before the map is encrypted. */
    private static final Set<String> ENCODED_TWICE = new HashSet<>(Arrays.asList(
            "countryCode", "country", "province", "subadminarea", "city", "area", "st1", "st2", "sn1", "sn2", "ms", "nt"));

    /** The https hosts of the code that no setting redirects; {@link #proxy} tunnels them here. */
    public static final List<String> FIXED_HOSTS = List.of("weatherapi.example", "api.forecast.example");

    private final HttpServer server;
    private ServerSocket proxy;
    /** The TLS of the proxy: its certificate and key, which it also trusts (for an in-process client). */
    public SSLContext tls;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Fault> faults = new ConcurrentHashMap<>();
    private final CountDownLatch released = new CountDownLatch(1);
    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** How far the server's clock is ahead of this machine's. */
    public volatile long clockOffsetMillis;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static WeatherServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeatherServer server = new WeatherServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public void stop() {
        released.countDown();
        server.stop(0);
        try {
            if (proxy != null) {
                proxy.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:port", the value for dev.weather.demestic.host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request to this path gets the fault instead of its answer. */
    public void failNext(String path, Fault fault) {
        faults.put(path, fault);
    }

    public List<Received> received() {
        return Collections.unmodifiableList(received);
    }

    /** The requests received for a path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Runs the server until the process ends: {@code WeatherServer [port [proxyPort store]]}
     * (default 8765, 8766, target/weatherserver.p12).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        WeatherServer server = start(port);
        File store = new File(args.length > 2 ? args[2] : "target/weatherserver.p12");
        int proxyPort = server.proxy(args.length > 1 ? Integer.parseInt(args[1]) : port + 1, store);
        System.out.println("weather stand-in server on " + server.baseUrl() + ", https proxy for " + FIXED_HOSTS
                + " on 127.0.0.1:" + proxyPort + " (run the app with -Ddev.weather.demestic.host=" + server.baseUrl()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + proxyPort + " -Djavax.net.ssl.trustStore="
                + store + " -Djavax.net.ssl.trustStorePassword=changeit)");
        Thread.currentThread().join();
    }

    /**
     * Opens an https proxy on 127.0.0.1 (port 0: any free port) for the hosts the code fixes: it
     * takes a CONNECT tunnel to one of FIXED_HOSTS (any other gets 403), answers TLS with a
     * certificate for them made now with the JDK's keytool (saved in the PKCS12 file store, password
     * changeit, which the app names as its trust store) and passes the requests on to this server.
     * Returns the proxy's port.
     */
    public int proxy(int port, File store) throws Exception {
        tls = selfSigned(store, FIXED_HOSTS);
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return proxy.getLocalPort();
    }

    /**
     * A TLS context with a certificate for the hosts, made now with the JDK's keytool and saved in the
     * PKCS12 file store (password changeit); it also trusts that certificate (for an in-process client).
     */
    public static SSLContext selfSigned(File store, List<String> hosts) throws Exception {
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "weather",
                "-keyalg", "RSA", "-dname", "CN=" + hosts.get(0), "-ext", "san=dns:" + String.join(",dns:", hosts),
                "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** One CONNECT: TLS with the client, the plain requests relayed to the HTTP server and back. */
    private void tunnel(Socket client) {
        try (Socket plain = client) {
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = plain.getInputStream().read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            String[] target = head.toString().split("[ :]", 3);
            OutputStream out = plain.getOutputStream();
            if (!"CONNECT".equals(target[0]) || !FIXED_HOSTS.contains(target[1])) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, target[1], 443, true);
            ssl.setUseClientMode(false);
            Socket http = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            executor.execute(() -> relay(ssl, http));
            relay(http, ssl);
        } catch (IOException ignored) {
            // the client or the server went away
        }
    }

    /** Copies one direction until it ends, then closes both sockets. */
    private static void relay(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other direction closed the sockets
        }
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Fault fault = faults.get(path) == Fault.HANG ? Fault.HANG : faults.remove(path);
            if (fault == Fault.HANG) {
                released.await();
                return;
            } else if (fault == Fault.SERVER_ERROR) {
                reply(exchange, 500, "{\"retcode\":500,\"message\":\"internal error\"}");
                return;
            } else if (fault == Fault.EMPTY) {
                reply(exchange, 200, "");
                return;
            } else if (fault == Fault.NO_DATA) {
                reply(exchange, 200, "{\"retcode\":0}");
                return;
            } else if (fault == Fault.NOT_JSON) {
                reply(exchange, 200, "not json");
                return;
            }
            Request request = read(exchange);
            received.add(new Received(exchange.getRequestMethod(), path, request.params, request.encrypted, request.signed));
            String body;
            switch (path) {
                case "/v6/getweather":
                case "/v5/getweather":
                    body = getWeather(request, path);
                    break;
                case "/v4/time/current":
                case "/wx/v1/current":
                    body = new JSONObject().put("retcode", 0)
                            .put("data", new JSONObject().put("time", System.currentTimeMillis() + clockOffsetMillis)).toString();
                    break;
                case "/locations/v2/getInfo":
                    body = cityInfo(request);
                    if (body.startsWith("{\"Code\"")) {
                        reply(exchange, 400, body);
                        return;
                    }
                    body = SecKeyServer.encryptResponse(body, false);
                    break;
                case "/v5/shortCast/getPrecipitation":
                    body = WeatherModel.precipitation(city(request), time(request)).toString();
                    break;
                case "/v6/locations/search":
                    body = search(request);
                    break;
                case "/v4/config":
                    body = cityLists(request);
                    break;
                case "/wx/v1/cfg":
                    body = overseasConfig(request);
                    break;
                default:
                    reply(exchange, 404, "{\"retcode\":404,\"message\":\"no such call: " + path + "\"}");
                    return;
            }
            reply(exchange, 200, body);
        } catch (BadRequest | SecurityKeyException | JSONException | IllegalArgumentException e) {
            reply(exchange, 400, "{\"retcode\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"retcode\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A failure to read a request: the server answers it with an error. */
    private static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    /** A request's parameters, decrypted, and whether they came encrypted. */
    private static final class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        boolean encrypted;
        boolean signed;
        boolean post;

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /**
     * Reads query and form body. jvq_param holds the real parameters, "k=v&..." with every value
     * URL-encoded once more (a URL's own parameters, or a form map, some of whose fields the app
     * had already encoded); jvq_sign, when present, signs the sorted parameters before that extra
     * encoding.
     */
    private static Request read(HttpExchange exchange) throws IOException, BadRequest, SecurityKeyException {
        Map<String, String> outer = new LinkedHashMap<>();
        boolean get = "GET".equals(exchange.getRequestMethod());
        parse(exchange.getRequestURI().getRawQuery(), outer);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), outer);
        Request request = new Request();
        request.post = !get;
        String jvqParam = outer.get("jvq_param");
        if (jvqParam == null) {
            request.params.putAll(outer);
            return request;
        }
        Map<String, String> inner = SecKeyServer.decryptParams(jvqParam);
        request.encrypted = true;
        String sign = outer.get("jvq_sign");
        if (sign != null) {
            if (!SecKeyServer.verifySign(inner, sign)) {
                throw new BadRequest("jvq_sign does not match");
            }
            request.signed = true;
        }
        for (Map.Entry<String, String> entry : inner.entrySet()) {
            boolean twice = get || ENCODED_TWICE.contains(entry.getKey());
            request.params.put(entry.getKey(), twice ? URLDecoder.decode(entry.getValue(), StandardCharsets.UTF_8) : entry.getValue());
        }
        return request;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- answers ----

    /** The city of a request: by locationKey, else nearest to lat/lon; null for an unknown key. */
    private static City city(Request request) throws BadRequest {
        String key = request.get("locationKey");
        if (!key.isEmpty()) {
            return CityTable.byKey(key);
        }
        String lat = request.get("lat").isEmpty() ? request.get("bdLat") : request.get("lat");
        String lon = request.get("lon").isEmpty() ? request.get("bdLon") : request.get("lon");
        try {
            return CityTable.nearest(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException e) {
            throw new BadRequest("neither locationKey nor lat/lon");
        }
    }

    /** The client's clock (the request's timestamp) moved by the server's offset, else now. */
    private long time(Request request) {
        try {
            return Long.parseLong(request.get("timestamp"));
        } catch (NumberFormatException e) {
            return System.currentTimeMillis() + clockOffsetMillis;
        }
    }

    /**
     * Refresh (by locationKey), locate and weather by lat/lon. The app decrypts the reply of the
     * overseas refresh (POST /v5 with a key) and of the domestic locate (POST /v6 by lat/lon, which
     * names its source in sfrom); the other callers read it plain.
     */
    private String getWeather(Request request, String path) throws BadRequest, JSONException, SecurityKeyException {
        City city = city(request);
        if (city == null) {
            return new JSONObject().put("retcode", 1).put("message", "unknown locationKey " + request.get("locationKey")).toString();
        }
        String json = WeatherModel.weather(city, time(request), request.get("language")).toString();
        boolean byKey = !request.get("locationKey").isEmpty();
        boolean encrypted = request.encrypted && request.post
                && (path.startsWith("/v5/") ? byKey : !byKey && !request.get("sfrom").isEmpty());
        return encrypted ? SecKeyServer.encryptResponse(json, false) : json;
    }

    private static String cityInfo(Request request) throws JSONException {
        City city = CityTable.byKey(request.get("locationKey"));
        if (city == null) {
            return new JSONObject().put("Code", "400").put("Message", "unknown locationKey " + request.get("locationKey")).toString();
        }
        return new JSONObject().put("Key", city.key).put("LocalizedName", city.nameFor(request.get("language")))
                .put("EnglishName", city.nameEn).put("Rank", city.rank).toString();
    }

    private static String search(Request request) throws JSONException {
        String text = request.get("text").trim();
        if (text.isEmpty()) {
            text = request.get("keyword").trim();
        }
        if (text.isEmpty()) {
            return new JSONObject().put("retcode", 2).put("message", "no search text").toString();
        }
        JSONArray found = new JSONArray();
        for (City city : CityTable.search(text)) {
            found.put(WeatherModel.searchEntry(city, request.get("language")));
        }
        return new JSONObject().put("retcode", 0).put("data", found).toString();
    }

    private static String overseasConfig(Request request) throws JSONException {
        String country = request.get("countryCode");
        return new JSONObject().put("retcode", 0).put("data", new JSONObject().put("countryCode", country)
                .put("skipStatus", "1").put("dayInterval", 60).put("dayPeriod", 60).put("nightInterval", 240)
                .put("nightPeriod", 240).put("dayStart", 6).put("dayEnd", 22)).toString();
    }

    /**
     * The city lists: each list's history is a series of versions, each a set of upserts and
     * deletes; a client at version v gets the latest version number and the net changes after v.
     * Domestic clients send tversion/bversion/tiversion; overseas clients send nationCode and get
     * the hot cities of that country (encrypted, as the overseas app decrypts the reply).
     */
    private String cityLists(Request request) throws JSONException, BadRequest, SecurityKeyException {
        JSONObject data = new JSONObject().put("dayPeriod", 60).put("nightPeriod", 240).put("dayStart", 6).put("dayEnd", 22)
                .put("skipStatus", "1").put("autoSwitchOnBlackScreen", 1).put("locationTimeInterval", 3);
        String nation = request.get("nationCode");
        if (!nation.isEmpty()) {
            JSONArray list = new JSONArray();
            int order = 1;
            for (City city : CityTable.CITIES) {
                if (city.countryCode.equalsIgnoreCase(nation)) {
                    list.put(hotEntry(city, 0, order++, request.get("language")));
                }
            }
            data.put("topcity", new JSONObject().put("tversion", 1).put("tlist", list));
            return SecKeyServer.encryptResponse(new JSONObject().put("retcode", 0).put("data", data).toString(), false);
        }
        String model = request.get("model");
        int tversion = version(request.get("tversion"));
        int bversion = version(request.get("bversion"));
        int tiversion = version(request.get("tiversion"));
        if (model.isEmpty() && request.params.isEmpty()) {
            throw new BadRequest("no list versions");
        }
        data.put("topcity", new JSONObject().put("tversion", CityLists.HOT.length).put("tlist", CityLists.changes(CityLists.HOT, tversion, true)));
        data.put("buildin", new JSONObject().put("bversion", CityLists.BUILT_IN.length).put("blist", CityLists.changes(CityLists.BUILT_IN, bversion, false)));
        data.put("topInternationalCity", new JSONObject().put("tiversion", CityLists.INTERNATIONAL.length)
                .put("tilist", CityLists.changes(CityLists.INTERNATIONAL, tiversion, true)));
        return new JSONObject().put("retcode", 0).put("data", data).toString();
    }

    private static int version(String value) throws BadRequest {
        try {
            return value.isEmpty() ? 1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BadRequest("bad list version " + value);
        }
    }

    static JSONObject hotEntry(City city, int operate, int order, String language) throws JSONException {
        return new JSONObject().put("locationKey", city.key).put("nameZh", city.nameZh).put("nameEn", city.nameEn)
                .put("nameLocal", city.nameFor(language)).put("operate", operate).put("showOrder", order)
                .put("timezoneName", city.timezone);
    }
}
