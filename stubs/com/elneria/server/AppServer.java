/*
 * Stand-in for the app's own servers (config server, shop pages, uploads), which are not part of
 * this project: a small JDK HTTP server on 127.0.0.1.
 * - index.php?m=Config&a=version answers {"config": <the config file's "version">};
 * - index.php?m=Config&a=index answers the config file's text;
 * - a path or query ending in "upload" (e.g. /upload, index.php?m=Upload) stores the multipart
 *   file it gets in the upload folder and answers {field, fileName, size, params};
 * - any other path is served from the web-root folder.
 * Every request is kept (requests()) and, when log is set, printed.
 */
package com.elneria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppServer {
    /** One received request: method, path with query, query and form params (multipart text fields included). */
    public static class Request {
        public final String method, uri, cookie;
        public final Map<String, String> params;

        Request(String method, String uri, String cookie, Map<String, String> params) {
            this.method = method;
            this.uri = uri;
            this.cookie = cookie;
            this.params = params;
        }

        public String toString() {
            return this.method + " " + this.uri + " " + this.params + (this.cookie == null ? "" : " cookie=" + this.cookie);
        }
    }

    public PrintStream log;
    private final HttpServer server;
    private final File configFile, webRoot, uploadDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public AppServer(int port, File configFile, File webRoot, File uploadDir) throws IOException {
        this.configFile = configFile;
        this.webRoot = webRoot;
        this.uploadDir = uploadDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    AppServer.this.handle(exchange);
                } catch (Exception e) {
                    AppServer.this.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public List<Request> requests() {
        synchronized (this.requests) {
            return new ArrayList<Request>(this.requests);
        }
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(query, params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject upload = null;
        if (type.startsWith("multipart/form-data")) {
            upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Request request = new Request(exchange.getRequestMethod(), path + (query == null ? "" : "?" + query),
                exchange.getRequestHeaders().getFirst("Cookie"), params);
        this.requests.add(request);
        if (this.log != null) {
            this.log.println("server <- " + request);
        }
        String m = String.valueOf(params.get("m")), a = String.valueOf(params.get("a"));
        if (path.endsWith("index.php") && m.equals("Config") && (a.equals("version") || a.equals("index"))) {
            String config = new String(Files.readAllBytes(this.configFile.toPath()), StandardCharsets.UTF_8);
            if (a.equals("version")) {
                config = new JSONObject().put("config", new JSONObject(config).optString("version")).toString();
            }
            send(exchange, 200, "application/json; charset=utf-8", config.getBytes(StandardCharsets.UTF_8));
        } else if (path.toLowerCase().endsWith("upload") || String.valueOf(query).toLowerCase().endsWith("upload")
                || m.equalsIgnoreCase("upload")) {
            JSONObject answer = upload == null ? new JSONObject().put("error", "no file") : upload;
            answer.put("params", new JSONObject(params));
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(this.webRoot, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(this.webRoot.getCanonicalPath())) {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, mime(file.getName()), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Stores each file part in the upload folder; text parts go into params. Returns the last file's summary. */
    private JSONObject parseMultipart(byte[] body, String boundary, Map<String, String> params) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        JSONObject stored = null;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0 || text.startsWith("--", start)) {
                break;
            }
            String part = text.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                this.uploadDir.mkdirs();
                File file = new File(this.uploadDir, new File(fileName).getName());
                Files.write(file.toPath(), content);
                stored = new JSONObject().put("field", name).put("fileName", fileName).put("size", content.length);
            }
            at = next + 2;
        }
        return stored;
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        at += key.length() + 3;
        return new String(head.substring(at, head.indexOf('"', at)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String[][] types = {{"html", "text/html; charset=utf-8"}, {"htm", "text/html; charset=utf-8"},
                {"css", "text/css; charset=utf-8"}, {"js", "application/javascript; charset=utf-8"},
                {"json", "application/json; charset=utf-8"}, {"txt", "text/plain; charset=utf-8"},
                {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
                {"svg", "image/svg+xml"}, {"ttf", "font/ttf"}, {"woff", "font/woff"}};
        for (String[] type : types) {
            if (type[0].equals(ext)) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
