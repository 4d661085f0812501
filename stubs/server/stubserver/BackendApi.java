/* Stand-in for the platform backend's HTTP API (service/, common/, teachers/{id}/, course/,
   commercial/, students/): answers computed from the Store, signed calls checked like net/SignHelper.
   Week schedule: teachers/{id}/calendar/week/{n}, n = weeks from the current week to the wanted one
   (0 this week, 1 next, -1 last); weeks start on Monday; the 7 days come Monday first with
   dayOfWeek 1 (Monday) .. 7 (Sunday) and month 1..12. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritix.beethoven.net.SignHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.Http.HttpError;
import stubserver.Http.Req;
import stubserver.Store.Course;
import stubserver.Store.Institution;
import stubserver.Store.Invite;
import stubserver.Store.Lesson;
import stubserver.Store.TeacherRef;
import stubserver.Store.User;

final class BackendApi {

    /** The host the app signs API calls with (net/HttpRequestHeader). */
    static final String SIGN_HOST = "api.school-platform.example";

    private final Store store;

    BackendApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.on("POST", "service/teacher/auth", new Http.Handler() {
            public void handle(Req r) throws Exception { auth(r); }
        });
        http.on("POST", "service/teacher/register", new Http.Handler() {
            public void handle(Req r) throws Exception { registerTeacher(r); }
        });
        http.on("POST", "service/teacher/password/reset", new Http.Handler() {
            public void handle(Req r) throws Exception { resetPassword(r); }
        });
        http.on("POST", "service/teacher/active", new Http.Handler() {
            public void handle(Req r) throws Exception { activate(r); }
        });
        http.on("GET", "service/sms/([^/]+)", new Http.Handler() {
            public void handle(Req r) throws Exception { sms(r); }
        });
        http.on("GET", "service/check", new Http.Handler() {
            public void handle(Req r) throws Exception { check(r); }
        });
        http.on("GET", "common/countries", new Http.Handler() {
            public void handle(Req r) throws Exception { r.ok(store.seed.countries); }
        });
        http.on("GET", "common/education/countries/([^/]+)/qualifications", new Http.Handler() {
            public void handle(Req r) throws Exception {
                r.ok("CN".equals(r.param(0)) ? store.seed.qualifications : new JsonArray());
            }
        });
        http.on("GET", "resources/institutions/(\\d+)/logo\\.png", new Http.Handler() {
            public void handle(Req r) throws Exception { logo(r); }
        });
        http.on("GET", "download/([^/]+\\.apk)", new Http.Handler() {
            public void handle(Req r) throws Exception { apk(r); }
        });

        http.on("POST", "teachers/(\\d+)/profile", new Http.Handler() {
            public void handle(Req r) throws Exception { profile(r); }
        });
        http.on("POST", "teachers/(\\d+)/password", new Http.Handler() {
            public void handle(Req r) throws Exception { changePassword(r); }
        });
        http.on("GET", "teachers/(\\d+)/calendar/week/(-?\\d+)", new Http.Handler() {
            public void handle(Req r) throws Exception { week(r); }
        });
        http.on("GET", "teachers/(\\d+)/course/arranges", new Http.Handler() {
            public void handle(Req r) throws Exception { courses(r); }
        });
        http.on("POST", "teachers/(\\d+)/course/times/(\\d+)/command/fire", new Http.Handler() {
            public void handle(Req r) throws Exception { fire(r); }
        });
        http.on("POST", "teachers/(\\d+)/course/log", new Http.Handler() {
            public void handle(Req r) throws Exception { courseLog(r); }
        });
        http.on("POST", "teachers/(\\d+)/institution/enroll/applies", new Http.Handler() {
            public void handle(Req r) throws Exception { join(r); }
        });
        http.on("POST", "teachers/(\\d+)/institution/invites/(\\d+)", new Http.Handler() {
            public void handle(Req r) throws Exception { answerInvite(r); }
        });
        http.on("GET", "teachers/(\\d+)/institutions", new Http.Handler() {
            public void handle(Req r) throws Exception { institutions(r); }
        });
        http.on("GET", "commercial/institutions/(\\d+)", new Http.Handler() {
            public void handle(Req r) throws Exception { institution(r); }
        });
        http.on("GET", "course/arranges/(\\d+)/outlines", new Http.Handler() {
            public void handle(Req r) throws Exception { outlines(r, signed(r), r.longParam(0)); }
        });
        http.on("GET", "students/(\\d+)/course/arranges/(\\d+)/outlines", new Http.Handler() {
            public void handle(Req r) throws Exception { outlines(r, pathUser(r, false), r.longParam(1)); }
        });
        http.on("GET", "course/times/(\\d+)/students", new Http.Handler() {
            public void handle(Req r) throws Exception { lessonStudents(r); }
        });
        http.on("POST", "course/times/(\\d+)/command/sign", new Http.Handler() {
            public void handle(Req r) throws Exception { sign(r); }
        });
    }

    // ---------------------------------------------------------------- signature

    /** The user of a signed call (headers of net/HttpRequestHeader, sign as net/SignHelper), else 401. */
    User signed(Req r) {
        String uid = r.header("x-bdf-request-user-id");
        String ak = r.header("x-bdf-request-access-key");
        String ts = r.header("x-bdf-request-access-timestamp");
        String alg = r.header("x-bdf-request-sign-algorithm");
        String sign = r.header("x-bdf-request-sign");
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
        String expected;
        try {
            expected = SignHelper.getSignString(uid, ak, u.secretKey, SIGN_HOST, r.rawQuery, alg, ts,
                    r.header("x-bdf-platform"), r.header("x-bdf-terminal"), r.header("x-bdf-terminal-version"));
        } catch (Exception e) {
            throw new HttpError(401, "bad sign algorithm");
        }
        if (!expected.equals(sign)) {
            throw new HttpError(401, "bad sign");
        }
        return u;
    }

    /** A signed call whose path user (param 0, teachers/{id} or students/{id}) is the signing user. */
    private User pathUser(Req r, boolean teacher) {
        User u = signed(r);
        if (u.id != r.longParam(0) || u.teacher != teacher) {
            throw new HttpError(403, "path user is not the signing user");
        }
        return u;
    }

    // ---------------------------------------------------------------- account (service/)

    private void auth(Req r) throws IOException {
        Map<String, String> f = r.form();
        synchronized (store) {
            User u = store.teacherByAccount(r.field(f, "account"));
            if (u == null) {
                throw new HttpError(520, "no such user");
            }
            if (!u.password.equals(r.field(f, "password"))) {
                throw new HttpError(524, "wrong password");
            }
            if (!u.activated) {
                throw new HttpError(526, "not activated");
            }
            r.ok(loginJson(u));
        }
    }

    /** Teachers register with account and password only; the account is not activated (login gives 526). */
    private void registerTeacher(Req r) throws IOException {
        Map<String, String> f = r.form();
        String account = r.field(f, "account");
        String password = r.field(f, "password");
        String phone = f.get("phone") == null ? "" : f.get("phone").trim();
        if (!account.matches("^[a-zA-Z_][a-zA-Z0-9_]{5,17}$") || password.length() < 6) {
            throw new HttpError(400, "bad account or password");
        }
        synchronized (store) {
            if (store.teacherByAccount(account) != null) {
                throw new HttpError(409, "account exists");
            }
            if (!phone.isEmpty() && !store.useSms(phone, r.field(f, "validCode"), f.get("validOrder"))) {
                throw new HttpError(400, "bad SMS code");
            }
            User u = store.newTeacher(account, password);
            u.phone = phone.isEmpty() ? null : phone;
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("account", u.account);
            r.ok(o);
        }
    }

    private void resetPassword(Req r) throws IOException {
        Map<String, String> f = r.form();
        String phone = r.field(f, "phone");
        String password = r.field(f, "password");
        synchronized (store) {
            User u = store.teacherByAccount(r.field(f, "account"));
            if (u == null || !phone.equals(u.phone)) {
                throw new HttpError(520, "no such user with this phone");
            }
            if (password.length() < 6) {
                throw new HttpError(400, "password too short");
            }
            if (!store.useSms(phone, r.field(f, "validCode"), f.get("validOrder"))) {
                throw new HttpError(400, "bad SMS code");
            }
            u.password = password;
            r.ok(new JsonObject());
        }
    }

    private void activate(Req r) throws IOException {
        Map<String, String> f = r.form();
        String phone = r.field(f, "phone");
        String sex = r.field(f, "sex");
        String name = r.field(f, "name");
        synchronized (store) {
            User u = store.teacherByAccount(r.field(f, "account"));
            if (u == null) {
                throw new HttpError(520, "no such user");
            }
            if (!u.password.equals(r.field(f, "password"))) {
                throw new HttpError(524, "wrong password");
            }
            if (u.activated) {
                throw new HttpError(409, "already activated");
            }
            if (name.isEmpty() || !sex.matches("MALE|FEMALE|UNKNOWN") || !phone.matches("\\d{11}")) {
                throw new HttpError(400, "bad name, sex or phone");
            }
            if (!store.useSms(phone, r.field(f, "validCode"), f.get("validOrder"))) {
                throw new HttpError(400, "bad SMS code");
            }
            u.name = name;
            u.sex = sex;
            u.phone = phone;
            u.activated = true;
            r.ok(new JsonObject());
        }
    }

    private void sms(Req r) throws IOException {
        String phone = r.param(0).trim();
        if (!phone.matches("\\d{11}")) {
            throw new HttpError(400, "bad phone");
        }
        Store.Sms s = store.sendSms(phone);
        JsonObject o = new JsonObject();
        o.addProperty("order", s.order);
        r.ok(o);
    }

    /** NO / NEED / MUST from x-bdf-terminal-version against the seed's latest and minimum versions. */
    private void check(Req r) throws IOException {
        String version = r.header("x-bdf-terminal-version");
        String type = "NO";
        synchronized (store) {
            Store.AppVersion v = store.seed.appVersion;
            int[] client = parseVersion(version);
            if (client != null) {
                if (compare(client, parseVersion(v.minSupported)) < 0) {
                    type = "MUST";
                } else if (compare(client, parseVersion(v.latest)) < 0) {
                    type = "NEED";
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("version", v.latest);
            o.addProperty("downloadUrl", store.baseUrl + "download/" + v.apkName);
            r.ok(o);
        }
    }

    static int[] parseVersion(String v) {
        if (v == null || !v.trim().matches("\\d+(\\.\\d+)*")) {
            return null;
        }
        String[] parts = v.trim().split("\\.");
        int[] n = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            n[i] = Integer.parseInt(parts[i]);
        }
        return n;
    }

    static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** The APK: a small zip made here, sent with its Content-Length unless the store says chunked. */
    private void apk(Req r) throws IOException {
        String version;
        boolean chunked;
        synchronized (store) {
            if (!r.param(0).equals(store.seed.appVersion.apkName)) {
                throw new HttpError(404, "no such file");
            }
            version = store.seed.appVersion.latest;
            chunked = store.seed.appVersion.chunked;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Stand-in APK of the teacher app, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        r.send(200, "application/vnd.android.package-archive", bytes.toByteArray(), chunked);
    }

    /** An institution logo: a small PNG in the institution's colour. */
    private void logo(Req r) throws IOException {
        Institution ins;
        synchronized (store) {
            ins = store.institution(r.longParam(0));
        }
        if (ins == null) {
            throw new HttpError(404, "no such institution");
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(ins.logoColor).getRGB();
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- teachers/{id}/...

    /** Partial profile (JSON): name, sex, birthDay, teachAge, description, avatar (URL),
        city/cityName/province/country, qualification/grade/gradeName. */
    private void profile(Req r) throws IOException {
        User u = pathUser(r, true);
        JsonObject p = r.jsonObject();
        synchronized (store) {
            if (p.has("sex") && !str(p, "sex").matches("MALE|FEMALE|UNKNOWN")) {
                throw new HttpError(400, "bad sex");
            }
            if (p.has("birthDay") && !str(p, "birthDay").matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new HttpError(400, "bad birthDay");
            }
            int teachAge = u.teachAge;
            if (p.has("teachAge")) {
                teachAge = (int) Http.parseLong(str(p, "teachAge"));
                if (teachAge < 0 || teachAge > 99) {
                    throw new HttpError(400, "bad teachAge");
                }
            }
            if (p.has("province") && store.province(str(p, "province")) == null) {
                throw new HttpError(400, "unknown province");
            }
            if (p.has("name")) u.name = str(p, "name");
            if (p.has("sex")) u.sex = str(p, "sex");
            if (p.has("birthDay")) u.birthDay = str(p, "birthDay");
            if (p.has("description")) u.description = str(p, "description");
            if (p.has("avatar")) u.avatar = str(p, "avatar");
            u.teachAge = teachAge;
            if (p.has("province")) {
                u.country = p.has("country") ? str(p, "country") : "CN";
                u.province = str(p, "province");
                u.provinceName = store.province(u.province).get("name").getAsString();
                u.city = str(p, "city");
                u.cityName = p.has("cityName") ? str(p, "cityName") : store.cityName(u.province, u.city);
            }
            if (p.has("grade")) {
                u.qualification = str(p, "qualification");
                u.grade = str(p, "grade");
                u.gradeName = p.has("gradeName") ? str(p, "gradeName") : store.gradeName(u.grade);
            }
            r.ok(profileJson(u));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void changePassword(Req r) throws IOException {
        User u = pathUser(r, true);
        Map<String, String> f = r.form();
        synchronized (store) {
            if (!u.password.equals(r.field(f, "oldPassword"))) {
                throw new HttpError(524, "wrong password");
            }
            if (r.field(f, "password").length() < 6) {
                throw new HttpError(400, "password too short");
            }
            u.password = r.field(f, "password");
            r.ok(new JsonObject());
        }
    }

    private void week(Req r) throws IOException {
        User u = pathUser(r, true);
        int n = (int) r.longParam(1);
        synchronized (store) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(store.mondayOfThisWeek);
            day.add(Calendar.DAY_OF_MONTH, n * 7);
            List<Lesson> mine = new ArrayList<>();
            for (Course c : store.coursesOf(u)) {
                mine.addAll(c.lessons);
            }
            sortLessons(mine);
            JsonArray days = new JsonArray();
            for (int i = 0; i < 7; i++) {
                long start = day.getTimeInMillis();
                JsonObject d = new JsonObject();
                d.addProperty("year", day.get(Calendar.YEAR));
                d.addProperty("month", day.get(Calendar.MONTH) + 1);
                d.addProperty("day", day.get(Calendar.DAY_OF_MONTH));
                d.addProperty("dayOfWeek", i + 1);
                day.add(Calendar.DAY_OF_MONTH, 1);
                JsonArray times = new JsonArray();
                for (Lesson l : mine) {
                    if (l.startTime >= start && l.startTime < day.getTimeInMillis()) {
                        times.add(lessonJson(l, u));
                    }
                }
                d.add("courseTimes", times);
                days.add(d);
            }
            r.ok(days);
        }
    }

    private void courses(Req r) throws IOException {
        User u = pathUser(r, true);
        synchronized (store) {
            List<Course> list = store.coursesOf(u);
            JsonArray content = new JsonArray();
            for (Course c : list) {
                content.add(arrangeJson(c));
            }
            JsonObject page = new JsonObject();
            page.add("content", content);
            page.addProperty("totalElements", list.size());
            page.addProperty("totalPages", 1);
            page.addProperty("number", 0);
            page.addProperty("size", list.size());
            page.addProperty("first", true);
            page.addProperty("last", true);
            r.ok(page);
        }
    }

    private void fire(Req r) throws IOException {
        User u = pathUser(r, true);
        synchronized (store) {
            Lesson l = store.lesson(r.longParam(1));
            if (l == null) {
                throw new HttpError(404, "no such lesson");
            }
            if (!store.teaches(u, l.course)) {
                throw new HttpError(403, "not a teacher of this lesson");
            }
            if (statusIndex(l.status) >= statusIndex("FINISHED")) {
                throw new HttpError(409, "lesson is " + l.status);
            }
            l.status = "FINISHED";
            l.startable = false;
            l.fireTime = System.currentTimeMillis();
            r.ok(lessonJson(l, u));
        }
    }

    private void courseLog(Req r) throws IOException {
        User u = pathUser(r, true);
        JsonObject log = r.jsonObject();
        synchronized (store) {
            log.addProperty("teacherId", u.id);
            log.addProperty("time", System.currentTimeMillis());
            store.courseLogs.add(log);
            JsonObject o = new JsonObject();
            o.addProperty("id", store.courseLogs.size());
            r.ok(o);
        }
    }

    private void join(Req r) throws IOException {
        User u = pathUser(r, true);
        Map<String, String> f = r.form();
        synchronized (store) {
            Institution ins = store.institutionByCode(r.field(f, "institutionCode"));
            if (ins == null) {
                throw new HttpError(404, "no institution with this code");
            }
            if (u.institutionIds.contains(ins.id)) {
                throw new HttpError(521, "already joined");
            }
            u.institutionIds.add(ins.id);
            r.ok(institutionJson(ins));
        }
    }

    /** agree "1" joins the institution; either answer marks the invite handled (a second answer: 520). */
    private void answerInvite(Req r) throws IOException {
        User u = pathUser(r, true);
        Map<String, String> f = r.form();
        boolean agree = "1".equals(r.field(f, "agree"));
        synchronized (store) {
            Invite inv = store.invite(r.longParam(1));
            if (inv == null || inv.teacherId != u.id) {
                throw new HttpError(404, "no such invite");
            }
            if (!"PENDING".equals(inv.state)) {
                throw new HttpError(520, "invite already handled");
            }
            inv.state = agree ? "AGREED" : "REJECTED";
            inv.deadcause = agree ? null : f.get("deadcause");
            if (agree) {
                if (u.institutionIds.contains(inv.institutionId)) {
                    throw new HttpError(521, "already joined");
                }
                u.institutionIds.add(inv.institutionId);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", inv.id);
            o.addProperty("state", inv.state);
            r.ok(o);
        }
    }

    private void institutions(Req r) throws IOException {
        User u = pathUser(r, true);
        synchronized (store) {
            JsonArray a = new JsonArray();
            for (Long id : u.institutionIds) {
                a.add(institutionJson(store.institution(id)));
            }
            r.ok(a);
        }
    }

    private void institution(Req r) throws IOException {
        signed(r);
        synchronized (store) {
            Institution ins = store.institution(r.longParam(0));
            if (ins == null) {
                throw new HttpError(404, "no such institution");
            }
            r.ok(institutionJson(ins));
        }
    }

    // ---------------------------------------------------------------- course/...

    private void outlines(Req r, User u, long courseId) throws IOException {
        synchronized (store) {
            Course c = store.course(courseId);
            if (c == null) {
                throw new HttpError(404, "no such course");
            }
            if (!store.takesPart(u, c)) {
                throw new HttpError(403, "not in this course");
            }
            JsonArray a = new JsonArray();
            for (Lesson l : c.lessons) {
                a.add(lessonJson(l, u));
            }
            r.ok(a);
        }
    }

    private Lesson taughtLesson(Req r) {
        User u = signed(r);
        Lesson l = store.lesson(r.longParam(0));
        if (l == null) {
            throw new HttpError(404, "no such lesson");
        }
        if (!store.teaches(u, l.course)) {
            throw new HttpError(403, "not a teacher of this lesson");
        }
        return l;
    }

    private void lessonStudents(Req r) throws IOException {
        synchronized (store) {
            Lesson l = taughtLesson(r);
            JsonArray a = new JsonArray();
            for (Long id : l.course.studentIds) {
                User s = store.userById(id);
                JsonObject o = new JsonObject();
                o.addProperty("studentId", s.id);
                o.addProperty("name", s.name);
                o.addProperty("imAccount", s.imAccount);
                o.addProperty("sign", l.signed.contains(s.id));
                a.add(o);
            }
            r.ok(a);
        }
    }

    /** Body: [{"studentId": 12, "sign": true}, ...] (only the changed ones; may be empty). */
    private void sign(Req r) throws IOException {
        JsonElement body = r.jsonBody();
        synchronized (store) {
            Lesson l = taughtLesson(r);
            if ("FINISHED".equals(l.status) || "CANCELED".equals(l.status)) {
                throw new HttpError(409, "lesson is " + l.status);
            }
            if (!body.isJsonArray()) {
                throw new HttpError(400, "JSON array expected");
            }
            for (JsonElement e : body.getAsJsonArray()) {
                if (!e.getAsJsonObject().has("studentId") || !l.course.studentIds.contains(e.getAsJsonObject().get("studentId").getAsLong())) {
                    throw new HttpError(400, "not a student of this lesson: " + e);
                }
            }
            for (JsonElement e : body.getAsJsonArray()) {
                Long id = e.getAsJsonObject().get("studentId").getAsLong();
                l.signed.remove(id);
                if (e.getAsJsonObject().has("sign") && e.getAsJsonObject().get("sign").getAsBoolean()) {
                    l.signed.add(id);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("signNumbers", l.signed.size());
            o.addProperty("studentNumbers", l.course.studentIds.size());
            r.ok(o);
        }
    }

    // ---------------------------------------------------------------- JSON views

    /** service/teacher/auth answer (UserModel keys). */
    JsonObject loginJson(User u) {
        JsonObject o = profileJson(u);
        o.addProperty("imPassword", u.imPassword);
        o.addProperty("accessKey", u.accessKey);
        o.addProperty("secretKey", u.secretKey);
        return o;
    }

    JsonObject profileJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("account", u.account);
        o.addProperty("imAccount", u.imAccount);
        o.addProperty("type", u.teacher ? "TEACHER" : "STUDENT");
        o.addProperty("name", u.name);
        o.addProperty("sex", u.sex);
        o.addProperty("birthDay", u.birthDay);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        o.addProperty("country", u.country);
        o.addProperty("province", u.province);
        o.addProperty("provinceName", u.provinceName);
        o.addProperty("city", u.city);
        o.addProperty("cityName", u.cityName);
        if (u.teacher) {
            o.addProperty("teachAge", u.teachAge);
            o.addProperty("description", u.description);
            o.add("subjects", u.subjects == null ? new JsonArray() : u.subjects);
        } else {
            o.addProperty("qualification", u.qualification);
            o.addProperty("grade", u.grade);
            o.addProperty("gradeName", u.gradeName);
        }
        JsonObject ext = store.extInfo(u);
        if (ext.has("institutionId")) {
            o.add("institutionId", ext.get("institutionId"));
            o.add("institutionName", ext.get("institutionName"));
        }
        return o;
    }

    /** InstitutionModel. */
    JsonObject institutionJson(Institution i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("name", i.name);
        o.addProperty("code", i.code);
        o.addProperty("logoPath", store.baseUrl + "resources/institutions/" + i.id + "/logo.png");
        o.addProperty("provinceName", i.provinceName);
        o.addProperty("cityName", i.cityName);
        o.addProperty("location", i.location);
        o.addProperty("imAccount", i.imAccount);
        return o;
    }

    /** CourseTeacher. */
    private JsonObject teacherJson(TeacherRef t) {
        User u = store.userById(t.teacherId);
        JsonObject o = new JsonObject();
        o.addProperty("teacherId", u.id);
        o.addProperty("imAccount", u.imAccount);
        o.addProperty("teacherName", u.name);
        o.addProperty("teacherType", t.teacherType);
        o.addProperty("enable", true);
        return o;
    }

    private boolean isClass(Course c) {
        return !"STUDENT".equals(c.targetType);
    }

    private long targetId(Course c) {
        return isClass(c) ? c.classId : c.studentIds.get(0);
    }

    private String targetName(Course c) {
        return isClass(c) ? c.className : store.userById(c.studentIds.get(0)).name;
    }

    /** ClassModel (members = number of students) or GroupModel of a class course. */
    private JsonObject classJson(Course c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.classId);
        o.addProperty("name", c.className);
        o.addProperty("members", c.studentIds.size());
        o.addProperty("imChatroomId", c.chatroomId);
        return o;
    }

    private JsonObject templateJson(Course c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.courseId);
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        return o;
    }

    /** CourseArrangeModel. */
    JsonObject arrangeJson(Course c) {
        int finished = 0;
        for (Lesson l : c.lessons) {
            finished += "FINISHED".equals(l.status) ? 1 : 0;
        }
        long first = c.lessons.get(0).startTime;
        long last = c.lessons.get(c.lessons.size() - 1).startTime;
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("institutionId", c.institutionId);
        o.addProperty("courseType", "INTERNAL");
        o.addProperty("courseArrangeStatus", finished == c.lessons.size() ? "FINISHED" : "TEACHING");
        o.addProperty("startTime", first);
        o.addProperty("endTime", last);
        o.addProperty("arrangeTimes", c.lessons.size());
        o.addProperty("arrangeFinishNum", finished);
        o.addProperty("arrangeSurplusNum", c.lessons.size() - finished);
        o.addProperty("lastActiveTime", first);
        o.addProperty("createTime", first - 30L * 86400000L);
        o.addProperty("lastUpdateTime", store.loadedAt);
        JsonArray teachers = new JsonArray();
        for (TeacherRef t : c.teachers) {
            teachers.add(teacherJson(t));
        }
        o.add("teachers", teachers);
        o.addProperty("courseTargetId", targetId(c));
        o.addProperty("targetName", targetName(c));
        o.addProperty("courseTargetType", c.targetType);
        if (isClass(c)) {
            o.add("courseClass", classJson(c));
            o.add("groupInfo", classJson(c));
        }
        o.add("course", templateJson(c));
        o.addProperty("courseId", c.courseId);
        o.addProperty("coursePlanInfoId", c.id);
        return o;
    }

    /** CourseTimeItemModel as seen by viewer (a student's "sign" is his own). */
    JsonObject lessonJson(Lesson l, User viewer) {
        Course c = l.course;
        Institution ins = store.institution(c.institutionId);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("title", l.title);
        o.addProperty("description", c.description);
        o.addProperty("institutionId", ins.id);
        o.addProperty("institutionName", ins.name);
        o.addProperty("courseArrangeId", c.id);
        o.addProperty("courseTemplateId", c.courseId);
        o.add("courseTemplate", templateJson(c));
        o.addProperty("arrangeOrder", l.order);
        o.addProperty("startTime", l.startTime);
        o.addProperty("time", l.hours);
        o.addProperty("courseTargetId", targetId(c));
        o.addProperty("targetName", targetName(c));
        o.addProperty("courseTargetType", c.targetType);
        o.addProperty("courseTimeType", "COMMON_COURSE");
        o.addProperty("teachNetwork", c.teachNetwork);
        o.addProperty("teachTech", c.teachTech);
        o.addProperty("courseTimeStatus", l.status);
        o.addProperty("studentStartable", "NO");
        o.addProperty("courseTimeExpired", "EXPIRED".equals(l.status) ? "YES" : "NO");
        o.addProperty("createTime", l.startTime - 30L * 86400000L);
        o.addProperty("updateTime", store.loadedAt);
        JsonArray minor = new JsonArray();
        for (TeacherRef t : c.teachers) {
            if ("LECTURER_TEACHER".equals(t.teacherType) && !o.has("majorTeacher")) {
                o.add("majorTeacher", teacherJson(t));
                o.addProperty("teacherImAccount", store.userById(t.teacherId).imAccount);
            } else {
                minor.add(teacherJson(t));
            }
        }
        o.add("minorTeachers", minor);
        if (isClass(c)) {
            o.add("courseClass", classJson(c));
            o.add("groupInfo", classJson(c));
            o.addProperty("imChatroomId", c.chatroomId);
        } else {
            o.addProperty("studentImAccount", store.userById(c.studentIds.get(0)).imAccount);
        }
        o.addProperty("passTimes", "FINISHED".equals(l.status) ? 1 : 0);
        o.addProperty("joinTimes", l.signed.size());
        o.addProperty("startable", l.startable && statusIndex(l.status) < statusIndex("FINISHED"));
        o.addProperty("needSign", "OFFLINE".equals(c.teachNetwork));
        o.addProperty("sign", viewer.teacher ? !l.signed.isEmpty() : l.signed.contains(viewer.id));
        if (l.fireTime != null) {
            o.addProperty("fireTime", l.fireTime);
        }
        o.addProperty("studentNumbers", c.studentIds.size());
        o.addProperty("signNumbers", l.signed.size());
        JsonArray records = new JsonArray();
        for (Long id : l.signed) {
            JsonObject rec = new JsonObject();
            rec.addProperty("studentId", id);
            rec.addProperty("courseTimesId", l.id);
            records.add(rec);
        }
        o.add("records", records);
        return o;
    }

    private static int statusIndex(String status) {
        return java.util.Arrays.asList("READY", "TEACHING", "FINISHED", "EXPIRED", "CANCELED").indexOf(status);
    }

    private static void sortLessons(List<Lesson> list) {
        Collections.sort(list, new Comparator<Lesson>() {
            @Override
            public int compare(Lesson a, Lesson b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
    }
}
