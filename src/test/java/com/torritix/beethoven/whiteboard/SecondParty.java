/*
 * Plays the student over plain HTTP against the stub IM server: it logs in once to get a session,
 * then enters rooms, joins or leaves audio, sends room broadcasts and P2P notifications, and polls
 * its event feed. Every message it sends or reads uses one envelope, built by attachment: a JSON
 * object with type 99 whose data holds command and ext. got keeps a cursor and a running log, so
 * each call reads only new events but matches against everything seen so far.
 */
package com.torritix.beethoven.whiteboard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A second party of the lesson (a student): acts through the stub server's IM part over HTTP, as
 * her own device would, and reads what reaches her there.
 */
class SecondParty {

    private final int port;
    final String account;
    private final String session;
    /**
     * The highest event seq read so far; got asks only for events after it, so each event is
     * logged once.
     */
    private long seq;
    /** The whiteboard commands that reached her so far, as "command:ext" (P2P ones prefixed "p2p "). */
    private final StringBuilder received = new StringBuilder();

    SecondParty(int port, String account, String token) throws Exception {
        this.port = port;
        this.account = account;
        // Logging in is the only step that yields the session that every event poll needs.
        session = new JSONObject(post("im/login", new JSONObject().put("account", account).put("token", token)))
                .getString("session");
    }

    void enterRoom(String roomId, String lessonId) throws Exception {
        post("im/chatrooms/" + roomId + "/enter", new JSONObject().put("account", account)
                .put("extension", new JSONObject().put("courseId", lessonId)));
    }

    void joinAudio(String lessonId) throws Exception {
        post("im/av/rooms/" + lessonId + "/join", new JSONObject().put("account", account));
    }

    void leaveAudio(String lessonId) throws Exception {
        post("im/av/rooms/" + lessonId + "/leave", new JSONObject().put("account", account));
    }

    /** A room broadcast with the room's next index, which then becomes the room's index. */
    void broadcast(String roomId, String lessonId, int command, String ext) throws Exception {
        // Reads the room's extension index (0 when absent), posts the message with the next value,
        // then stores that value back on the room: a room at index 4 gets a message with index 5
        // and ends at 5. If the message post throws, the room's index is left unchanged.
        int index = new JSONObject(get("im/chatrooms/" + roomId)).getJSONObject("extension").optInt("index") + 1;
        post("im/chatrooms/" + roomId + "/messages", new JSONObject().put("from", account).put("msgType", "custom")
                .put("attachment", attachment(command, ext))
                .put("remoteExtension", new JSONObject().put("courseId", lessonId).put("index", index)));
        post("im/chatrooms/" + roomId + "/info", new JSONObject().put("account", account)
                .put("extension", new JSONObject().put("index", index)).put("notify", false));
    }

    /** A P2P custom notification. */
    void notify(String to, int command, String ext) throws Exception {
        post("im/notifications", new JSONObject().put("from", account).put("to", to)
                .put("content", attachment(command, ext)).put("sendToOnlineUserOnly", true));
    }

    /** Whether the command (with that ext, "null" for none) has reached her, as a broadcast or P2P. */
    boolean got(boolean p2p, int command, String ext) throws Exception {
        JSONArray events = new JSONObject(get("im/events?session=" + session + "&after=" + seq + "&wait=0"))
                .getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            seq = Math.max(seq, e.getLong("seq"));
            // Notifications carry the envelope in content and room messages carry it in
            // attachment; other event types give null and are skipped, as is any text that is not
            // a JSON object with type 99.
            String json = e.getString("type").equals("notification") ? e.optString("content")
                    : e.getString("type").equals("chatroomMessage") ? e.optString("attachment") : null;
            if (json != null && json.startsWith("{") && new JSONObject(json).optInt("type") == 99) {
                JSONObject data = new JSONObject(json).getJSONObject("data");
                // data.opt("ext") is JSONObject.NULL or null when there is no ext, and both append
                // as "null", so a broadcast of 11 without ext is logged as "11:null".
                received.append(e.getString("type").equals("notification") ? "p2p " : "")
                        .append(data.getInt("command")).append(':').append(data.opt("ext")).append('\n');
            }
        }
        // The log keeps the entries from earlier polls, so a command seen once stays matched on
        // later calls.
        return received.indexOf((p2p ? "p2p " : "") + command + ":" + ext + "\n") >= 0;
    }

    static String attachment(int command, String ext) throws Exception {
        // A null ext is stored as JSONObject.NULL, so the ext key is present as a JSON null.
        return new JSONObject().put("type", 99).put("data", new JSONObject().put("command", command)
                .put("ext", ext == null ? JSONObject.NULL : ext)).toString();
    }

    String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body returns the
            // empty string, and an HTTP error status makes getInputStream throw.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    private String post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
