/* Stand-in plumbing for the servers the app talks to: a small router over the JDK's
   com.sun.net.httpserver, with request helpers (query, form, JSON body) and JSON answers. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends each exchange to the first registered route whose regex matches the path, with its leading
 * slashes removed, and whose method matches, passing the URL-decoded groups to the handler as
 * params. A path that matches only under other methods gets 405, and an unmatched path gets 404.
 * Handlers read the query, form or JSON body through Req and answer through it. A handler that
 * sends nothing gets an empty JSON object with 200, and HttpError or any other exception becomes a
 * JSON error body.
 */
final class Http implements HttpHandler {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON_TYPE = "application/json; charset=utf-8";

    interface Handler {
        void handle(Req req) throws Exception;
    }

    /** Thrown by handlers: answered as the status with {"code": status, "message": text}. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** regex is matched against the whole path without its leading slashes, groups become params. */
    void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        try {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(req.method)) {
                        req.params = new String[m.groupCount()];
                        for (int i = 0; i < m.groupCount(); i++) {
                            req.params[i] = decode(m.group(i + 1));
                        }
                        route.handler.handle(req);
                        if (!req.answered) {
                            req.json(200, new JsonObject());
                        }
                        return;
                    }
                }
            }
            throw new HttpError(pathKnown ? 405 : 404, "no route for " + req.method + " /" + req.path);
        } catch (HttpError e) {
            req.error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            req.error(500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return map;
    }

    /** One request and its answer. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String rawQuery;
        String[] params;
        boolean answered;
        private byte[] body;
        private Map<String, String> query;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            int i = 0;
            while (i < p.length() && p.charAt(i) == '/') {
                i++;
            }
            this.path = p.substring(i);
            this.rawQuery = ex.getRequestURI().getRawQuery();
        }

        String param(int i) {
            return params[i];
        }

        long longParam(int i) {
            return parseLong(params[i]);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            if (query == null) {
                query = parseForm(rawQuery);
            }
            return query.get(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        String text() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        Map<String, String> form() throws IOException {
            return parseForm(text());
        }

        /** The form field, or a 400 when it is missing. */
        String field(Map<String, String> form, String name) {
            String v = form.get(name);
            if (v == null) {
                throw new HttpError(400, "missing " + name);
            }
            return v.trim();
        }

        JsonElement jsonBody() throws IOException {
            String t = text().trim();
            try {
                return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t);
            } catch (RuntimeException e) {
                throw new HttpError(400, "bad JSON body");
            }
        }

        JsonObject jsonObject() throws IOException {
            JsonElement e = jsonBody();
            if (!e.isJsonObject()) {
                throw new HttpError(400, "JSON object expected");
            }
            return e.getAsJsonObject();
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            send(status, contentType, data, false);
        }

        void send(int status, String contentType, byte[] data, boolean chunked) throws IOException {
            answered = true;
            if (contentType != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
            }
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : chunked ? 0 : data.length);
            if (data.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
        }

        void json(int status, Object value) throws IOException {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            send(status, JSON_TYPE, text.getBytes(StandardCharsets.UTF_8));
        }

        void ok(Object value) throws IOException {
            json(200, value);
        }

        void error(int status, String message) throws IOException {
            if (answered) {
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", status);
            o.addProperty("message", message);
            if (status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "BDF-HMAC");
            }
            json(status, o);
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad number: " + s);
        }
    }
}
