// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The backend replacement: one HTTP server for every host the app names. The app reaches it through
 * the JVM proxy settings, so a request line carries the absolute URI; routing uses its path and the
 * `action` parameter ("user.php?ajax_user_login"). Single-threaded: handlers need no locking.
 */
public class CampusServer {

    private final HttpServer http;
    private final Store store;
    private final SharePages pages;
    private final Map<String, Handler> routes = new HashMap<>();

    public CampusServer(Store store, int port) throws IOException {
        this.store = store;
        this.pages = new SharePages(store);
        new AccountApi(store).register(routes);
        new HomeApi(store).register(routes);
        new TaskApi(store).register(routes);
        new ShopApi(store).register(routes);
        new CampusLifeApi(store).register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on the port (0 = a free one) with a fresh store read from the seed. */
    public static CampusServer start(int port) {
        try {
            CampusServer server = new CampusServer(Store.load(), port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("can't start the backend replacement", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("server.port", "8089"));
        CampusServer server = start(port);
        System.out.println("backend replacement listening on port " + server.port()
                + " (point the app at it with http.proxyHost=127.0.0.1 http.proxyPort=" + server.port() + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            if (script.endsWith(".php")) {
                Req req = new Req(store, script, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
                if (script.equals("share.php")) {
                    send(exchange, "text/html; charset=utf-8", page(req).getBytes(StandardCharsets.UTF_8));
                } else {
                    JSONObject answer = answer(req);
                    System.out.println("backend: " + script + "?action=" + req.action() + " -> " + answer.get("Code"));
                    send(exchange, "application/json; charset=utf-8",
                            answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                serveFile(exchange, path.startsWith("/") ? path.substring(1) : path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=utf-8",
                    Store.fail("服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A share.php page: an area's "share.php?<action>" route answers {"html": ...}; else SharePages. */
    private String page(Req req) throws Exception {
        Handler handler = routes.get("share.php?" + req.action());
        if (handler != null) {
            JSONObject answer = handler.handle(req);
            if (answer != null && answer.getString("html") != null) {
                return answer.getString("html");
            }
        }
        return pages.page(req);
    }

    /** Runs the route of the request; unknown routes and handler errors answer Code 0. */
    private JSONObject answer(Req req) {
        Handler handler = routes.get(req.script() + "?" + req.action());
        if (handler == null) {
            return Store.fail("接口不存在");
        }
        try {
            JSONObject answer = handler.handle(req);
            return answer != null ? answer : Store.fail("没有数据");
        } catch (Exception e) {
            e.printStackTrace();
            return Store.fail("服务器错误: " + e.getMessage());
        }
    }

    /** Uploaded files, then QR codes, then generated placeholders for image paths, then the update APK. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String lower = path.toLowerCase();
        byte[] uploaded = store.uploaded(path);
        if (uploaded != null) {
            send(exchange, contentType(lower), uploaded);
        } else if (lower.matches("qrcode/(invite_)?\\d+\\.png")) {
            send(exchange, "image/png", qrCode(path));
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            send(exchange, "image/png", placeholder(path));
        } else if (lower.endsWith(".apk")) {
            // Android's package installer cannot install this download, because an archive with no
            // manifest inside is not a valid APK, so an update started from the app cannot finish
            // against this server.
            send(exchange, "application/vnd.android.package-archive", emptyZip());
        } else {
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".gif")) {
            return "image/gif";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** qrcode/<receive_id>.png holds the receive id's digits; qrcode/invite_<user_id>.png the user's invite page. */
    static byte[] qrCode(String path) throws IOException {
        String id = path.replaceAll("\\D", "");
        String text = path.contains("invite_") ? Store.HOST + "m/share.php?action=invite&user_id=" + id : id;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(image);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** A 64x64 PNG of one colour, picked from the path, so that different images look different. */
    static byte[] placeholder(String path) throws IOException {
        int size = 64;
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The update download: an empty zip archive stands in for the APK. */
    private static byte[] emptyZip() {
        byte[] zip = new byte[22];
        zip[0] = 'P';
        zip[1] = 'K';
        zip[2] = 5;
        zip[3] = 6;
        return zip;
    }
}
