/* Internal helper of the NetEase IM SDK stand-in: the IM server's base URL, JSON over HTTP, the
 * background executor, delivery on the main looper, JSON/Map conversion and the on-disk cache. */
package com.netease.nimlib.sdk.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Im {

    /** The IM server refused a request: HTTP status other than 2xx (e.g. 302 wrong token), code from its {"code": n} body. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(code + ": " + message);
            this.code = code;
        }
    }

    private static final String DEFAULT_URL = "http://127.0.0.1:8080/im/";

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "nim-stub-io");
            t.setDaemon(true);
            return t;
        }
    });

    private static Handler mainHandler;
    private static volatile Context context;
    private static volatile MsgAttachmentParser attachmentParser;

    private Im() {
    }

    // ---------------------------------------------------------------- threads

    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /** Runs r on the main looper. */
    public static synchronized void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
        }
        mainHandler.post(r);
    }

    // ---------------------------------------------------------------- HTTP

    /** Read at each call: tests set the property after start-up. */
    static String baseUrl() {
        String url = System.getProperty("nim.server.url", DEFAULT_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject get(String path) throws IOException, Failure {
        return request("GET", path, null, null, 15000);
    }

    public static JSONObject post(String path, JSONObject body) throws IOException, Failure {
        byte[] data;
        try {
            data = body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return request("POST", path, data, "application/json; charset=utf-8", 15000);
    }

    public static JSONObject delete(String path) throws IOException, Failure {
        return request("DELETE", path, null, null, 15000);
    }

    public static JSONObject upload(String path, byte[] data, String mimeType) throws IOException, Failure {
        return request("POST", path, data, mimeType, 60000);
    }

    private static JSONObject request(String method, String path, byte[] body, String contentType, int readTimeout)
            throws IOException, Failure {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(readAll(in), "UTF-8");
            if (status < 200 || status >= 300) {
                int code = status;
                String message = text;
                try {
                    JSONObject err = new JSONObject(text);
                    code = err.optInt("code", status);
                    message = err.optString("message", text);
                } catch (JSONException e) {
                    // not a JSON error body: keep the HTTP status
                }
                throw new Failure(code, message);
            }
            try {
                return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("bad answer from " + path + ": " + text, e);
            }
        } finally {
            conn.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    // ---------------------------------------------------------------- JSON

    /** JSON object to Map: nested objects become Maps, arrays Lists, JSON null null. */
    public static Map<String, Object> toMap(JSONObject o) {
        if (o == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(o.opt(key)));
        }
        return map;
    }

    public static List<String> toStringList(JSONArray a) {
        List<String> list = new ArrayList<String>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                list.add(a.optString(i));
            }
        }
        return list;
    }

    private static Object toJava(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toJava(a.opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** Map to JSON object (null stays null). */
    public static Object toJson(Map<String, Object> map) {
        return map == null ? JSONObject.NULL : new JSONObject(map);
    }

    /** The optional string member of o, null when absent or JSON null. */
    public static String optString(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    // ---------------------------------------------------------------- app context, parser, cache

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static void setAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    /** A custom attachment's JSON text through the registered parser; null without parser or text. */
    public static MsgAttachment parseAttachment(String json) {
        MsgAttachmentParser parser = attachmentParser;
        if (parser == null || json == null || json.isEmpty()) {
            return null;
        }
        try {
            return parser.parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The stand-in's on-disk cache folder (fetched message history). */
    public static File cacheDir() {
        Context c = context;
        File parent = c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(parent, "nim-stub");
    }

    public static long sizeOf(File f) {
        if (f.isDirectory()) {
            long size = 0;
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return f.length();
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }
}
