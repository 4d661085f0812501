/* Stand-in for the storage service (storage/qiniu/getUploadToken, storage/qiniu/download/<key>,
   signed like net/SignHelper with host "classroom.example") and for Qiniu's upload host (under
   /qiniu: form upload, and mkblk/bput/mkfile resumable upload), as used by storage/sdk/StorageSDK. */
package stubserver;

import com.google.gson.JsonObject;
import com.torritix.beethoven.net.SignHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import stubserver.Http.HttpError;
import stubserver.Http.Req;
import stubserver.Store.User;

final class StorageApi {

    /** The host StorageSDK's callers sign storage calls with (whiteboard ImageUploader). */
    static final String SIGN_HOST = "classroom.example";
    static final String QINIU_AK = "stub-qiniu-ak";
    static final int TOKEN_SECONDS = 3600;

    private static final class StoredFile {
        final byte[] data;
        final String mime;

        StoredFile(byte[] data, String mime) {
            this.data = data;
            this.mime = mime;
        }
    }

    private final Store store;
    private final String qiniuSecret = Store.randomHex(16);
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    StorageApi(Store store) {
        this.store = store;
    }

    synchronized void reset() {
        files.clear();
        blocks.clear();
    }

    void register(Http http) {
        http.on("POST", "storage/qiniu/getUploadToken", new Http.Handler() {
            public void handle(Req r) throws Exception { token(r); }
        });
        http.on("GET", "storage/qiniu/download/(.+)", new Http.Handler() {
            public void handle(Req r) throws Exception { download(r); }
        });
        http.on("POST", "qiniu", new Http.Handler() {
            public void handle(Req r) throws Exception { formUpload(r); }
        });
        // The block size given in the mkblk path is never read, so a first chunk of any length
        // opens a block here, whereas Qiniu's upload host takes that number as the declared size
        // of the whole block.
        http.on("POST", "qiniu/mkblk/(\\d+)", new Http.Handler() {
            public void handle(Req r) throws Exception { mkblk(r); }
        });
        http.on("POST", "qiniu/bput/([^/]+)/(\\d+)", new Http.Handler() {
            public void handle(Req r) throws Exception { bput(r); }
        });
        http.on("POST", "qiniu/mkfile/(\\d+)(/.*)?", new Http.Handler() {
            public void handle(Req r) throws Exception { mkfile(r); }
        });
    }

    // ---------------------------------------------------------------- storage service

    private User check(String uid, String ak, String ts, String alg, String sign, String query,
                       String platform, String terminal, String version) {
        if (uid == null || ak == null || ts == null || alg == null || sign == null) {
            throw new HttpError(401, "not signed");
        }
        User u;
        synchronized (store) {
            u = store.userById(Http.parseLong(uid));
        }
        if (u == null || !ak.equals(u.accessKey)) {
            throw new HttpError(401, "unknown access key");
        }
        try {
            if (!sign.equals(SignHelper.getSignString(uid, ak, u.secretKey, SIGN_HOST, query, alg, ts, platform, terminal, version))) {
                throw new HttpError(401, "bad sign");
            }
        } catch (HttpError e) {
            throw e;
        } catch (Exception e) {
            throw new HttpError(401, "bad sign algorithm");
        }
        return u;
    }

    /** {"token": "<qiniu upload token>", "expires": seconds}; the call is signed over a null query. */
    private void token(Req r) throws IOException {
        check(r.header("x-bdf-request-user-id"), r.header("x-bdf-request-access-key"), r.header("x-bdf-request-access-timestamp"),
                r.header("x-bdf-request-sign-algorithm"), r.header("x-bdf-request-sign"), null,
                r.header("x-bdf-platform"), r.header("x-bdf-terminal"), r.header("x-bdf-terminal-version"));
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "bdf-classroom");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("token", QINIU_AK + ":" + b64(hmacSha1(encoded)) + ":" + encoded);
        o.addProperty("expires", TOKEN_SECONDS);
        r.ok(o);
    }

    /** The query signed is the text from "b-s=" up to the b-rsa value (StorageSDK.getDownloadUrl). */
    private void download(Req r) throws IOException {
        String q = r.rawQuery == null ? "" : r.rawQuery;
        int from = q.indexOf("b-s=");
        int to = q.indexOf("&b-rs=");
        if (from < 0 || to < from) {
            throw new HttpError(401, "not signed");
        }
        check(r.query("b-rui"), r.query("b-rak"), r.query("b-rat"), r.query("b-rsa"), r.query("b-rs"),
                q.substring(from, to), r.query("b-p"), r.query("b-t"), r.query("b-tv"));
        StoredFile f;
        synchronized (this) {
            f = files.get(r.param(0));
        }
        if (f == null) {
            throw new HttpError(404, "no such file");
        }
        r.send(200, f.mime, f.data);
    }

    // ---------------------------------------------------------------- Qiniu upload host

    private void checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the signature over the policy and its deadline are checked; the scope written into
        // the policy is never compared with anything, unlike Qiniu, which ties a token to its
        // bucket scope.
        if (parts.length != 3 || !QINIU_AK.equals(parts[0]) || !b64(hmacSha1(parts[2])).equals(parts[1])) {
            throw new HttpError(401, "bad token");
        }
        JsonObject policy = Http.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new HttpError(401, "token expired");
        }
    }

    private String upToken(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("UpToken ")) {
            throw new HttpError(401, "no UpToken");
        }
        return auth.substring("UpToken ".length()).trim();
    }

    private void qiniuAnswer(Req r, JsonObject o) throws IOException {
        r.ex.getResponseHeaders().set("X-Reqid", Store.randomHex(8));
        r.ok(o);
    }

    private JsonObject stored(String key, byte[] data, String mime) {
        // The returned hash is the lowercase hex SHA-1 of the whole file, while Qiniu answers with
        // its own URL-safe Base64 etag, so the two are not the same format even for the same data.
        String hash = sha1Hex(data);
        if (key == null) {
            key = hash;
        }
        if (mime == null || mime.isEmpty() || mime.equals("application/octet-stream")) {
            mime = guessMime(data);
        }
        synchronized (this) {
            files.put(key, new StoredFile(data, mime));
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        o.addProperty("fsize", data.length);
        return o;
    }

    /** multipart/form-data: token, key, [crc32], file. */
    private void formUpload(Req r) throws IOException {
        Map<String, Part> parts = Multipart.parse(r.header("Content-Type"), r.body());
        Part token = parts.get("token");
        Part file = parts.get("file");
        if (token == null || file == null) {
            throw new HttpError(400, "token and file expected");
        }
        checkToken(token.text());
        // Only the token, key and file fields are read; a crc32 field is ignored here, whereas
        // Qiniu rejects a form upload whose data does not match a given crc32.
        Part key = parts.get("key");
        qiniuAnswer(r, stored(key == null ? null : key.text(), file.data, file.contentType));
    }

    private JsonObject chunkAnswer(String ctx, byte[] chunk, int offset) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", sha1Hex(chunk));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", offset);
        o.addProperty("expired_at", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return o;
    }

    private void mkblk(Req r) throws IOException {
        checkToken(upToken(r));
        byte[] chunk = r.body();
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(chunk);
        String ctx = Store.randomHex(12);
        synchronized (this) {
            blocks.put(ctx, block);
        }
        qiniuAnswer(r, chunkAnswer(ctx, chunk, block.size()));
    }

    private void bput(Req r) throws IOException {
        checkToken(upToken(r));
        ByteArrayOutputStream block;
        synchronized (this) {
            block = blocks.get(r.param(0));
        }
        if (block == null || block.size() != r.longParam(1)) {
            throw new HttpError(701, "bad ctx or offset");
        }
        byte[] chunk = r.body();
        block.write(chunk);
        qiniuAnswer(r, chunkAnswer(r.param(0), chunk, block.size()));
    }

    /** mkfile/<size>[/mimeType/<b64>][/key/<b64>][/fname/<b64>][/x:..]: body = the block ctxs, comma separated. */
    private void mkfile(Req r) throws IOException {
        checkToken(upToken(r));
        long size = r.longParam(0);
        String key = null;
        String mime = null;
        String[] segs = r.param(1) == null ? new String[0] : r.param(1).substring(1).split("/");
        // Only the key and mimeType pairs are taken from the mkfile path; fname and x: segments
        // are skipped, so none of them is kept with the stored file.
        for (int i = 0; i + 1 < segs.length; i += 2) {
            String value = new String(Base64.getUrlDecoder().decode(segs[i + 1]), StandardCharsets.UTF_8);
            if (segs[i].equals("key")) {
                key = value;
            } else if (segs[i].equals("mimeType")) {
                mime = value;
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (this) {
            for (String ctx : r.text().trim().split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) {
                    throw new HttpError(701, "unknown ctx " + ctx);
                }
                block.writeTo(all);
            }
        }
        if (all.size() != size) {
            throw new HttpError(400, "size mismatch");
        }
        qiniuAnswer(r, stored(key, all.toByteArray(), mime));
    }

    // ---------------------------------------------------------------- helpers

    static final class Part {
        String name, fileName, contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A small multipart/form-data reader. */
    static final class Multipart {
        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new HashMap<>();
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) {
                throw new HttpError(400, "multipart/form-data expected");
            }
            String boundaryText = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headerEnd);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                Part p = new Part();
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attr(line, "name");
                        p.fileName = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = line.substring(13).trim();
                    }
                }
                int dataEnd = next - 2; // CRLF before the boundary
                p.data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, p.data, 0, p.data.length);
                if (p.name != null) {
                    parts.put(p.name, p);
                }
                pos = next;
            }
            return parts;
        }

        private static String attr(String line, String name) {
            int i = line.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = line.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int s = i + name.length() + 3;
            return line.substring(s, line.indexOf('"', s));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private byte[] hmacSha1(String text) {
        try {
            return SignHelper.encode("HmacSHA1", text.getBytes(StandardCharsets.UTF_8), qiniuSecret.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String sha1Hex(byte[] data) {
        try {
            return SignHelper.toHexString(MessageDigest.getInstance("SHA-1").digest(data)).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String guessMime(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        return "application/octet-stream";
    }
}
