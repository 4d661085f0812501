/* Stand-in for the platform's database: the in-memory store behind the stub backend, IM and
   whiteboard servers, loaded from seed.json (lesson times placed relative to the current week). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the stub's whole state from seed.json in reset(), which must run before any lookup,
 * because every lookup reads seed and seed starts null. reset() also clears SMS codes and course
 * logs, turns each invite's minutesAgo into an inviteTime, and places each lesson at the Monday of
 * the current week plus week*7 + day days, at its hour:minute. Each course's lessons are then
 * sorted by start time and numbered from 1. Lookups scan the seed lists in order and return the
 * first match or null. Only reset, sendSms and useSms are synchronized.
 */
final class Store {

    static final class User {
        long id;
        String account, password, imAccount, imPassword, accessKey, secretKey;
        String name, sex, birthDay, phone, email, avatar;
        boolean activated;
        String country, province, provinceName, city, cityName;
        String qualification, grade, gradeName;
        int teachAge;
        String description;
        JsonArray subjects;
        List<Long> institutionIds = new ArrayList<>();
        transient boolean teacher;
    }

    static final class Institution {
        long id;
        String name, code, imAccount, logoColor, provinceName, cityName, location;
    }

    static final class Invite {
        long id, institutionId, teacherId;
        int minutesAgo;
        String inviteDesc;
        transient long inviteTime;
        transient String state = "PENDING";
        transient String deadcause;
    }

    static final class TeacherRef {
        long teacherId;
        String teacherType;
    }

    static final class Course {
        long id, institutionId, courseId, classId;
        String name, description, targetType, className, chatroomId, teachNetwork, teachTech;
        List<Long> studentIds = new ArrayList<>();
        List<TeacherRef> teachers = new ArrayList<>();
        List<Lesson> lessons = new ArrayList<>();
    }

    static final class Lesson {
        long id;
        int week, hours;
        JsonElement day;
        String time, status, title;
        boolean startable;
        List<Long> signed = new ArrayList<>();
        transient long startTime;
        transient Long fireTime;
        transient int order;
        transient Course course;
    }

    static final class AppVersion {
        String latest, minSupported, apkName;
        boolean chunked;
    }

    static final class Seed {
        AppVersion appVersion;
        List<User> teachers, students;
        List<Institution> institutions;
        List<Invite> invites;
        List<Course> courses;
        JsonArray countries, qualifications;
    }

    static final class Sms {
        final String order, code;
        final long time;

        Sms(String order, String code, long time) {
            this.order = order;
            this.code = code;
            this.time = time;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** "http://127.0.0.1:port/": absolute URLs (logos, APK, NOS files) point here. */
    volatile String baseUrl = "http://127.0.0.1:8080/";

    Seed seed;
    long loadedAt;
    long mondayOfThisWeek;
    final Map<String, Sms> sms = new HashMap<>();
    final List<JsonObject> courseLogs = new ArrayList<>();
    private long nextUserId;

    /** Back to the seed; every lesson time is placed again relative to the current week. */
    synchronized void reset() {
        InputStream in = StubServers.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not on the class path (put stubs/server on it)");
        }
        seed = Http.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        sms.clear();
        courseLogs.clear();
        loadedAt = System.currentTimeMillis();
        nextUserId = 1;
        for (User u : seed.teachers) {
            u.teacher = true;
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (User u : seed.students) {
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Invite inv : seed.invites) {
            inv.inviteTime = loadedAt - inv.minutesAgo * 60000L;
        }
        Calendar cal = Calendar.getInstance();
        int todayIndex = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -todayIndex);
        mondayOfThisWeek = cal.getTimeInMillis();
        for (Course c : seed.courses) {
            for (Lesson l : c.lessons) {
                l.course = c;
                int day = "today".equals(l.day.getAsString()) ? todayIndex : l.day.getAsInt();
                String[] hm = l.time.split(":");
                Calendar lc = Calendar.getInstance();
                lc.setTimeInMillis(mondayOfThisWeek);
                lc.add(Calendar.DAY_OF_MONTH, l.week * 7 + day);
                lc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                lc.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                l.startTime = lc.getTimeInMillis();
                l.fireTime = "FINISHED".equals(l.status) ? l.startTime + l.hours * 3600000L : null;
            }
            Collections.sort(c.lessons, new Comparator<Lesson>() {
                @Override
                public int compare(Lesson a, Lesson b) {
                    return Long.compare(a.startTime, b.startTime);
                }
            });
            for (int i = 0; i < c.lessons.size(); i++) {
                c.lessons.get(i).order = i + 1;
            }
        }
    }

    // ---------------------------------------------------------------- users

    List<User> allUsers() {
        List<User> all = new ArrayList<>(seed.teachers);
        all.addAll(seed.students);
        return all;
    }

    User userById(long id) {
        for (User u : allUsers()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    User teacherByAccount(String account) {
        for (User u : seed.teachers) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    User userByImAccount(String imAccount) {
        for (User u : allUsers()) {
            if (u.imAccount.equals(imAccount)) {
                return u;
            }
        }
        return null;
    }

    User newTeacher(String account, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.password = password;
        u.imAccount = "t_" + account.toLowerCase();
        u.imPassword = randomHex(8);
        u.accessKey = "ak-t" + u.id;
        u.secretKey = randomHex(16);
        u.name = "";
        u.sex = "UNKNOWN";
        u.teacher = true;
        seed.teachers.add(u);
        return u;
    }

    // ---------------------------------------------------------------- institutions, invites, courses

    Institution institution(long id) {
        for (Institution i : seed.institutions) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    Institution institutionByCode(String code) {
        for (Institution i : seed.institutions) {
            if (i.code.equalsIgnoreCase(code)) {
                return i;
            }
        }
        return null;
    }

    Invite invite(long id) {
        for (Invite i : seed.invites) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    Course course(long id) {
        for (Course c : seed.courses) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Course courseByChatroom(String roomId) {
        for (Course c : seed.courses) {
            if (roomId.equals(c.chatroomId)) {
                return c;
            }
        }
        return null;
    }

    Lesson lesson(long id) {
        for (Course c : seed.courses) {
            for (Lesson l : c.lessons) {
                if (l.id == id) {
                    return l;
                }
            }
        }
        return null;
    }

    boolean teaches(User u, Course c) {
        for (TeacherRef t : c.teachers) {
            if (t.teacherId == u.id) {
                return true;
            }
        }
        return false;
    }

    boolean takesPart(User u, Course c) {
        return u.teacher ? teaches(u, c) : c.studentIds.contains(u.id);
    }

    List<Course> coursesOf(User u) {
        List<Course> list = new ArrayList<>();
        for (Course c : seed.courses) {
            if (takesPart(u, c)) {
                list.add(c);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- places

    /** The province object of the seed's countries, or null. */
    JsonObject province(String code) {
        for (JsonElement country : seed.countries) {
            for (JsonElement p : country.getAsJsonObject().getAsJsonArray("provinces")) {
                if (p.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    String cityName(String provinceCode, String cityCode) {
        JsonObject p = province(provinceCode);
        if (p != null) {
            for (JsonElement c : p.getAsJsonArray("cities")) {
                if (c.getAsJsonObject().get("code").getAsString().equals(cityCode)) {
                    return c.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    String gradeName(String gradeCode) {
        for (JsonElement q : seed.qualifications) {
            for (JsonElement g : q.getAsJsonObject().getAsJsonArray("grades")) {
                if (g.getAsJsonObject().get("code").getAsString().equals(gradeCode)) {
                    return g.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- SMS

    synchronized Sms sendSms(String phone) {
        Sms s = new Sms(String.format("%04d", 1 + RANDOM.nextInt(9999)), String.format("%06d", RANDOM.nextInt(1000000)), System.currentTimeMillis());
        sms.put(phone, s);
        return s;
    }

    /** True when code (and order, if given) is the last one sent to phone in the last 10 minutes; it is used up then. */
    synchronized boolean useSms(String phone, String code, String order) {
        Sms s = sms.get(phone);
        if (s == null || System.currentTimeMillis() - s.time > 600000L || !s.code.equals(code)
                || (order != null && !order.isEmpty() && !order.equals(s.order))) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- IM view of a user

    /** The extension JSON (UserExtInfo fields) of a user's IM profile. */
    JsonObject extInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("loginAccount", u.account);
        if (!u.institutionIds.isEmpty()) {
            Institution ins = institution(u.institutionIds.get(0));
            o.addProperty("institutionId", ins.id);
            o.addProperty("institutionName", ins.name);
        }
        o.addProperty("provinceName", u.provinceName);
        o.addProperty("cityName", u.cityName);
        o.addProperty("gradeName", u.gradeName);
        o.add("subjects", u.subjects == null ? new JsonArray() : u.subjects);
        o.addProperty("teachAge", u.teachAge);
        o.addProperty("description", u.description);
        return o;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
