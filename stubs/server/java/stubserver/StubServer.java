/*
 * Stand-in for the app's own servers, which can't be had: the resource platform (theme, music and
 * teach-line lists, theme articles, the filter red-dot list), the app API (switches, app config,
 * update check) and the resource downloads (filter zips and images). A small loopback HTTP server
 * (JDK com.sun.net.httpserver) on an ephemeral port of 127.0.0.1 that serves them from the data
 * files in stubs/server/data. The code's hosts point at it through the system property
 * app.server.url (see setting()).
 *
 * Every JSON reply is the envelope the code reads, {code:200, message, data:{ret_code:0, ret_msg,
 * ret_data}}, with ret_data taken from a data file. "{server}" in a data file stands for this
 * server's URL. Replies are plain JSON (the app passes them through NativeCrypt.df, whose
 * stand-in decodes nothing, and then reads the raw body).
 *
 * Start it alone: java -cp <test classpath> stubserver.StubServer [dataDir]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    /** The setting the app reads where it builds its base URLs. */
    public static final String SETTING = "app.server.url";

    private final HttpServer server;
    private final File dataDir;
    private final String url;

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Starts a server on stubs/server/data (relative to the project directory). */
    public static StubServer start() throws IOException {
        return start(new File("stubs/server/data"));
    }

    public static StubServer start(File dataDir) throws IOException {
        return new StubServer(dataDir);
    }

    /** Starts it and points the app's hosts at it. */
    public static StubServer startAndSet() throws IOException {
        StubServer s = start();
        System.setProperty(SETTING, s.url());
        return s;
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        if (url.equals(System.getProperty(SETTING))) {
            System.clearProperty(SETTING);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/index.php")) {
                resourceApi(ex, query);
            } else if (path.equals("/v1/switch")) {
                sendEnvelope(ex, readJson("switch.json"));
            } else if (path.equals("/v1/init/app-config")) {
                sendEnvelope(ex, readJson("app_config.json"));
            } else if (path.equals("/v1/init/update-app")) {
                sendEnvelope(ex, readJson("update_app.json"));
            } else if (path.startsWith("/res/") && path.endsWith(".zip")) {
                sendZip(ex, path.substring("/res/".length(), path.length() - ".zip".length()));
            } else if (path.startsWith("/img/")) {
                sendFile(ex, new File(new File(dataDir, "img"), new File(path).getName()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** index.php?r=<route>&req=<Base64 JSON {…, "param":{…}}> */
    private void resourceApi(HttpExchange ex, Map<String, String> query) throws IOException {
        String route = query.get("r");
        JsonObject param = decodeParam(query.get("req"));
        if ("Template/GetTemplateList".equals(route)) {
            JsonArray all = templateList(param.has("page_type") ? param.get("page_type").getAsString() : "");
            JsonArray page = all;
            if (param.has("page") && param.has("page_size")) {
                int p = param.get("page").getAsInt(), size = param.get("page_size").getAsInt();
                page = new JsonArray();
                for (int i = (p - 1) * size; i >= 0 && i < all.size() && i < p * size; i++) {
                    page.add(all.get(i));
                }
            }
            sendEnvelope(ex, listOf(page));
        } else if ("Article/GetArticleInfo".equals(route)) {
            String artId = param.has("art_id") ? param.get("art_id").getAsString() : "";
            JsonObject article = findArticle(artId);
            if (article == null) {
                sendError(ex, 1, "article " + artId + " not found");
            } else {
                JsonArray list = new JsonArray();
                list.add(article);
                sendEnvelope(ex, listOf(list));
            }
        } else if ("Switch/RedDotList".equals(route)) {
            sendEnvelope(ex, readJson("red_dot.json"));
        } else {
            sendError(ex, 2, "unknown route " + route);
        }
    }

    /** The themes, music or teach lines of one page type: data/template/<page_type>.json. */
    private JsonArray templateList(String pageType) throws IOException {
        File f = new File(new File(dataDir, "template"), pageType + ".json");
        return f.isFile() ? JsonParser.parseString(readText(f)).getAsJsonArray() : new JsonArray();
    }

    /** An article is the theme of that art_id in any template list. */
    private JsonObject findArticle(String artId) throws IOException {
        File[] files = new File(dataDir, "template").listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            for (JsonElement e : JsonParser.parseString(readText(f)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                JsonElement id = o.has("art_id") ? o.get("art_id") : o.get("id");
                if (id != null && id.getAsString().equals(artId)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static JsonObject decodeParam(String req) {
        if (req == null || req.isEmpty()) {
            return new JsonObject();
        }
        // The app sends standard or URL-safe Base64.
        String std = req.replace('-', '+').replace('_', '/').replace(' ', '+').trim();
        JsonObject root = JsonParser.parseString(new String(Base64.getDecoder().decode(std), StandardCharsets.UTF_8)).getAsJsonObject();
        return root.has("param") ? root.getAsJsonObject("param") : new JsonObject();
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(readText(new File(dataDir, name)));
    }

    private String readText(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{server}", url);
    }

    private void sendEnvelope(HttpExchange ex, JsonElement retData) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("ret_code", 0);
        data.addProperty("ret_msg", "");
        data.add("ret_data", retData);
        JsonObject root = new JsonObject();
        root.addProperty("code", 200);
        root.addProperty("message", "ok");
        root.add("data", data);
        send(ex, 200, "application/json", new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int retCode, String msg) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("ret_code", retCode);
        data.addProperty("ret_msg", msg);
        JsonObject root = new JsonObject();
        root.addProperty("code", 200);
        root.addProperty("message", "ok");
        root.add("data", data);
        send(ex, 200, "application/json", new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    /** A resource zip holds its folder: <name>/filter.json and the files beside it. */
    private void sendZip(HttpExchange ex, String name) throws IOException {
        File dir = new File(new File(dataDir, "res"), new File(name).getName());
        File[] files = dir.listFiles();
        if (files == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(dir.getName() + "/"));
            zip.closeEntry();
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println(SETTING + "=" + s.url());
        Thread.currentThread().join();
    }
}
