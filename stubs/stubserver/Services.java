/*
 * Answers every app service from the in-memory Store, keyed by the service name. call looks up the
 * handler registered in the constructor and runs it on a fresh Req while holding the Store's lock,
 * so handlers may read and change the Store's maps and lists freely. A Fail thrown anywhere
 * becomes a {code, desc} reply. Any other runtime exception becomes code 1 with the exception
 * text. Req turns missing or empty parameters into null or 0 and resolves the token to a user. The
 * ok() base reply and the page() slicing are shared by most handlers.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the game's server: every service the app calls, by the name it sends in
 * "service" (old form posts, the new "rest" stack and the two PHP pages), each answering in the
 * form the app's reply class reads: code (0 success, 3/4 token refused), desc and the fields.
 */
final class Services {

    interface Handler {
        JSONObject handle(Req r);
    }

    /** A refused request: answered as {code, desc}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One request: its parameters and the store. */
    static final class Req {
        final Store store;
        final Map<String, String> params;

        Req(Store store, Map<String, String> params) {
            this.store = store;
            this.params = params;
        }

        String s(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String key, String desc) {
            String v = s(key);
            if (v == null) {
                throw new Fail(1, desc);
            }
            return v;
        }

        int i(String key) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        int page() {
            return Math.max(1, i("pageNumber"));
        }

        int pageSize() {
            return i("pageSize") > 0 ? i("pageSize") : 20;
        }

        /** The logged-in user; code 3 for a token the server doesn't know, 4 for an expired one. */
        JSONObject user() {
            JSONObject t = store.tokens.get(s("token"));
            if (t == null || !t.containsKey("userId")) {
                throw new Fail(3, "token错误，请重新登录");
            }
            // A token from appToken carries no userId, so it is refused with code 3 before this
            // expiry test. Only login tokens reach code 4.
            if (t.getLongValue("expires") < System.currentTimeMillis()) {
                throw new Fail(4, "token已过期，请重新登录");
            }
            return store.users.get(t.getIntValue("userId"));
        }

        /** The user when a token is sent, else null. */
        JSONObject optUser() {
            return s("token") == null ? null : user();
        }
    }

    final Store store;
    final Map<String, Handler> handlers = new HashMap<>();

    Services(Store store) {
        this.store = store;
        on("com.alvovex.User.login", this::login);
        on("com.alvovex.User.register", this::register);
        on("com.alvovex.Basic.getSmsCode", this::smsCode);
        on("com.alvovex.User.verifySmsCodeAndChangePassword", this::resetPassword);
        on("com.alvovex.User.changePassword", this::changePassword);
        on("com.alvovex.User.bindMobile", this::bindMobile);
        on("com.alvovex.User.logout", this::logout);
        on("com.alvovex.User.getUserInfo", this::userInfo);
        on("com.alvovex.User.setUserInfo", this::setUserInfo);
        on("com.alvovex.User.getHeadIconUploadInfo", r -> uploadInfo(r, "avatar", false));
        on("com.alvovex.User.reportLocation", this::reportLocation);
        on("com.alvovex.App.getToken", this::appToken);
        on("com.alvovex.App.apkCheckUpdate", this::checkUpdate);
        on("com.alvovex.Basic.feedback", this::feedback);
        on("com.alvovex.Activity.getActivityList", this::activityList);
        on("com.alvovex.Activity.getNearbyActivity", this::nearbyActivities);
        on("com.alvovex.Activity.getActivityInfo", this::activityInfo);
        on("com.alvovex.Activity.join", this::join);
        on("com.alvovex.Activity.reach", this::reach);
        on("com.alvovex.Activity.treasureTrack", this::reach);
        on("com.alvovex.Activity.create", this::createActivity);
        on("com.alvovex.Activity.getPicUploadInfo", r -> uploadInfo(r, "activity", false));
        on("com.alvovex.Activity.getJoinList", this::joinList);
        on("com.alvovex.Activity.listComment", this::listComments);
        on("com.alvovex.Activity.addComment", this::addComment);
        on("com.alvovex.Activity.getTreasureRecords", this::records);
        on("com.alvovex.Activity.listInvite", this::invites);
        on("com.alvovex.Activity.getRanking", this::ranking);
        on("com.alvovex.Activity.getTeamRanking", this::teamRanking);
        on("orienteering.ranklist.php", this::rankingPhp);
        on("com.alvovex.Sns.getMyFriends", this::friends);
        on("com.alvovex.Sns.add", this::acceptFriend);
        on("com.alvovex.Sns.apply", this::applyFriend);
        on("com.alvovex.Sns.del", this::deleteFriend);
        on("com.alvovex.Sns.listNearbyUser", this::nearbyUsers);
        on("com.alvovex.Sns.search", this::searchUsers);
        on("com.alvovex.Gift.list", this::gifts);
        on("com.alvovex.Map.list", this::mapList);
        on("com.alvovex.Map.info", this::mapInfo);
        on("Pay.getEntryFee", this::order);
        on("com.alvovex.Team.mine", this::myTeams);
        on("com.alvovex.Team.create", this::createTeam);
        on("com.alvovex.Team.detail", this::teamDetail);
        on("com.alvovex.Team.share", this::teamShare);
        on("com.alvovex.Team.join", this::joinTeam);
        on("com.alvovex.Team.quit", r -> leaveTeam(r, "quit"));
        on("com.alvovex.Team.kick", r -> leaveTeam(r, "kick"));
        on("com.alvovex.Team.dissolve", r -> leaveTeam(r, "dissolve"));
        on("com.alvovex.Store.getUploadInfo", r -> uploadInfo(r, r.s("type") == null ? "misc" : r.s("type"), true));
        on("com.alvovex.Dynamic.list", this::posts);
        on("dynamic.discover.php", this::postsPhp);
        on("com.alvovex.Dynamic.detail", this::postDetail);
        on("com.alvovex.Dynamic.praise", this::praise);
        on("com.alvovex.Dynamic.comment", this::commentPost);
        on("com.alvovex.Dynamic.replyComment", this::commentPost);
    }

    private void on(String service, Handler handler) {
        handlers.put(service, handler);
    }

    /** Answers one call: the reply's JSON text. */
    String call(String service, Map<String, String> params) {
        Handler handler = handlers.get(service);
        JSONObject reply;
        synchronized (store) {
            try {
                if (handler == null) {
                    throw new Fail(1, "未知的服务: " + service);
                }
                reply = handler.handle(new Req(store, params));
            } catch (Fail f) {
                reply = new JSONObject();
                reply.put("code", f.code);
                reply.put("desc", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new JSONObject();
                reply.put("code", 1);
                reply.put("desc", "参数错误: " + e);
            }
        }
        return JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("desc", "成功");
        return o;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject loginReply(JSONObject user) {
        JSONObject o = ok();
        o.put("token", store.login(user));
        o.put("expiredIn", Store.TOKEN_LIFE / 1000);
        o.put("userId", user.getIntValue("userId"));
        o.put("mobile", user.getString("mobile"));
        o.put("headIcon", user.getString("headIcon"));
        o.put("hxId", user.getString("hxId"));
        return o;
    }

    private JSONObject login(Req r) {
        int type = r.i("type");
        if (type == 4 || type == 5) {
            JSONObject user = thirdUser(r);
            if (user != null) {
                return loginReply(user);
            }
            user = newUser(null, null);
            user.put("openId", type + ":" + r.s("openId"));
            user.put("nickname", r.s("nickname") == null ? user.getString("nickname") : r.s("nickname"));
            user.put("headIcon", r.s("headIcon"));
            if (type == 4) { // only QQ's sign-in gives a gender; WeChat's sends the field at 0
                user.put("gender", r.i("gender"));
            }
            return loginReply(user);
        }
        JSONObject user = store.userByMobile(r.need("mobile", "请输入手机号"));
        if (user == null) {
            throw new Fail(2, "该手机号未注册");
        }
        if (user.getString("password") == null || !user.getString("password").equals(r.s("password"))) {
            throw new Fail(1, "密码错误");
        }
        return loginReply(user);
    }

    /** The account that signed in with WeChat (type 5) or QQ (4) as openId, else null. */
    private JSONObject thirdUser(Req r) {
        String key = r.i("type") + ":" + r.need("openId", "缺少第三方账号");
        // The third-party token must be present, but its value is never checked against the
        // sign-in provider. Any non-empty thirdToken is accepted.
        r.need("thirdToken", "第三方登录失败");
        for (JSONObject user : store.users.values()) {
            if (key.equals(user.getString("openId"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String mobile, String password) {
        JSONObject user = new JSONObject(true);
        int id = Store.nextId(store.users);
        user.put("userId", id);
        user.put("mobile", mobile);
        user.put("password", password);
        user.put("nickname", mobile == null ? "寻宝者" + id : "寻宝者" + mobile.substring(Math.max(0, mobile.length() - 4)));
        user.put("hxId", "hx" + id);
        user.put("gender", 2); // not set, as the app codes it (1 male, 0 female, 2 unknown)
        store.users.put(id, user);
        return user;
    }

    private JSONObject smsCode(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        String action = r.s("action") == null ? "register" : r.s("action");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(1, "手机号格式不正确");
        }
        boolean known = store.userByMobile(mobile) != null;
        if ((action.equals("register") || action.equals("bindmobile")) && known) {
            throw new Fail(1, "该手机号已注册");
        }
        if (action.equals("findpassword") && !known) {
            throw new Fail(2, "该手机号未注册");
        }
        JSONObject sms = new JSONObject();
        // Codes are six digits drawn from the Store's random source, zero-padded. For example,
        // 4821 becomes "004821". A newer request for the same mobile replaces the older code.
        sms.put("code", String.format(Locale.US, "%06d", store.random.nextInt(1000000)));
        sms.put("action", action);
        store.smsCodes.put(mobile, sms);
        // Nothing delivers the code to the phone. It is only printed to standard output, so tests
        // and testers read it from the server log.
        System.out.println("[stubserver] SMS code for " + mobile + " (" + action + "): " + sms.getString("code"));
        return ok();
    }

    private void checkSmsCode(Req r, String mobile, String action) {
        JSONObject sms = store.smsCodes.get(mobile);
        if (sms == null || !action.equals(sms.getString("action")) || !sms.getString("code").equals(r.s("smscode"))) {
            throw new Fail(1, "验证码错误");
        }
        store.smsCodes.remove(mobile);
    }

    private JSONObject register(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        String password = r.need("password", "请输入密码");
        if (store.userByMobile(mobile) != null) {
            throw new Fail(1, "该手机号已注册");
        }
        checkSmsCode(r, mobile, "register");
        return loginReply(newUser(mobile, password));
    }

    private JSONObject resetPassword(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        String password = r.need("password", "请输入新密码");
        JSONObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new Fail(2, "该手机号未注册");
        }
        checkSmsCode(r, mobile, "findpassword");
        user.put("password", password);
        return ok();
    }

    /**
     * Binds a mobile (not yet anyone's) to the logged-in account, confirmed by its SMS code; with
     * no token, to the WeChat or QQ account of the ids its sign-in sends (type, openId, thirdToken).
     */
    private JSONObject bindMobile(Req r) {
        JSONObject user = r.s("token") == null && r.s("openId") != null ? thirdUser(r) : r.user();
        if (user == null) {
            throw new Fail(2, "账号不存在");
        }
        String mobile = r.need("mobile", "请输入手机号");
        if (store.userByMobile(mobile) != null) {
            throw new Fail(1, "该手机号已注册");
        }
        checkSmsCode(r, mobile, "bindmobile");
        user.put("mobile", mobile);
        return ok();
    }

    private JSONObject changePassword(Req r) {
        JSONObject user = r.user();
        if (user.getString("password") == null || !user.getString("password").equals(r.s("oldPass"))) {
            throw new Fail(1, "原密码错误");
        }
        user.put("password", r.need("password", "请输入新密码"));
        JSONObject o = ok();
        o.put("desc", "密码修改成功");
        return o;
    }

    private JSONObject logout(Req r) {
        store.tokens.remove(r.s("token"));
        return ok();
    }

    private JSONObject userInfo(Req r) {
        JSONObject me = r.user();
        JSONObject user = r.i("userId") == 0 ? me : store.users.get(r.i("userId"));
        if (user == null) {
            throw new Fail(1, "用户不存在");
        }
        int id = user.getIntValue("userId");
        JSONObject o = ok();
        for (String key : Arrays.asList("userId", "gender", "nickname", "birthday", "interest", "headIcon", "headIconMd5",
                "qq", "signature", "weight", "height", "hxId")) {
            o.put(key, user.get(key));
        }
        if (user != me) {
            o.put("friend", store.friendStatus(me.getIntValue("userId"), id));
        }
        o.put("totalDistance", store.totalDistance(id));
        o.put("score", store.totalScore(id));
        if (user.getString("location") != null) {
            // poiId is filled with the location report time in seconds rather than with a place
            // id.
            o.put("poiId", user.getLongValue("locationTime") / 1000);
            o.put("timeLocation", user.getLongValue("locationTime") / 1000 + ":" + user.getString("location"));
        }
        return o;
    }

    private JSONObject setUserInfo(Req r) {
        JSONObject user = r.user();
        for (String key : Arrays.asList("nickname", "qq", "interest", "birthday", "signature", "height", "weight", "headIconMd5")) {
            if (r.s(key) != null) {
                user.put(key, r.s(key));
            }
        }
        if (r.s("gender") != null) {
            user.put("gender", r.i("gender"));
        }
        if (r.s("headIcon") != null) {
            user.put("headIcon", Store.url(Store.AVATARS, r.s("headIcon")));
        }
        return ok();
    }

    private JSONObject uploadInfo(Req r, String folder, boolean inResult) {
        JSONObject user = r.user();
        String key = folder + "/" + user.getIntValue("userId") + "-" + store.newSecret(8) + ".png";
        JSONObject info = new JSONObject(true);
        info.put("key", key);
        info.put("uptoken", GameServer.uploadToken(store, key));
        JSONObject o = ok();
        if (inResult) {
            o.put("result", info);
        } else {
            o.putAll(info);
        }
        return o;
    }

    private JSONObject reportLocation(Req r) {
        JSONObject user = r.user();
        String location = r.need("location", "缺少位置");
        Store.lngLat(location);
        user.put("location", location);
        user.put("locationTime", System.currentTimeMillis());
        return ok();
    }

    private JSONObject appToken(Req r) {
        // The appID and secret are compared with the fixed values in the seed's app object.
        if (!store.app.getString("secret").equals(r.s("secret")) || r.i("appID") != store.app.getIntValue("appID")) {
            throw new Fail(1, "应用验证失败");
        }
        String token = store.newSecret(32);
        JSONObject t = new JSONObject();
        // The app token's lifetime is fixed at two hours, and the reply reports the same 7200
        // seconds.
        t.put("expires", System.currentTimeMillis() + 7200_000L);
        store.tokens.put(token, t);
        JSONObject o = ok();
        o.put("token", token);
        o.put("expiredIn", 7200);
        return o;
    }

    /**
     * A build newer than the app's (app.update in the seed, its file in data/apk) is offered with
     * its address and the MD5 of its signing certificate, in the form AppUpdateUtils compares
     * ("AB:CD:.."); otherwise url and md5 stay empty (no update).
     */
    private JSONObject checkUpdate(Req r) {
        JSONObject update = store.app.getJSONObject("update");
        JSONObject o = ok();
        if (update != null && update.getIntValue("versioncode") > r.i("versioncode")) {
            o.put("versioncode", update.getIntValue("versioncode"));
            o.put("versionname", update.getString("versionname"));
            o.put("versioninfo", update.getString("versioninfo"));
            o.put("force", update.getIntValue("force"));
            o.put("url", "http://www.gamehost.example/apk/" + update.getString("file"));
            o.put("md5", certificateMd5(new File(store.dir, "apk/" + update.getString("file"))));
            return o;
        }
        o.put("versioncode", store.app.getIntValue("versioncode"));
        o.put("versionname", store.app.getString("versionname"));
        o.put("versioninfo", "当前已是最新版本");
        o.put("force", 0);
        o.put("url", "");
        o.put("md5", "");
        return o;
    }

    /** The MD5 of the certificate that signed the build (its JAR signature), as "AB:CD:..". */
    static String certificateMd5(File apk) {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the certificates are known once the entry is read through
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(manifest.getCertificates()[0].getEncoded())) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02X", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("no signed build at " + apk, e);
        }
    }

    private JSONObject feedback(Req r) {
        JSONObject f = new JSONObject(true);
        f.put("content", r.need("content", "请填写反馈内容"));
        f.put("mobile", r.s("mobile"));
        f.put("qq", r.s("qq"));
        f.put("platform", r.i("platform"));
        f.put("type", r.i("type"));
        f.put("time", System.currentTimeMillis());
        store.feedback.add(f);
        return ok();
    }

    // ---------------------------------------------------------------- activities

    private JSONObject activity(int id) {
        JSONObject a = store.activities.get(id);
        if (a == null) {
            throw new Fail(1, "活动不存在");
        }
        return a;
    }

    private boolean visible(JSONObject a, JSONObject me) {
        if (a.getIntValue("isPublic") == 1) {
            return true;
        }
        if (me == null) {
            return false;
        }
        int id = me.getIntValue("userId");
        if (a.getIntValue("ownerId") == id) {
            return true;
        }
        for (JSONObject invite : store.invites) {
            if (invite.getIntValue("activityId") == a.getIntValue("activityId") && invite.getIntValue("userId") == id) {
                return true;
            }
        }
        return false;
    }

    private int commentCount(int activityId) {
        int n = 0;
        for (JSONObject c : store.comments) {
            n += c.getIntValue("activityId") == activityId ? 1 : 0;
        }
        return n;
    }

    private JSONObject activeItem(JSONObject a, String from) {
        JSONObject map = store.maps.get(a.getIntValue("mapId"));
        JSONObject o = new JSONObject(true);
        int id = a.getIntValue("activityId");
        o.put("activityId", id);
        o.put("name", a.getString("name"));
        o.put("pic", a.getString("pic"));
        o.put("mapName", map.getString("name"));
        o.put("type", a.getIntValue("type"));
        o.put("start", a.getLongValue("start"));
        o.put("end", a.getLongValue("end"));
        o.put("entries", store.players(id).size());
        o.put("comments", String.valueOf(commentCount(id)));
        o.put("location", map.getString("center"));
        o.put("totalDistance", totalDistance(a));
        o.put("distance", from == null ? 0 : Store.distance(from, map.getString("center")));
        o.put("updatetime", time(a.getLongValue("created")));
        return o;
    }

    private int totalDistance(JSONObject a) {
        return a.getIntValue("totalDistance") > 0 ? a.getIntValue("totalDistance") : store.lineLength(store.line(a));
    }

    private JSONObject activityPage(Req r, List<JSONObject> list, String from, String listName) {
        JSONArray items = new JSONArray();
        for (JSONObject a : page(list, r.page(), r.pageSize())) {
            items.add(activeItem(a, from));
        }
        JSONObject o = ok();
        o.put("pageNumber", r.page());
        o.put("pageSize", r.pageSize());
        o.put(listName, items);
        return o;
    }

    private JSONObject activityList(Req r) {
        String filter = r.s("filter");
        JSONObject me = "hot".equals(filter) || filter == null ? r.optUser() : r.user();
        List<JSONObject> list = new ArrayList<>();
        JSONArray spread = new JSONArray();
        for (JSONObject a : store.activities.values()) {
            int id = a.getIntValue("activityId");
            boolean take;
            if ("attend".equals(filter)) {
                JSONObject s = store.signup(id, me.getIntValue("userId"));
                take = s != null && s.getBooleanValue("paid");
            } else if ("create".equals(filter)) {
                take = a.getIntValue("ownerId") == me.getIntValue("userId");
            } else {
                take = visible(a, me) && !store.ended(a) && (r.s("mapId") == null || a.getIntValue("mapId") == r.i("mapId"));
            }
            if (take) {
                list.add(a);
            }
            if ("hot".equals(filter) && r.page() == 1 && a.getBooleanValue("spread") && visible(a, me) && !store.ended(a)) {
                spread.add(activeItem(a, null));
            }
        }
        if ("hot".equals(filter)) {
            Collections.sort(list, Comparator.comparingInt((JSONObject a) -> -store.players(a.getIntValue("activityId")).size()));
        } else {
            Collections.reverse(list);
        }
        JSONObject o = activityPage(r, list, null, "activities");
        if ("hot".equals(filter)) {
            o.put("spread", spread);
        }
        return o;
    }

    private JSONObject nearbyActivities(Req r) {
        JSONObject me = r.optUser();
        final String from = r.s("location");
        int radius = r.i("radis");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : store.activities.values()) {
            String center = store.maps.get(a.getIntValue("mapId")).getString("center");
            if (visible(a, me) && !store.ended(a) && (from == null || radius <= 0 || Store.distance(from, center) <= radius)) {
                list.add(a);
            }
        }
        if (from != null) {
            Collections.sort(list, Comparator.comparingInt((JSONObject a) ->
                    Store.distance(from, store.maps.get(a.getIntValue("mapId")).getString("center"))));
        }
        return activityPage(r, list, from, "activities");
    }

    private JSONObject owner(int userId) {
        JSONObject user = store.users.get(userId);
        JSONObject o = new JSONObject(true);
        o.put("userId", userId);
        o.put("nickname", user.getString("nickname"));
        o.put("headIcon", user.getString("headIcon"));
        return o;
    }

    /** The activity's points in line order, as the game reads them (first is the start, last the end). */
    private JSONArray gameLine(JSONObject a, JSONObject signup) {
        JSONArray line = new JSONArray();
        List<Integer> ids = store.line(a);
        for (int i = 0; i < ids.size(); i++) {
            JSONObject p = store.points.get(ids.get(i));
            JSONObject o = new JSONObject(true);
            o.put("pointId", p.getIntValue("pointId"));
            o.put("mapId", p.getIntValue("mapId"));
            o.put("location", p.getString("location"));
            o.put("dxLocation", p.getString("location"));
            o.put("pointType", i == 0 ? 0 : i == ids.size() - 1 ? 1 : 2);
            o.put("pic", p.getString("pic"));
            o.put("pic_clue", p.getString("picClue"));
            o.put("credit", p.getIntValue("credit"));
            o.put("gold", p.getIntValue("gold"));
            o.put("silver", p.getIntValue("silver"));
            o.put("qa", p.getJSONObject("qa"));
            o.put("status", signup != null && signup.getJSONArray("reached").contains(ids.get(i)) ? 1 : 0);
            line.add(o);
        }
        return line;
    }

    private JSONObject activityInfo(Req r) {
        JSONObject me = r.optUser();
        JSONObject a = activity(r.i("activityId"));
        int id = a.getIntValue("activityId");
        JSONObject map = store.maps.get(a.getIntValue("mapId"));
        JSONObject signup = me == null ? null : store.signup(id, me.getIntValue("userId"));
        boolean attend = signup != null && signup.getBooleanValue("paid");
        int entries = store.players(id).size();
        JSONObject o = ok();
        o.put("activityId", id);
        o.put("id", id);
        o.put("name", a.getString("name"));
        o.put("pic", a.getString("pic"));
        o.put("type", a.getIntValue("type"));
        o.put("isPublic", a.getIntValue("isPublic"));
        o.put("difficult", a.getIntValue("difficult"));
        o.put("duration", a.getIntValue("duration"));
        o.put("start", a.getLongValue("start"));
        o.put("end", a.getLongValue("end"));
        o.put("entries", entries);
        o.put("entriesMax", a.getIntValue("entriesMax"));
        o.put("enterAllow", !store.ended(a) && (a.getIntValue("entriesMax") == 0 || entries < a.getIntValue("entriesMax")));
        o.put("comments", commentCount(id));
        o.put("ownerId", a.getIntValue("ownerId"));
        o.put("owner", owner(a.getIntValue("ownerId")));
        o.put("price", String.format(Locale.US, "%.2f", a.getDoubleValue("entryFee")));
        o.put("totalDistance", totalDistance(a));
        o.put("shareUrl", Store.SHARE + id + (me == null ? "" : "&uid=" + me.getIntValue("userId")));
        JSONObject m = new JSONObject(true);
        m.put("mapId", map.getIntValue("mapId"));
        m.put("name", map.getString("name"));
        m.put("pic", Store.url(Store.PICS, map.getString("pic")));
        m.put("bound", map.getString("bound"));
        m.put("center", map.getString("center"));
        m.put("tile", map.getString("tile"));
        o.put("map", m);
        JSONArray gifts = new JSONArray();
        for (Object g : a.getJSONArray("gifts")) {
            gifts.add(gift(store.gifts.get((Integer) g)));
        }
        o.put("gifts", gifts);
        o.put("line", gameLine(a, signup));
        o.put("attend", attend ? 1 : 0);
        o.put("status", attend ? store.status(signup) : 0);
        if (attend) {
            o.putAll(progress(a, signup));
            o.put("reach", join(signup.getJSONArray("reached")));
            if (signup.containsKey("startTime")) {
                o.put("startTime", signup.getLongValue("startTime"));
                o.put("reachTime", signup.getLongValue("lastReach"));
            }
        }
        return o;
    }

    private static String join(List<?> items) {
        StringBuilder s = new StringBuilder();
        for (Object o : items) {
            s.append(s.length() == 0 ? "" : ",").append(o);
        }
        return s.toString();
    }

    /** The player's standing, as the game and the reach reply read it. */
    private JSONObject progress(JSONObject a, JSONObject signup) {
        JSONObject o = new JSONObject(true);
        o.put("score", store.score(signup));
        o.put("mileage", store.mileage(signup));
        o.put("myRank", store.rank(a, signup.getIntValue("userId")));
        o.put("elapsed", store.elapsed(signup));
        o.put("track", signup.getString("track") == null ? "" : signup.getString("track"));
        o.put("status", store.status(signup));
        return o;
    }

    private JSONObject join(Req r) {
        JSONObject me = r.user();
        JSONObject a = activity(r.i("activityId"));
        int id = a.getIntValue("activityId");
        JSONObject signup = store.signup(id, me.getIntValue("userId"));
        if (signup == null) {
            if (store.ended(a)) {
                throw new Fail(1, "活动已结束");
            }
            if (a.getIntValue("entriesMax") > 0 && store.players(id).size() >= a.getIntValue("entriesMax")) {
                throw new Fail(1, "报名人数已满");
            }
            signup = new JSONObject(true);
            signup.put("activityId", id);
            signup.put("userId", me.getIntValue("userId"));
            signup.put("paid", a.getDoubleValue("entryFee") <= 0);
            signup.put("reached", new JSONArray());
            signup.put("answers", new JSONObject());
            signup.put("track", "");
            store.signups.add(signup);
        }
        JSONObject data = new JSONObject(true);
        data.put("entryFee", signup.getBooleanValue("paid") ? 0 : a.getDoubleValue("entryFee"));
        data.put("line", gameLine(a, signup));
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    /** A reached point (or several, "id,id"), answers "pointId:answerId,answerId;..." and track "lng,lat;...". */
    private JSONObject reach(Req r) {
        JSONObject me = r.user();
        JSONObject a = activity(r.i("activityId"));
        JSONObject signup = store.signup(a.getIntValue("activityId"), me.getIntValue("userId"));
        if (signup == null || !signup.getBooleanValue("paid")) {
            throw new Fail(1, "您还没有报名该活动");
        }
        List<Integer> line = store.line(a);
        JSONArray reached = signup.getJSONArray("reached");
        long now = System.currentTimeMillis();
        if (r.s("pointId") != null && store.status(signup) < 2) {
            for (String p : r.s("pointId").split(",")) {
                int pointId = Store.toInt(p);
                if (line.contains(pointId) && !reached.contains(pointId)) {
                    if (reached.isEmpty()) {
                        signup.put("startTime", now);
                    }
                    reached.add(pointId);
                    signup.put("lastReach", now);
                }
            }
        }
        if (r.s("qa") != null) {
            for (String answer : r.s("qa").split(";")) {
                String[] parts = answer.split(":");
                if (parts.length == 2 && reached.contains(Store.toInt(parts[0])) && !signup.getJSONObject("answers").containsKey(parts[0].trim())) {
                    signup.getJSONObject("answers").put(parts[0].trim(), parts[1]);
                }
            }
        }
        if (r.s("track") != null) {
            String track = signup.getString("track");
            signup.put("track", track == null || track.isEmpty() ? r.s("track") : track + ";" + r.s("track"));
        }
        JSONObject o = ok();
        o.putAll(progress(a, signup));
        o.put("elasped", store.elapsed(signup));
        o.put("startTime", signup.getLongValue("startTime"));
        return o;
    }

    private JSONObject createActivity(Req r) {
        JSONObject me = r.user();
        String name = r.need("name", "请填写活动名称");
        String type = r.need("type", "请选择活动类型");
        JSONObject map = store.maps.get(r.i("mapId"));
        if (map == null) {
            throw new Fail(1, "请选择地图");
        }
        if (!type.equals("1") && !type.equals("2")) {
            throw new Fail(1, "活动类型不正确");
        }
        List<Integer> line = new ArrayList<>();
        for (String p : r.need("line", "请选择路线").split(",")) {
            JSONObject point = store.points.get(Store.toInt(p));
            if (point == null || point.getIntValue("mapId") != map.getIntValue("mapId")) {
                throw new Fail(1, "路线中的点不在所选地图上");
            }
            line.add(point.getIntValue("pointId"));
        }
        if (line.size() < 2) {
            throw new Fail(1, "路线至少需要两个点");
        }
        if (r.i("end") <= r.i("start")) {
            throw new Fail(1, "结束时间必须晚于开始时间");
        }
        JSONObject a = new JSONObject(true);
        int id = Store.nextId(store.activities);
        a.put("activityId", id);
        a.put("name", name);
        a.put("type", Integer.parseInt(type));
        a.put("mapId", map.getIntValue("mapId"));
        a.put("ownerId", me.getIntValue("userId"));
        a.put("pic", Store.url(Store.ACTIVITY_PICS, r.s("pic")));
        // Activities created through this service always have no entry fee and difficulty 1,
        // whatever the request sends. So join marks their sign-ups paid at once.
        a.put("entryFee", 0);
        a.put("start", (long) r.i("start"));
        a.put("end", (long) r.i("end"));
        a.put("isPublic", r.i("isPublic"));
        a.put("difficult", 1);
        a.put("duration", r.i("duration"));
        a.put("totalDistance", r.i("totalDistance"));
        a.put("line", Store.array(line));
        JSONArray gifts = new JSONArray();
        for (String g : (r.s("gift") == null ? "" : r.s("gift")).split(",")) {
            if (store.gifts.containsKey(Store.toInt(g))) {
                gifts.add(Store.toInt(g));
            }
        }
        a.put("gifts", gifts);
        a.put("created", System.currentTimeMillis());
        store.activities.put(id, a);
        for (String u : (r.s("userId") == null ? "" : r.s("userId")).split(",")) {
            if (store.users.containsKey(Store.toInt(u))) {
                JSONObject invite = new JSONObject(true);
                invite.put("activityId", id);
                invite.put("userId", Store.toInt(u));
                store.invites.add(invite);
            }
        }
        JSONObject o = ok();
        o.put("activityId", id);
        return o;
    }

    private JSONObject joinList(Req r) {
        r.user();
        JSONArray data = new JSONArray();
        for (JSONObject s : page(store.players(activity(r.i("activityId")).getIntValue("activityId")), r.page(), 20)) {
            JSONObject user = store.users.get(s.getIntValue("userId"));
            JSONObject o = owner(user.getIntValue("userId"));
            o.put("headIconMd5", user.getString("headIconMd5"));
            o.put("totalDistance", store.totalDistance(user.getIntValue("userId")));
            data.add(o);
        }
        JSONObject o = ok();
        o.put("pageNumber", r.page());
        o.put("data", data);
        return o;
    }

    private JSONObject listComments(Req r) {
        int id = activity(r.i("activityId")).getIntValue("activityId");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : store.comments) {
            if (c.getIntValue("activityId") == id) {
                all.add(0, c);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject c : page(all, r.page(), 20)) {
            JSONObject o = owner(c.getIntValue("userId"));
            o.put("comment", c.getString("comment"));
            o.put("ctime", c.getLongValue("ctime"));
            items.add(o);
        }
        JSONObject o = ok();
        o.put("pageNumber", r.page());
        o.put("pageSize", 20);
        o.put("comments", items);
        return o;
    }

    private JSONObject addComment(Req r) {
        JSONObject me = r.user();
        JSONObject c = new JSONObject(true);
        c.put("activityId", activity(r.i("activityId")).getIntValue("activityId"));
        c.put("userId", me.getIntValue("userId"));
        c.put("comment", r.need("comment", "请填写评论"));
        c.put("ctime", System.currentTimeMillis() / 1000);
        store.comments.add(c);
        return ok();
    }

    private JSONObject records(Req r) {
        JSONObject me = r.user();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : store.signups) {
            if (s.getIntValue("userId") == me.getIntValue("userId") && s.getBooleanValue("paid")) {
                mine.add(0, s);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject s : page(mine, r.page(), 20)) {
            JSONObject item = activeItem(store.activities.get(s.getIntValue("activityId")), null);
            item.put("distance", store.mileage(s));
            items.add(item);
        }
        JSONObject o = ok();
        o.put("pageNumber", r.page());
        o.put("pageSize", 20);
        o.put("activities", items);
        return o;
    }

    private JSONObject invites(Req r) {
        JSONObject me = r.user();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject invite : store.invites) {
            if (invite.getIntValue("userId") == me.getIntValue("userId")) {
                mine.add(0, invite);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject invite : page(mine, r.page(), 20)) {
            JSONObject a = store.activities.get(invite.getIntValue("activityId"));
            JSONObject o = new JSONObject(true);
            o.put("activityId", a.getIntValue("activityId"));
            o.put("title", a.getString("name"));
            o.put("pic", a.getString("pic"));
            o.put("type", a.getString("type"));
            o.put("start", a.getLongValue("start"));
            o.put("end", a.getLongValue("end"));
            o.put("nickname", store.users.get(a.getIntValue("ownerId")).getString("nickname"));
            items.add(o);
        }
        JSONObject o = ok();
        o.put("pageNumber", r.page());
        o.put("pageSize", 20);
        o.put("invites", items);
        return o;
    }

    private JSONObject ranking(Req r) {
        JSONObject me = r.optUser();
        JSONObject a = activity(r.i("activityId"));
        List<JSONObject> ranked = store.ranking(a);
        JSONArray rank = new JSONArray();
        // The page size is fixed at 20 here; pageSize from the request is ignored. first is the
        // rank of the page's first row less one, so page 2 starts at rank 21.
        int first = (r.page() - 1) * 20;
        for (JSONObject s : page(ranked, r.page(), 20)) {
            JSONObject o = owner(s.getIntValue("userId"));
            o.put("myRank", first + rank.size() + 1);
            o.put("score", store.score(s));
            o.put("elapsed", store.elapsed(s));
            o.put("reachTime", s.getLongValue("lastReach"));
            o.put("type", a.getIntValue("type"));
            rank.add(o);
        }
        JSONObject o = ok();
        o.put("myRank", me == null ? 0 : store.rank(a, me.getIntValue("userId")));
        o.put("rank", rank);
        return o;
    }

    /** Teams ranked by the sum of their members' scores in the activity, then by their slowest member. */
    private JSONObject teamRanking(Req r) {
        JSONObject me = r.optUser();
        JSONObject a = activity(r.i("activityId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject team : store.teams.values()) {
            int score = 0;
            long elapsed = 0;
            boolean played = false;
            for (Object member : team.getJSONArray("members")) {
                JSONObject s = store.signup(a.getIntValue("activityId"), (Integer) member);
                if (s != null && s.containsKey("startTime")) {
                    played = true;
                    score += store.score(s);
                    elapsed = Math.max(elapsed, store.elapsed(s));
                }
            }
            if (played) {
                JSONObject o = new JSONObject(true);
                o.put("teamId", team.getIntValue("teamId"));
                o.put("name", team.getString("name"));
                o.put("logo", team.getString("logo"));
                o.put("score", score);
                o.put("elapsed", elapsed);
                o.put("type", a.getIntValue("type"));
                o.put("mine", me != null && team.getJSONArray("members").contains(me.getIntValue("userId")));
                rows.add(o);
            }
        }
        Collections.sort(rows, (x, y) -> x.getIntValue("score") != y.getIntValue("score")
                ? y.getIntValue("score") - x.getIntValue("score") : Long.compare(x.getLongValue("elapsed"), y.getLongValue("elapsed")));
        int myRank = 0;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("myRank", i + 1);
            if (Boolean.TRUE.equals(rows.get(i).remove("mine")) && myRank == 0) {
                myRank = i + 1;
            }
        }
        JSONObject o = ok();
        o.put("myRank", myRank);
        o.put("rank", Store.array(page(rows, r.page(), 20)));
        return o;
    }

    /** The PHP ranking page: every value as text, the player under "userinfo". */
    private JSONObject rankingPhp(Req r) {
        JSONObject a = activity(r.i("activityID") != 0 ? r.i("activityID") : r.i("activityId"));
        JSONArray rank = new JSONArray();
        for (JSONObject s : page(store.ranking(a), r.page(), 20)) {
            JSONObject user = store.users.get(s.getIntValue("userId"));
            JSONObject info = new JSONObject(true);
            info.put("nickname", user.getString("nickname"));
            info.put("gender", String.valueOf(user.getIntValue("gender")));
            info.put("headIcon", user.getString("headIcon"));
            JSONObject o = new JSONObject(true);
            o.put("userId", String.valueOf(user.getIntValue("userId")));
            o.put("score", String.valueOf(store.score(s)));
            o.put("elapsed", String.valueOf(store.elapsed(s)));
            o.put("userinfo", info);
            rank.add(o);
        }
        JSONObject o = ok();
        o.put("rank", rank);
        return o;
    }

    // ---------------------------------------------------------------- friends

    private JSONObject friends(Req r) {
        int me = r.user().getIntValue("userId");
        JSONArray list = new JSONArray();
        for (JSONObject f : store.friends) {
            int other = f.getIntValue("from") == me ? f.getIntValue("to") : f.getIntValue("to") == me ? f.getIntValue("from") : 0;
            if (other != 0) {
                JSONObject o = owner(other);
                o.put("hxId", store.users.get(other).getString("hxId"));
                o.put("status", store.friendStatus(me, other));
                list.add(o);
            }
        }
        JSONObject o = ok();
        o.put("friends", list);
        return o;
    }

    private JSONObject otherUser(Req r, int me) {
        JSONObject other = store.users.get(r.i("userId"));
        if (other == null || other.getIntValue("userId") == me) {
            throw new Fail(1, "用户不存在");
        }
        return other;
    }

    private JSONObject applyFriend(Req r) {
        int me = r.user().getIntValue("userId");
        int other = otherUser(r, me).getIntValue("userId");
        int status = store.friendStatus(me, other);
        if (status == 1) {
            throw new Fail(1, "你们已经是好友了");
        }
        if (status == 2) {
            store.friendLink(me, other).put("accepted", true);
        } else if (status == -1) {
            JSONObject f = new JSONObject(true);
            f.put("from", me);
            f.put("to", other);
            f.put("accepted", false);
            store.friends.add(f);
        }
        return ok();
    }

    private JSONObject acceptFriend(Req r) {
        int me = r.user().getIntValue("userId");
        int other = otherUser(r, me).getIntValue("userId");
        if (store.friendStatus(me, other) != 2) {
            throw new Fail(1, "没有该好友请求");
        }
        store.friendLink(me, other).put("accepted", true);
        return ok();
    }

    private JSONObject deleteFriend(Req r) {
        int me = r.user().getIntValue("userId");
        JSONObject link = store.friendLink(me, otherUser(r, me).getIntValue("userId"));
        if (link == null) {
            throw new Fail(1, "不是好友");
        }
        store.friends.remove(link);
        return ok();
    }

    private JSONObject nearbyUsers(Req r) {
        JSONObject me = r.user();
        final String from = r.s("location") != null ? r.s("location") : me.getString("location");
        if (from == null) {
            throw new Fail(1, "缺少位置");
        }
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject user : store.users.values()) {
            if (user != me && user.getString("location") != null) {
                near.add(user);
            }
        }
        Collections.sort(near, Comparator.comparingInt((JSONObject u) -> Store.distance(from, u.getString("location"))));
        JSONArray users = new JSONArray();
        // Only the first 20 nearest users are returned; the request's page number is not read.
        // count still gives the full number of users with a location.
        for (JSONObject user : page(near, 1, 20)) {
            JSONObject o = owner(user.getIntValue("userId"));
            o.put("distance", Store.distance(from, user.getString("location")));
            o.put("location", user.getString("location"));
            o.put("updatetime", time(user.getLongValue("locationTime")));
            o.put("gender", user.getIntValue("gender"));
            o.put("mobile", user.getString("mobile"));
            users.add(o);
        }
        JSONObject o = ok();
        o.put("users", users);
        o.put("pageSize", 20);
        o.put("count", near.size());
        return o;
    }

    private JSONObject searchUsers(Req r) {
        JSONObject me = r.user();
        String key = r.need("nickname", "请输入昵称或手机号");
        JSONArray pois = new JSONArray();
        for (JSONObject user : store.users.values()) {
            String nickname = user.getString("nickname");
            if (user != me && (nickname != null && nickname.contains(key) || key.equals(user.getString("mobile")))) {
                int id = user.getIntValue("userId");
                JSONObject o = new JSONObject(true);
                o.put("userId", id);
                o.put("id", id);
                o.put("uid", id);
                o.put("title", nickname);
                o.put("headIcon", user.getString("headIcon"));
                o.put("mobile", user.getString("mobile"));
                // Province, city and district come from the one configured city for every user
                // found, not from each user's location.
                o.put("province", store.city.getString("province"));
                o.put("city", store.city.getString("name"));
                o.put("district", store.city.getString("district"));
                if (user.getString("location") != null) {
                    double[] at = Store.lngLat(user.getString("location"));
                    o.put("location", at);
                    o.put("gcj_location", at);
                    o.put("modify_time", time(user.getLongValue("locationTime")));
                }
                pois.add(o);
            }
        }
        JSONObject o = ok();
        if (!pois.isEmpty()) { // no match: no list, which the search screen reads as no result
            o.put("pois", pois);
        }
        o.put("size", pois.size());
        o.put("total", pois.size());
        return o;
    }

    // ---------------------------------------------------------------- gifts and maps

    private JSONObject gift(JSONObject g) {
        JSONObject o = (JSONObject) g.clone();
        o.put("pic", Store.url(Store.PICS, g.getString("pic")));
        return o;
    }

    private JSONObject gifts(Req r) {
        r.optUser();
        JSONArray data = new JSONArray();
        for (JSONObject g : store.gifts.values()) {
            data.add(gift(g));
        }
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    private JSONObject mapList(Req r) {
        JSONArray maps = new JSONArray();
        boolean inCity = (r.s("city") == null || r.s("city").equals(store.city.getString("citycode")))
                && (r.s("area") == null || r.s("area").equals(store.city.getString("adcode")));
        for (JSONObject map : inCity ? store.maps.values() : Collections.<JSONObject>emptyList()) {
            int running = 0;
            for (JSONObject a : store.activities.values()) {
                running += a.getIntValue("mapId") == map.getIntValue("mapId") && !store.ended(a) ? 1 : 0;
            }
            JSONObject o = new JSONObject(true);
            o.put("mapId", map.getIntValue("mapId"));
            o.put("name", map.getString("name"));
            o.put("locationName", map.getString("locationName"));
            o.put("center", map.getString("center"));
            o.put("pic", Store.url(Store.PICS, map.getString("pic")));
            o.put("thumb", Store.url(Store.PICS, map.getString("pic")));
            o.put("activityNum", running);
            maps.add(o);
        }
        JSONObject o = ok();
        o.put("maps", maps);
        return o;
    }

    private JSONObject mapInfo(Req r) {
        JSONObject map = store.maps.get(r.i("mapId"));
        if (map == null) {
            throw new Fail(1, "地图不存在");
        }
        JSONArray points = new JSONArray();
        for (JSONObject p : store.points.values()) {
            if (p.getIntValue("mapId") == map.getIntValue("mapId")) {
                JSONObject o = new JSONObject(true);
                for (String key : Arrays.asList("pointId", "mapId", "location", "pointType", "pic", "credit", "gold", "silver")) {
                    o.put(key, p.get(key));
                }
                o.put("dxLocation", p.getString("location"));
                points.add(o);
            }
        }
        JSONObject info = new JSONObject(true);
        info.put("mapId", map.getIntValue("mapId"));
        info.put("name", map.getString("name"));
        info.put("locationName", map.getString("locationName"));
        info.put("pic", Store.url(Store.PICS, map.getString("pic")));
        info.put("center", map.getString("center"));
        info.put("bound", map.getString("bound"));
        info.put("recommands", map.getString("recommands"));
        info.put("points", points);
        JSONObject o = ok();
        o.put("map", info);
        return o;
    }

    /**
     * An order for the entry fee. It stays unpaid: the payment stand-ins never pay, and no service
     * here marks an order paid (only a test does, in this server's data).
     */
    private JSONObject order(Req r) {
        JSONObject me = r.user();
        JSONObject a = activity(r.i("activityId"));
        JSONObject signup = store.signup(a.getIntValue("activityId"), me.getIntValue("userId"));
        if (signup == null) {
            throw new Fail(1, "请先报名");
        }
        if (signup.getBooleanValue("paid")) {
            throw new Fail(1, "已支付");
        }
        // Any payType other than "ali" is treated as WeChat.
        String payType = "ali".equals(r.s("payType")) ? "ali" : "wx";
        JSONObject order = new JSONObject(true);
        order.put("orderId", "T" + System.currentTimeMillis() + store.orders.size());
        order.put("activityId", a.getIntValue("activityId"));
        order.put("userId", me.getIntValue("userId"));
        order.put("amount", String.format(Locale.US, "%.2f", a.getDoubleValue("entryFee")));
        order.put("payType", payType);
        order.put("paid", false);
        store.orders.add(order);
        JSONObject data = new JSONObject(true);
        // The signature is made by GameServer.sign with this server's own key, not by a payment
        // provider. Orders are never marked paid by any service in this class.
        String sign = GameServer.sign(store, order.toJSONString());
        if (payType.equals("ali")) {
            data.put("orderString", "out_trade_no=" + order.getString("orderId") + "&total_amount=" + order.getString("amount")
                    + "&subject=" + a.getString("name") + "&sign=" + sign);
        } else {
            // The partner id is a fixed placeholder and prepayid is simply the order id.
            data.put("partnerid", "stub-partner");
            data.put("prepayid", order.getString("orderId"));
            data.put("noncestr", store.newSecret(16));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("packageValue", "Sign=WXPay");
            data.put("sign", sign);
        }
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    // ---------------------------------------------------------------- teams

    private JSONObject team(Req r) {
        JSONObject team = store.teams.get(r.i("teamId"));
        if (team == null) {
            throw new Fail(1, "队伍不存在");
        }
        return team;
    }

    private JSONObject teamItem(JSONObject team) {
        JSONObject o = new JSONObject(true);
        o.put("teamId", team.getIntValue("teamId"));
        o.put("name", team.getString("name"));
        o.put("logo", team.getString("logo"));
        o.put("caption", team.getString("caption"));
        o.put("captain", owner(team.getIntValue("captainId")));
        return o;
    }

    private JSONObject myTeams(Req r) {
        int me = r.user().getIntValue("userId");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject team : store.teams.values()) {
            if (team.getJSONArray("members").contains(me)) {
                mine.add(teamItem(team));
            }
        }
        JSONObject o = ok();
        o.put("result", Store.array(page(mine, r.page(), 20)));
        return o;
    }

    private JSONObject createTeam(Req r) {
        int me = r.user().getIntValue("userId");
        JSONObject team = new JSONObject(true);
        int id = Store.nextId(store.teams);
        team.put("teamId", id);
        team.put("name", r.need("name", "请填写队伍名称"));
        team.put("caption", r.s("caption"));
        team.put("logo", Store.url(Store.PICS, r.s("logo")));
        team.put("captainId", me);
        team.put("members", Store.array(Collections.singletonList(me)));
        store.teams.put(id, team);
        JSONObject o = ok();
        o.put("teamId", id);
        return o;
    }

    private JSONObject teamDetail(Req r) {
        r.user();
        JSONObject team = team(r);
        JSONObject result = teamItem(team);
        JSONArray members = new JSONArray();
        for (Object m : team.getJSONArray("members")) {
            members.add(owner((Integer) m));
        }
        result.put("members", members);
        JSONObject o = ok();
        o.put("result", result);
        return o;
    }

    /** A new secret that lets whoever holds it (read from the team's QR code) join the team. */
    private JSONObject teamShare(Req r) {
        int me = r.user().getIntValue("userId");
        JSONObject team = team(r);
        if (!team.getJSONArray("members").contains(me)) {
            throw new Fail(1, "你不是该队伍成员");
        }
        team.put("share", store.newSecret(12));
        JSONObject result = new JSONObject();
        result.put("share", team.getString("share"));
        JSONObject o = ok();
        o.put("result", result);
        return o;
    }

    /** Joins a team with the secret of its QR code ({"type":3,"data":{"share","teamId"}}). */
    private JSONObject joinTeam(Req r) {
        int me = r.user().getIntValue("userId");
        JSONObject team = team(r);
        if (team.getString("share") == null || !team.getString("share").equals(r.s("share"))) {
            throw new Fail(1, "二维码已失效");
        }
        if (!team.getJSONArray("members").contains(me)) {
            team.getJSONArray("members").add(me);
        }
        return ok();
    }

    private JSONObject leaveTeam(Req r, String how) {
        int me = r.user().getIntValue("userId");
        JSONObject team = team(r);
        boolean captain = team.getIntValue("captainId") == me;
        if (how.equals("quit")) {
            if (captain) {
                throw new Fail(1, "队长不能退出队伍，请解散队伍");
            }
            if (!team.getJSONArray("members").remove((Object) me)) {
                throw new Fail(1, "你不是该队伍成员");
            }
        } else if (!captain) {
            throw new Fail(1, "只有队长可以操作");
        } else if (how.equals("dissolve")) {
            store.teams.remove(team.getIntValue("teamId"));
        } else if (r.i("userId") == me || !team.getJSONArray("members").remove((Object) r.i("userId"))) {
            throw new Fail(1, "该用户不是队员");
        }
        return ok();
    }

    // ---------------------------------------------------------------- posts

    private JSONArray pictures(JSONObject post) {
        JSONArray pics = new JSONArray();
        for (Object name : post.getJSONArray("pics")) {
            int[] size = GameServer.pictureSize(store, (String) name);
            JSONObject p = new JSONObject(true);
            p.put("picMini", Store.url(Store.PICS, (String) name));
            p.put("picPrimary", Store.url(Store.PICS, (String) name));
            p.put("width", size[0]);
            p.put("height", size[1]);
            pics.add(p);
        }
        return pics;
    }

    private List<JSONObject> commentsOf(int dynamicId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.postComments.values()) {
            if (c.getIntValue("dynamicId") == dynamicId) {
                list.add(0, c);
            }
        }
        return list;
    }

    private JSONObject post(int id) {
        JSONObject post = store.posts.get(id);
        if (post == null) {
            throw new Fail(1, "动态不存在");
        }
        return post;
    }

    private JSONObject postItem(JSONObject post, int me) {
        JSONObject user = store.users.get(post.getIntValue("userId"));
        JSONArray praise = post.getJSONArray("praise");
        JSONObject o = new JSONObject(true);
        o.put("dynamicId", post.getIntValue("dynamicId"));
        o.put("userId", user.getIntValue("userId"));
        o.put("nickname", user.getString("nickname"));
        o.put("headIcon", user.getString("headIcon"));
        o.put("contents", post.getString("contents"));
        o.put("addtime", post.getLongValue("addtime"));
        o.put("numberRead", post.getIntValue("numberRead"));
        o.put("praise_number", praise.size());
        o.put("commentsNumber", commentsOf(post.getIntValue("dynamicId")).size());
        o.put("praise", praise.contains(me));
        return o;
    }

    private List<JSONObject> newestPosts() {
        List<JSONObject> list = new ArrayList<>(store.posts.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("addtime"), a.getLongValue("addtime")));
        return list;
    }

    private JSONObject posts(Req r) {
        JSONObject me = r.optUser();
        JSONArray items = new JSONArray();
        for (JSONObject post : page(newestPosts(), r.page(), r.pageSize())) {
            JSONObject o = postItem(post, me == null ? 0 : me.getIntValue("userId"));
            o.put("praise_status", o.remove("praise"));
            o.put("pic", post.getJSONArray("pics").isEmpty() ? null : pictures(post));
            items.add(o);
        }
        JSONObject o = ok();
        o.put("discover", items);
        return o;
    }

    /** The PHP discover page: the viewer is the userId sent (it checks no token); pictures as one comma-joined text. */
    private JSONObject postsPhp(Req r) {
        JSONArray items = new JSONArray();
        for (JSONObject post : page(newestPosts(), r.page(), r.pageSize())) {
            JSONObject o = postItem(post, r.i("userId"));
            o.put("praise_status", Boolean.TRUE.equals(o.remove("praise")) ? 1 : 0);
            o.put("dynamicId", o.getString("dynamicId"));
            o.put("userId", o.getString("userId"));
            o.put("numberRead", o.getString("numberRead"));
            List<String> urls = new ArrayList<>();
            for (Object p : pictures(post)) {
                urls.add(((JSONObject) p).getString("picPrimary"));
            }
            o.put("pic", join(urls));
            items.add(o);
        }
        JSONObject o = ok();
        o.put("discover", items);
        return o;
    }

    private JSONObject postComment(JSONObject c) {
        JSONObject writer = store.users.get(c.getIntValue("writerId"));
        JSONObject o = new JSONObject(true);
        o.put("commentsId", c.getIntValue("commentsId"));
        o.put("contents", c.getString("contents"));
        o.put("comment_time", c.getLongValue("comment_time"));
        o.put("writerId", writer.getIntValue("userId"));
        o.put("commentsUser_nickname", writer.getString("nickname"));
        o.put("commentsUser_headIcon", writer.getString("headIcon"));
        JSONObject answered = store.postComments.get(c.getIntValue("responseId"));
        if (answered != null) {
            o.put("responseId", answered.getIntValue("writerId"));
            o.put("responseNickname", store.users.get(answered.getIntValue("writerId")).getString("nickname"));
        }
        return o;
    }

    private JSONObject postDetail(Req r) {
        JSONObject me = r.optUser();
        JSONObject post = post(r.i("dynamicId"));
        post.put("numberRead", post.getIntValue("numberRead") + 1);
        JSONObject o = ok();
        o.putAll(postItem(post, me == null ? 0 : me.getIntValue("userId")));
        o.put("praise_status", Boolean.TRUE.equals(o.remove("praise")) ? 1 : 0);
        o.put("pic", post.getJSONArray("pics").isEmpty() ? null : pictures(post));
        JSONArray praiseUsers = new JSONArray();
        List<String> names = new ArrayList<>();
        for (Object id : post.getJSONArray("praise")) {
            JSONObject u = store.users.get((Integer) id);
            JSONObject p = new JSONObject(true);
            p.put("userId", u.getIntValue("userId"));
            p.put("nickname", u.getString("nickname"));
            praiseUsers.add(p);
            names.add(u.getString("nickname"));
        }
        o.put("praiseUser", praiseUsers.isEmpty() ? null : praiseUsers);
        o.put("praiseUserNickname", join(names));
        JSONArray comments = new JSONArray();
        for (JSONObject c : commentsOf(post.getIntValue("dynamicId"))) {
            comments.add(postComment(c));
        }
        o.put("comments", comments);
        return o;
    }

    /** Praise is a toggle: a second praise by the same user takes it back. */
    private JSONObject praise(Req r) {
        int me = r.user().getIntValue("userId");
        JSONArray praise = post(r.i("dynamicId")).getJSONArray("praise");
        boolean praised = !praise.remove((Object) me);
        if (praised) {
            praise.add(me);
        }
        JSONObject o = ok();
        o.put("praise_status", praised);
        o.put("praise_number", praise.size());
        return o;
    }

    /** A comment on a post (dynamicId) or a reply to a comment (commentId). */
    private JSONObject commentPost(Req r) {
        int me = r.user().getIntValue("userId");
        JSONObject c = new JSONObject(true);
        c.put("commentsId", Store.nextId(store.postComments));
        if (r.s("commentId") != null) {
            JSONObject answered = store.postComments.get(r.i("commentId"));
            if (answered == null) {
                throw new Fail(1, "评论不存在");
            }
            c.put("dynamicId", answered.getIntValue("dynamicId"));
            c.put("responseId", answered.getIntValue("commentsId"));
        } else {
            c.put("dynamicId", post(r.i("dynamicId")).getIntValue("dynamicId"));
        }
        c.put("writerId", me);
        c.put("contents", r.need("contents", "请先填写评论"));
        c.put("comment_time", System.currentTimeMillis() / 1000);
        store.postComments.put(c.getIntValue("commentsId"), c);
        JSONObject o = ok();
        o.put("comments", postComment(c));
        return o;
    }
}
