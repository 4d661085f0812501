/* Stand-in for the NetEase IM cloud as the NIM SDK stand-in asks it over HTTP (/im/..., spec
   /tmp/spec/im-http.md): sessions with long-poll events, user profiles built from the Store's users,
   P2P messages and custom notifications, chat rooms of the courses, NOS files, audio/video rooms. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Http.HttpError;
import stubserver.Http.Req;
import stubserver.Store.Course;
import stubserver.Store.Institution;
import stubserver.Store.Invite;
import stubserver.Store.TeacherRef;
import stubserver.Store.User;

/**
 * Keeps an in-memory IM backend in this object's maps, guarded by its monitor, and reads users and
 * courses from Store under the store's own lock. Login opens a session and kicks the account's
 * earlier live sessions. The events call long-polls that session's queue and is woken by the
 * notifyAll in deliver, through which P2P messages, notifications, chat room traffic and
 * audio/video room joins and leaves reach online accounts. Chat rooms are created on first use for
 * courses that Store finds by chat room id. reset clears all state and reseeds the pending
 * invitations as messages.
 */
final class ImApi {

    private static final class Session {
        final String id, account;
        final int clientType;
        long seq;
        boolean kicked;
        final List<JsonObject> events = new ArrayList<>();

        Session(String id, String account, int clientType) {
            this.id = id;
            this.account = account;
            this.clientType = clientType;
        }
    }

    private static final class Room {
        final String id;
        final Course course;
        JsonObject extension = new JsonObject();
        final Map<String, JsonObject> online = new LinkedHashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        long lastTime;

        Room(String id, Course course) {
            this.id = id;
            this.course = course;
        }
    }

    private static final class AvRoom {
        final String name, extra;
        final long channelId;
        final Set<String> members = new LinkedHashSet<>();

        AvRoom(String name, String extra, long channelId) {
            this.name = name;
            this.extra = extra;
            this.channelId = channelId;
        }
    }

    private static final class NosFile {
        final byte[] data;
        final String mime;

        NosFile(byte[] data, String mime) {
            this.data = data;
            this.mime = mime;
        }
    }

    private final Store store;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> offlineNotifications = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Set<String>> deletedFor = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, AvRoom> avRooms = new HashMap<>();
    private final Map<String, NosFile> nos = new HashMap<>();
    private long lastMessageTime;

    ImApi(Store store) {
        this.store = store;
    }

    /** Empty IM cloud plus the seed's pending institution invitations as P2P custom messages. */
    synchronized void reset() {
        sessions.clear();
        offlineNotifications.clear();
        messages.clear();
        deletedFor.clear();
        rooms.clear();
        avRooms.clear();
        nos.clear();
        synchronized (store) {
            for (Invite inv : store.seed.invites) {
                Institution ins = store.institution(inv.institutionId);
                JsonObject data = new JsonObject();
                data.addProperty("inviteId", inv.id);
                data.addProperty("institutionId", ins.id);
                data.addProperty("institutionName", ins.name);
                data.addProperty("inviteDesc", inv.inviteDesc);
                data.addProperty("inviteTime", inv.inviteTime);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("type", 0x62);
                attachment.add("data", data);
                JsonObject m = newMessage(ins.imAccount, store.userById(inv.teacherId).imAccount, "custom", "机构邀请", attachment.toString());
                m.addProperty("time", inv.inviteTime);
                messages.add(m);
            }
        }
    }

    void register(Http http) {
        http.on("POST", "im/login", new Http.Handler() {
            public void handle(Req r) throws Exception { login(r); }
        });
        http.on("POST", "im/logout", new Http.Handler() {
            public void handle(Req r) throws Exception { logout(r); }
        });
        http.on("GET", "im/events", new Http.Handler() {
            public void handle(Req r) throws Exception { events(r); }
        });
        http.on("GET", "im/users/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { r.ok(user(r.param(0))); }
        });
        http.on("POST", "im/notifications", new Http.Handler() {
            public void handle(Req r) throws Exception { notification(r); }
        });
        http.on("POST", "im/messages", new Http.Handler() {
            public void handle(Req r) throws Exception { sendMessage(r); }
        });
        http.on("GET", "im/messages", new Http.Handler() {
            public void handle(Req r) throws Exception { history(r); }
        });
        http.on("DELETE", "im/messages", new Http.Handler() {
            public void handle(Req r) throws Exception { deleteMessages(r, null); }
        });
        http.on("DELETE", "im/messages/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { deleteMessages(r, r.param(0)); }
        });
        http.on("POST", "im/chatrooms/([^/]+)/enter", new Http.Handler() {
            public void handle(Req r) throws Exception { enter(r); }
        });
        http.on("POST", "im/chatrooms/([^/]+)/exit", new Http.Handler() {
            public void handle(Req r) throws Exception { exit(r); }
        });
        http.on("GET", "im/chatrooms/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { roomInfo(r); }
        });
        http.on("POST", "im/chatrooms/([^/]+)/info", new Http.Handler() {
            public void handle(Req r) throws Exception { updateRoom(r); }
        });
        http.on("GET", "im/chatrooms/([^/]+)/members", new Http.Handler() {
            public void handle(Req r) throws Exception { members(r); }
        });
        http.on("POST", "im/chatrooms/([^/]+)/messages", new Http.Handler() {
            public void handle(Req r) throws Exception { roomMessage(r); }
        });
        http.on("GET", "im/chatrooms/([^/]+)/messages", new Http.Handler() {
            public void handle(Req r) throws Exception { roomHistory(r); }
        });
        http.on("POST", "im/nos", new Http.Handler() {
            public void handle(Req r) throws Exception { upload(r); }
        });
        http.on("GET", "im/nos/([^/]+)/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { download(r); }
        });
        http.on("POST", "im/av/rooms/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { createAvRoom(r); }
        });
        http.on("POST", "im/av/rooms/([^/]+)/join", new Http.Handler() {
            public void handle(Req r) throws Exception { joinAvRoom(r); }
        });
        http.on("POST", "im/av/rooms/([^/]+)/leave", new Http.Handler() {
            public void handle(Req r) throws Exception { leaveAvRoom(r); }
        });
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) {
            throw new HttpError(414, "missing " + key);
        }
        return v;
    }

    // ---------------------------------------------------------------- sessions and events

    private void login(Req r) throws IOException {
        JsonObject b = r.jsonObject();
        String account = need(b, "account");
        int clientType = b.has("clientType") ? b.get("clientType").getAsInt() : 1;
        User u;
        synchronized (store) {
            u = store.userByImAccount(account);
        }
        if (u == null || !u.imPassword.equals(str(b, "token"))) {
            throw new HttpError(302, "wrong account or token");
        }
        synchronized (this) {
            for (Session s : sessions.values()) {
                if (s.account.equals(account) && !s.kicked) {
                    JsonObject kick = new JsonObject();
                    kick.addProperty("clientType", clientType);
                    addEvent(s, "kick", kick);
                    s.kicked = true;
                }
            }
            Session s = new Session(Store.randomHex(12), account, clientType);
            sessions.put(s.id, s);
            List<JsonObject> pending = offlineNotifications.remove(account);
            if (pending != null) {
                for (JsonObject n : pending) {
                    addEvent(s, "notification", n);
                }
            }
            notifyAll();
            JsonObject o = new JsonObject();
            o.addProperty("account", account);
            o.addProperty("session", s.id);
            r.ok(o);
        }
    }

    private synchronized void logout(Req r) throws IOException {
        sessions.remove(str(r.jsonObject(), "session"));
        r.ok(new JsonObject());
    }

    private void addEvent(Session s, String type, JsonObject payload) {
        JsonObject e = payload.deepCopy();
        e.addProperty("seq", ++s.seq);
        e.addProperty("type", type);
        s.events.add(e);
    }

    /** Puts an event into every live session of account; false when it has none. */
    private boolean deliver(String account, String type, JsonObject payload) {
        boolean any = false;
        for (Session s : sessions.values()) {
            if (s.account.equals(account) && !s.kicked) {
                addEvent(s, type, payload);
                any = true;
            }
        }
        notifyAll();
        return any;
    }

    private synchronized void events(Req r) throws Exception {
        Session s = sessions.get(r.query("session"));
        if (s == null) {
            throw new HttpError(404, "no such session");
        }
        long after = r.query("after") == null ? 0 : Http.parseLong(r.query("after"));
        long wait = Math.min(5000, r.query("wait") == null ? 0 : Http.parseLong(r.query("wait")));
        long until = System.currentTimeMillis() + wait;
        JsonArray out = new JsonArray();
        while (true) {
            for (Iterator<JsonObject> it = s.events.iterator(); it.hasNext(); ) {
                JsonObject e = it.next();
                if (e.get("seq").getAsLong() <= after) {
                    it.remove();
                } else {
                    out.add(e);
                }
            }
            long left = until - System.currentTimeMillis();
            if (out.size() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        JsonObject o = new JsonObject();
        o.add("events", out);
        r.ok(o);
    }

    // ---------------------------------------------------------------- users

    /** The IM profile of a platform user (teacher or student) or of an institution's IM account. */
    JsonObject user(String account) {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("account", account);
            User u = store.userByImAccount(account);
            if (u != null) {
                o.addProperty("name", u.name);
                o.addProperty("avatar", u.avatar);
                o.addProperty("gender", "MALE".equals(u.sex) ? 1 : "FEMALE".equals(u.sex) ? 2 : 0);
                o.addProperty("birthday", u.birthDay);
                o.addProperty("mobile", u.phone);
                o.addProperty("email", u.email);
                o.addProperty("signature", u.description);
                o.addProperty("extension", store.extInfo(u).toString());
                return o;
            }
            for (Institution ins : store.seed.institutions) {
                if (ins.imAccount.equals(account)) {
                    JsonObject ext = new JsonObject();
                    ext.addProperty("institutionId", ins.id);
                    ext.addProperty("institutionName", ins.name);
                    o.addProperty("name", ins.name);
                    o.addProperty("avatar", store.baseUrl + "resources/institutions/" + ins.id + "/logo.png");
                    o.addProperty("gender", 0);
                    o.addProperty("extension", ext.toString());
                    return o;
                }
            }
        }
        throw new HttpError(404, "no such user");
    }

    private String nick(String account) {
        synchronized (store) {
            User u = store.userByImAccount(account);
            return u != null ? u.name : account;
        }
    }

    // ---------------------------------------------------------------- P2P messages, notifications

    private synchronized void notification(Req r) throws IOException {
        JsonObject b = r.jsonObject();
        JsonObject n = new JsonObject();
        n.addProperty("from", need(b, "from"));
        n.addProperty("to", need(b, "to"));
        n.addProperty("content", str(b, "content"));
        n.addProperty("time", System.currentTimeMillis());
        boolean onlineOnly = !b.has("sendToOnlineUserOnly") || b.get("sendToOnlineUserOnly").getAsBoolean();
        if (!deliver(str(b, "to"), "notification", n) && !onlineOnly) {
            List<JsonObject> list = offlineNotifications.get(str(b, "to"));
            if (list == null) {
                list = new ArrayList<>();
                offlineNotifications.put(str(b, "to"), list);
            }
            list.add(n);
        }
        r.ok(new JsonObject());
    }

    private JsonObject newMessage(String from, String to, String msgType, String content, String attachment) {
        long time = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        lastMessageTime = time;
        JsonObject m = new JsonObject();
        m.addProperty("uuid", Store.randomHex(16));
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("sessionType", "P2P");
        m.addProperty("msgType", msgType);
        m.addProperty("content", content);
        m.addProperty("attachment", attachment);
        m.addProperty("time", time);
        return m;
    }

    /** The message as viewer sees it: sessionId is the other party. */
    private static JsonObject view(JsonObject m, String viewer) {
        JsonObject v = m.deepCopy();
        v.addProperty("sessionId", viewer.equals(str(m, "from")) ? str(m, "to") : str(m, "from"));
        return v;
    }

    private synchronized void sendMessage(Req r) throws IOException {
        JsonObject b = r.jsonObject();
        String msgType = need(b, "msgType");
        if (!msgType.equals("text") && !msgType.equals("custom")) {
            throw new HttpError(414, "msgType text or custom");
        }
        JsonObject m = newMessage(need(b, "from"), need(b, "to"), msgType, str(b, "content"), str(b, "attachment"));
        messages.add(m);
        deliver(str(m, "to"), "message", view(m, str(m, "to")));
        r.ok(view(m, str(m, "from")));
    }

    private boolean visible(JsonObject m, String account) {
        Set<String> del = deletedFor.get(str(m, "uuid"));
        return (account.equals(str(m, "from")) || account.equals(str(m, "to"))) && (del == null || !del.contains(account));
    }

    private synchronized void history(Req r) throws IOException {
        String account = r.query("account");
        String with = r.query("with");
        if (account == null) {
            throw new HttpError(414, "missing account");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (visible(m, account) && (with == null || with.equals(str(m, "from")) || with.equals(str(m, "to")))) {
                list.add(view(m, account));
            }
        }
        sortByTime(list, false);
        JsonObject o = new JsonObject();
        o.add("messages", Http.GSON.toJsonTree(list));
        r.ok(o);
    }

    private synchronized void deleteMessages(Req r, String uuid) throws IOException {
        String account = r.query("account");
        if (account == null) {
            throw new HttpError(414, "missing account");
        }
        for (JsonObject m : messages) {
            if ((uuid == null || uuid.equals(str(m, "uuid"))) && visible(m, account)) {
                Set<String> del = deletedFor.get(str(m, "uuid"));
                if (del == null) {
                    del = new HashSet<>();
                    deletedFor.put(str(m, "uuid"), del);
                }
                del.add(account);
            }
        }
        r.ok(new JsonObject());
    }

    private static void sortByTime(List<JsonObject> list, final boolean newestFirst) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
                return newestFirst ? -c : c;
            }
        });
    }

    // ---------------------------------------------------------------- chat rooms

    private Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            Course c;
            synchronized (store) {
                c = store.courseByChatroom(roomId);
            }
            if (c == null) {
                throw new HttpError(404, "no such chat room");
            }
            room = new Room(roomId, c);
            rooms.put(roomId, room);
        }
        return room;
    }

    /** Course teachers are ADMIN, the class's students NORMAL, anybody else GUEST. */
    private String memberType(Room room, String account) {
        synchronized (store) {
            User u = store.userByImAccount(account);
            if (u != null) {
                for (TeacherRef t : room.course.teachers) {
                    if (t.teacherId == u.id) {
                        return "ADMIN";
                    }
                }
                if (room.course.studentIds.contains(u.id)) {
                    return "NORMAL";
                }
            }
        }
        return "GUEST";
    }

    private JsonObject member(Room room, String account, String nick, String avatar, JsonObject ext, boolean online, long enterTime) {
        JsonObject m = new JsonObject();
        m.addProperty("roomId", room.id);
        m.addProperty("account", account);
        m.addProperty("nick", nick != null ? nick : nick(account));
        m.addProperty("avatar", avatar);
        m.addProperty("memberType", memberType(room, account));
        m.addProperty("online", online);
        m.addProperty("enterTime", enterTime);
        m.add("extension", ext != null ? ext : new JsonObject());
        m.addProperty("muted", false);
        m.addProperty("inBlackList", false);
        return m;
    }

    /** Sends a chat room message to every online member except the one named. */
    private void broadcast(Room room, JsonObject message, String except) {
        for (String account : room.online.keySet()) {
            if (!account.equals(except)) {
                deliver(account, "chatroomMessage", message);
            }
        }
    }

    private JsonObject roomMessageOf(Room room, String from, String msgType, String attachment, JsonObject remoteExtension) {
        long time = Math.max(System.currentTimeMillis(), room.lastTime + 1);
        room.lastTime = time;
        JsonObject m = new JsonObject();
        m.addProperty("uuid", Store.randomHex(16));
        m.addProperty("roomId", room.id);
        m.addProperty("from", from);
        JsonObject member = from == null ? null : room.online.get(from);
        m.addProperty("fromNick", member != null ? str(member, "nick") : from == null ? null : nick(from));
        m.addProperty("msgType", msgType);
        m.addProperty("attachment", attachment);
        m.add("remoteExtension", remoteExtension != null ? remoteExtension : new JsonObject());
        m.addProperty("time", time);
        return m;
    }

    private void notifyRoom(Room room, String type, String target, JsonObject extension, String except) {
        JsonObject att = new JsonObject();
        att.addProperty("type", type);
        JsonArray targets = new JsonArray();
        if (target != null) {
            targets.add(target);
        }
        att.add("targets", targets);
        if (extension != null) {
            att.add("extension", extension);
        }
        broadcast(room, roomMessageOf(room, target, "notification", att.toString(), null), except);
    }

    private synchronized void enter(Req r) throws IOException {
        Room room = room(r.param(0));
        JsonObject b = r.jsonObject();
        String account = need(b, "account");
        JsonObject ext = b.has("extension") && b.get("extension").isJsonObject() ? b.getAsJsonObject("extension") : null;
        JsonObject m = member(room, account, str(b, "nick"), str(b, "avatar"), ext, true, System.currentTimeMillis());
        room.online.put(account, m);
        notifyRoom(room, "ChatRoomMemberIn", account, null, account);
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room.id);
        o.add("extension", room.extension);
        o.add("member", m);
        r.ok(o);
    }

    private synchronized void exit(Req r) throws IOException {
        Room room = room(r.param(0));
        String account = need(r.jsonObject(), "account");
        if (room.online.remove(account) != null) {
            notifyRoom(room, "ChatRoomMemberExit", account, null, account);
        }
        r.ok(new JsonObject());
    }

    private synchronized void roomInfo(Req r) throws IOException {
        Room room = room(r.param(0));
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room.id);
        o.addProperty("name", room.course.name);
        o.add("extension", room.extension);
        o.addProperty("onlineUserCount", room.online.size());
        r.ok(o);
    }

    /** {"extension", "notify", "notifyExtension"[, "account": the updater, not notified]}. */
    private synchronized void updateRoom(Req r) throws IOException {
        Room room = room(r.param(0));
        JsonObject b = r.jsonObject();
        room.extension = b.has("extension") && b.get("extension").isJsonObject() ? b.getAsJsonObject("extension") : new JsonObject();
        if (b.has("notify") && b.get("notify").getAsBoolean()) {
            JsonObject ne = b.has("notifyExtension") && b.get("notifyExtension").isJsonObject() ? b.getAsJsonObject("notifyExtension") : null;
            notifyRoom(room, "ChatRoomInfoUpdated", null, ne, str(b, "account"));
        }
        r.ok(new JsonObject());
    }

    private synchronized void members(Req r) throws IOException {
        Room room = room(r.param(0));
        List<JsonObject> list = new ArrayList<>();
        if (r.query("ids") != null) {
            for (String id : r.query("ids").split(",")) {
                id = id.trim();
                JsonObject online = room.online.get(id);
                if (online != null) {
                    list.add(online);
                } else if (!id.isEmpty() && !memberType(room, id).equals("GUEST")) {
                    list.add(member(room, id, null, avatarOf(id), null, false, 0));
                }
            }
        } else {
            boolean guests = "GUEST".equals(r.query("type"));
            long time = r.query("time") == null ? 0 : Http.parseLong(r.query("time"));
            int limit = r.query("limit") == null ? 100 : (int) Http.parseLong(r.query("limit"));
            for (JsonObject m : room.online.values()) {
                boolean guest = "GUEST".equals(str(m, "memberType"));
                if (guest == guests && (time == 0 || m.get("enterTime").getAsLong() < time)) {
                    list.add(m);
                }
            }
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return -Long.compare(a.get("enterTime").getAsLong(), b.get("enterTime").getAsLong());
                }
            });
            if (list.size() > limit) {
                list = list.subList(0, Math.max(0, limit));
            }
        }
        JsonObject o = new JsonObject();
        o.add("members", Http.GSON.toJsonTree(list));
        r.ok(o);
    }

    private String avatarOf(String account) {
        synchronized (store) {
            User u = store.userByImAccount(account);
            return u != null ? u.avatar : null;
        }
    }

    private synchronized void roomMessage(Req r) throws IOException {
        Room room = room(r.param(0));
        JsonObject b = r.jsonObject();
        String from = need(b, "from");
        JsonObject ext = b.has("remoteExtension") && b.get("remoteExtension").isJsonObject() ? b.getAsJsonObject("remoteExtension") : null;
        JsonObject m = roomMessageOf(room, from, str(b, "msgType") == null ? "custom" : str(b, "msgType"), str(b, "attachment"), ext);
        room.messages.add(m);
        broadcast(room, m, from);
        r.ok(m);
    }

    private synchronized void roomHistory(Req r) throws IOException {
        Room room = room(r.param(0));
        long before = r.query("before") == null ? 0 : Http.parseLong(r.query("before"));
        int limit = r.query("limit") == null ? 100 : (int) Http.parseLong(r.query("limit"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : room.messages) {
            if (before == 0 || m.get("time").getAsLong() < before) {
                list.add(m);
            }
        }
        sortByTime(list, true);
        if (list.size() > limit) {
            list = list.subList(0, Math.max(0, limit));
        }
        JsonObject o = new JsonObject();
        o.add("messages", Http.GSON.toJsonTree(list));
        r.ok(o);
    }

    // ---------------------------------------------------------------- NOS files

    private void upload(Req r) throws IOException {
        String name = r.query("name") == null ? "file" : r.query("name").replace('/', '_');
        byte[] data = r.body();
        String mime = r.header("Content-Type");
        String id = Store.randomHex(12);
        synchronized (this) {
            nos.put(id, new NosFile(data, mime == null ? "application/octet-stream" : mime));
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", store.baseUrl + "im/nos/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        r.ok(o);
    }

    private void download(Req r) throws IOException {
        NosFile f;
        synchronized (this) {
            f = nos.get(r.param(0));
        }
        if (f == null) {
            throw new HttpError(404, "no such file");
        }
        r.send(200, f.mime, f.data);
    }

    // ---------------------------------------------------------------- audio/video rooms

    private synchronized void createAvRoom(Req r) throws IOException {
        String name = r.param(0);
        JsonObject b = r.jsonObject();
        if (avRooms.containsKey(name)) {
            throw new HttpError(417, "room exists");
        }
        AvRoom room = new AvRoom(name, str(b, "extra"), 100000 + (long) (Math.random() * 900000000L));
        avRooms.put(name, room);
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("channelId", room.channelId);
        r.ok(o);
    }

    /** Answers the members after the join, the joiner included; the others get avJoin. */
    private synchronized void joinAvRoom(Req r) throws IOException {
        AvRoom room = avRooms.get(r.param(0));
        if (room == null) {
            throw new HttpError(404, "no such room");
        }
        String account = need(r.jsonObject(), "account");
        JsonObject ev = new JsonObject();
        ev.addProperty("room", room.name);
        ev.addProperty("account", account);
        for (String other : room.members) {
            if (!other.equals(account)) {
                deliver(other, "avJoin", ev);
            }
        }
        room.members.add(account);
        JsonObject o = new JsonObject();
        o.addProperty("name", room.name);
        o.addProperty("channelId", room.channelId);
        o.add("members", Http.GSON.toJsonTree(room.members));
        r.ok(o);
    }

    private synchronized void leaveAvRoom(Req r) throws IOException {
        AvRoom room = avRooms.get(r.param(0));
        String account = need(r.jsonObject(), "account");
        if (room != null && room.members.remove(account)) {
            JsonObject ev = new JsonObject();
            ev.addProperty("room", room.name);
            ev.addProperty("account", account);
            for (String other : room.members) {
                deliver(other, "avLeave", ev);
            }
            if (room.members.isEmpty()) {
                avRooms.remove(room.name);
            }
        }
        r.ok(new JsonObject());
    }
}
