/*
 * Loads seed.json from the given folder into in-memory tables keyed by each record's id, plus
 * plain lists, then rewrites seed offsets such as minutes, hours or days ago into times counted
 * from server start, and turns bare image names into full URLs. Tokens from login are random
 * 32-character strings that carry a user id and an expiry. A signup's score is the credit of each
 * reached point, plus the question credit when the chosen answer ids, as a set, match the right
 * ones. ranking sorts begun players by that score, or by the number of points reached, and breaks
 * ties with elapsed, which in turn asks status whether the run is still going. Distances are
 * haversine metres on a 6371 km sphere, summed over "lng,lat;…" tracks.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server (the app's server can't be had): its data, kept in memory and
 * seeded from data/seed.json. Records are fastjson objects, tables keyed by id; the services in
 * {@link Services} read and change them under this object's lock.
 */
final class Store {

    static final String PICS = "http://pics.gamehost.example/";
    static final String ACTIVITY_PICS = "http://activitypic.example/";
    static final String HEAD_ICONS = "http://headicon.example/";
    static final String AVATARS = "http://headicon.avatars.example/";
    static final String SHARE = "http://www.app-share.example/share/share.php?activityID=";
    static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    final File dir;
    final long startedAt = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    final JSONObject app, qiniu, city;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<Integer, JSONObject> maps = new LinkedHashMap<>();
    final Map<Integer, JSONObject> points = new LinkedHashMap<>();
    final Map<Integer, JSONObject> gifts = new LinkedHashMap<>();
    final Map<Integer, JSONObject> activities = new LinkedHashMap<>();
    final Map<Integer, JSONObject> teams = new LinkedHashMap<>();
    final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    final Map<Integer, JSONObject> postComments = new LinkedHashMap<>();
    final List<JSONObject> friends = new ArrayList<>();
    final List<JSONObject> signups = new ArrayList<>();
    final List<JSONObject> invites = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    /** token -> {userId, expires}; app tokens have no userId. */
    final Map<String, JSONObject> tokens = new HashMap<>();
    /** mobile -> {code, action} of the last SMS code sent. */
    final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** Qiniu key -> the uploaded file. */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(File dir) throws Exception {
        this.dir = dir;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        app = seed.getJSONObject("app");
        qiniu = seed.getJSONObject("qiniu");
        city = seed.getJSONObject("city");
        table(seed, "maps", "mapId", maps);
        table(seed, "points", "pointId", points);
        table(seed, "gifts", "giftId", gifts);
        table(seed, "users", "userId", users);
        table(seed, "activities", "activityId", activities);
        table(seed, "teams", "teamId", teams);
        table(seed, "posts", "dynamicId", posts);
        table(seed, "postComments", "commentsId", postComments);
        list(seed, "friends", friends);
        list(seed, "signups", signups);
        list(seed, "invites", invites);
        list(seed, "comments", comments);
        for (JSONObject user : users.values()) {
            user.put("hxId", "hx" + user.getIntValue("userId"));
            user.put("headIcon", url(HEAD_ICONS, user.getString("headIcon")));
            user.put("locationTime", ago(user, "locationMinutesAgo", 60_000L));
        }
        for (JSONObject activity : activities.values()) {
            activity.put("start", startedAt / 1000 + activity.getIntValue("startDays") * 86400L);
            activity.put("end", startedAt / 1000 + activity.getIntValue("endDays") * 86400L);
            activity.put("pic", url(ACTIVITY_PICS, activity.getString("pic")));
            activity.put("created", activity.getLongValue("start") * 1000);
        }
        for (JSONObject signup : signups) {
            signup.put("paid", true);
            if (!signup.getJSONArray("reached").isEmpty()) {
                long start = ago(signup, "startMinutesAgo", 60_000L);
                signup.put("startTime", start);
                signup.put("lastReach", start + signup.getLongValue("minutes") * 60_000L);
            }
            if (!signup.containsKey("answers")) {
                signup.put("answers", new JSONObject());
            }
        }
        for (JSONObject team : teams.values()) {
            team.put("logo", url(PICS, team.getString("logo")));
        }
        for (JSONObject post : posts.values()) {
            post.put("addtime", ago(post, "hoursAgo", 3_600_000L) / 1000);
        }
        for (JSONObject comment : postComments.values()) {
            comment.put("comment_time", ago(comment, "hoursAgo", 3_600_000L) / 1000);
        }
        for (JSONObject comment : comments) {
            comment.put("ctime", ago(comment, "hoursAgo", 3_600_000L) / 1000);
        }
    }

    private static void table(JSONObject seed, String name, String idKey, Map<Integer, JSONObject> into) {
        for (Object o : seed.getJSONArray(name)) {
            into.put(((JSONObject) o).getInteger(idKey), (JSONObject) o);
        }
    }

    private static void list(JSONObject seed, String name, List<JSONObject> into) {
        for (Object o : seed.getJSONArray(name)) {
            into.add((JSONObject) o);
        }
    }

    private long ago(JSONObject o, String key, long unit) {
        return o.containsKey(key) ? startedAt - o.getLongValue(key) * unit : 0;
    }

    static String url(String host, String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : host + name;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static int nextId(Map<Integer, JSONObject> table) {
        return table.isEmpty() ? 1 : Collections.max(table.keySet()) + 1;
    }

    String newSecret(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        return s.toString();
    }

    /** A new login token for the user; it expires after TOKEN_LIFE. */
    String login(JSONObject user) {
        String token = newSecret(32);
        JSONObject t = new JSONObject();
        t.put("userId", user.getIntValue("userId"));
        t.put("expires", System.currentTimeMillis() + TOKEN_LIFE);
        tokens.put(token, t);
        return token;
    }

    JSONObject userByMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (mobile != null && mobile.equals(user.getString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    // ---- friends ----

    JSONObject friendLink(int a, int b) {
        for (JSONObject f : friends) {
            if (f.getIntValue("from") == a && f.getIntValue("to") == b || f.getIntValue("from") == b && f.getIntValue("to") == a) {
                return f;
            }
        }
        return null;
    }

    /** As the client reads it: -1 none, 0 I asked, 1 friends, 2 they asked me. */
    int friendStatus(int me, int other) {
        JSONObject f = friendLink(me, other);
        if (f == null) {
            return -1;
        }
        return f.getBooleanValue("accepted") ? 1 : f.getIntValue("from") == me ? 0 : 2;
    }

    // ---- activities and their players ----

    JSONObject signup(int activityId, int userId) {
        for (JSONObject s : signups) {
            if (s.getIntValue("activityId") == activityId && s.getIntValue("userId") == userId) {
                return s;
            }
        }
        return null;
    }

    List<JSONObject> players(int activityId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject s : signups) {
            if (s.getIntValue("activityId") == activityId && s.getBooleanValue("paid")) {
                result.add(s);
            }
        }
        return result;
    }

    List<Integer> line(JSONObject activity) {
        return activity.getJSONArray("line").toJavaList(Integer.class);
    }

    boolean ended(JSONObject activity) {
        return activity.getLongValue("end") * 1000 < System.currentTimeMillis();
    }

    /** Credit of the reached points plus that of the questions answered right. */
    int score(JSONObject signup) {
        int score = 0;
        JSONObject answers = signup.getJSONObject("answers");
        for (Object id : signup.getJSONArray("reached")) {
            JSONObject point = points.get((Integer) id);
            score += point.getIntValue("credit");
            String answer = answers.getString(String.valueOf(id));
            JSONObject qa = point.getJSONObject("qa");
            if (answer != null && qa != null && rightAnswer(qa, answer)) {
                score += qa.getIntValue("credit");
            }
        }
        return score;
    }

    static boolean rightAnswer(JSONObject qa, String answer) {
        List<String> right = new ArrayList<>();
        for (Object o : qa.getJSONArray("options")) {
            if (((JSONObject) o).getIntValue("isRight") == 1) {
                right.add(((JSONObject) o).getString("answerId"));
            }
        }
        List<String> given = new ArrayList<>();
        for (String id : answer.split(",")) {
            if (!id.trim().isEmpty() && !given.contains(id.trim())) {
                given.add(id.trim());
            }
        }
        Collections.sort(right);
        Collections.sort(given);
        return right.equals(given);
    }

    /** 0 not begun, 1 running, 2 finished, 3 failed (the activity ended first). */
    int status(JSONObject signup) {
        JSONObject activity = activities.get(signup.getIntValue("activityId"));
        List<Integer> line = line(activity);
        List<Integer> reached = signup.getJSONArray("reached").toJavaList(Integer.class);
        boolean finished = reached.containsAll(line)
                || activity.getIntValue("type") == 2 && !line.isEmpty() && reached.contains(line.get(line.size() - 1))
                || activity.getIntValue("type") == 2 && activity.getIntValue("duration") > 0 && signup.containsKey("startTime")
                && System.currentTimeMillis() - signup.getLongValue("startTime") > activity.getIntValue("duration") * 1000L;
        if (finished) {
            return 2;
        }
        if (ended(activity)) {
            return 3;
        }
        return reached.isEmpty() ? 0 : 1;
    }

    long elapsed(JSONObject signup) {
        if (!signup.containsKey("startTime")) {
            return 0;
        }
        long until = status(signup) == 1 ? System.currentTimeMillis() : signup.getLongValue("lastReach");
        return until - signup.getLongValue("startTime");
    }

    int mileage(JSONObject signup) {
        return trackLength(signup.getString("track"));
    }

    /** The players who have begun, best first: a personal race by points reached then time, a point race by score then time. */
    List<JSONObject> ranking(final JSONObject activity) {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject s : players(activity.getIntValue("activityId"))) {
            if (s.containsKey("startTime")) {
                ranked.add(s);
            }
        }
        final boolean byScore = activity.getIntValue("type") != 1;
        Collections.sort(ranked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int first = byScore ? score(b) - score(a) : b.getJSONArray("reached").size() - a.getJSONArray("reached").size();
                return first != 0 ? first : Long.compare(elapsed(a), elapsed(b));
            }
        });
        return ranked;
    }

    int rank(JSONObject activity, int userId) {
        List<JSONObject> ranked = ranking(activity);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getIntValue("userId") == userId) {
                return i + 1;
            }
        }
        return 0;
    }

    int totalDistance(int userId) {
        int total = 0;
        for (JSONObject s : signups) {
            if (s.getIntValue("userId") == userId) {
                total += mileage(s);
            }
        }
        return total;
    }

    int totalScore(int userId) {
        int total = 0;
        for (JSONObject s : signups) {
            if (s.getIntValue("userId") == userId) {
                total += score(s);
            }
        }
        return total;
    }

    // ---- geography ----

    static double[] lngLat(String location) {
        String[] parts = location.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static int distance(String from, String to) {
        double[] a = lngLat(from), b = lngLat(to);
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** Length in metres of "lng,lat;lng,lat;..." (a leading "x:" is dropped, bad entries skipped). */
    static int trackLength(String track) {
        if (track == null || track.isEmpty()) {
            return 0;
        }
        String last = null;
        int length = 0;
        for (String p : track.substring(track.indexOf(':') + 1).split(";")) {
            if (p.split(",").length != 2) {
                continue;
            }
            if (last != null) {
                length += distance(last, p);
            }
            last = p;
        }
        return length;
    }

    int lineLength(List<Integer> line) {
        StringBuilder track = new StringBuilder();
        for (Integer id : line) {
            track.append(points.get(id).getString("location")).append(';');
        }
        return trackLength(track.toString());
    }

    static JSONArray array(List<?> items) {
        return new JSONArray(new ArrayList<Object>(items));
    }
}
