// Replacement for the shop backend, its SMS gateway and its captcha: a small HTTP server on 127.0.0.1
// (com.sun.net.httpserver + Gson) over the in-memory Store. Besides the JSON paths it draws the captcha
// picture, serves plain placeholder pictures (/Images/...), keeps uploaded files (/Upload/Pic, served
// under /Upload/Files/...) and serves the app's update file (/Download/WaterShopClient.apk).
package com.melvolor.watershopclient.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every request goes through serve, which answers picture, upload and download paths itself and
 * hands all other paths, with their lower-cased query and JSON body, to Store.handle. A path that
 * Store does not know gets 404, and any thrown exception gets 500, both with code -100. Captcha
 * codes, uploads and generated pictures live only in memory, so they are lost when the server
 * stops.
 */
public class ShopServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final String UPDATE_PATH = "/Download/WaterShopClient.apk";
    private static final Pattern FILE_PART = Pattern.compile("(?i)[;\\s]name=\"file\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Store store;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTypes = new ConcurrentHashMap<>();
    private final AtomicInteger nextUpload = new AtomicInteger(1);
    private final byte[] updateFile;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        // The update file is 48 KB of random bytes from a fixed seed, the same on every run, not a
        // real package, so a client can download it and compare its size but cannot install it.
        updateFile = new byte[48 * 1024];
        new Random(8).nextBytes(updateFile);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 = any free port). */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    /** e.g. http://127.0.0.1:34567, the value for the app's WEB_URL. */
    public String baseUrl() {
        return baseUrl;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For manual runs: starts on the port given (default 8080) and prints its URL. */
    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend replacement running at " + server.baseUrl()
                + " (member 13800000000 / 123456; SMS codes are printed here)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/Base/GetVerifyCode")) {
                String deviceId = q.containsKey("deviceid") ? q.get("deviceid") : "";
                send(ex, 200, "image/png", captcha(store.newVerifyCode(deviceId)));
            } else if (path.startsWith("/Images/")) {
                byte[] png = pictures.get(path);
                if (png == null) {
                    // Pictures are one flat colour chosen from the path's hash, 640×240 when the
                    // path contains "banner" and 160×160 otherwise. Each is drawn on its first
                    // request and kept for later ones.
                    png = placeholder(path);
                    pictures.put(path, png);
                }
                send(ex, 200, "image/png", png);
            } else if (path.startsWith("/Upload/Files/") && uploads.containsKey(path)) {
                send(ex, 200, uploadTypes.get(path), uploads.get(path));
            } else if (path.equals(UPDATE_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", updateFile);
            } else if (path.equals("/Upload/Pic")) {
                sendJson(ex, 200, upload(ex));
            } else {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonObject body;
                try {
                    JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
                    body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (JsonParseException e) {
                    sendJson(ex, 400, Store.answer(-100, "请求体不是 JSON"));
                    return;
                }
                JsonObject answer = store.handle(path, q, body);
                if (answer == null) {
                    sendJson(ex, 404, Store.answer(-100, "没有该接口：" + path));
                } else {
                    sendJson(ex, 200, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Store.answer(-100, "服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    /** Keeps the multipart part "file" and answers its URL. */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return Store.answer(-100, "请以 multipart/form-data 上传");
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String data = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : data.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !FILE_PART.matcher(part.substring(0, headEnd)).find()) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = FILE_NAME.matcher(head), partType = PART_TYPE.matcher(head);
            String ext = name.find() && name.group(1).lastIndexOf('.') >= 0
                    ? name.group(1).substring(name.group(1).lastIndexOf('.')).toLowerCase() : ".jpg";
            // Uploads are numbered from 1 in arrival order and keep the sent file's extension, or
            // ".jpg" when it has none.
            String path = "/Upload/Files/" + nextUpload.getAndIncrement() + ext;
            uploads.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            uploadTypes.put(path, partType.find() ? partType.group(1).trim()
                    : ext.equals(".png") ? "image/png" : "image/jpeg");
            JsonObject answer = Store.answer(100, "上传成功");
            answer.addProperty("Url", baseUrl + path);
            return answer;
        }
        return Store.answer(-100, "没有收到文件");
    }

    /** The 4-digit captcha picture. */
    static byte[] captcha(String code) throws IOException {
        Random random = new Random();
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(240, 244, 250));
        g.fillRect(0, 0, 100, 40);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(180), random.nextInt(180), random.nextInt(180)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 10 + i * 22, 29 + random.nextInt(6) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** A plain picture, one colour by name; banners are wide. */
    static byte[] placeholder(String name) throws IOException {
        boolean wide = name.contains("banner");
        BufferedImage img = new BufferedImage(wide ? 640 : 160, wide ? 240 : 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.92f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Query parameters, names in lower case. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                if (!name.isEmpty()) {
                    q.put(decode(name).toLowerCase(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    /** As a web server reads a query: %XX escapes, and '+' for a space. */
    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Store.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
