/*
 * Builds two HTML pages from the shared Store, each while holding its lock. The mall page lists
 * every gift. The share page shows an activity, the sharer's standing once their run has started,
 * and the first ten places of its ranking.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's web pages (part of the server replacement): the mall page on
 * mall.shop.example, listing the goods (the gifts), and the share page of an activity on
 * www.app-share.example / www.gamehost.example, with its ranking and the sharer's result.
 */
final class Pages {

    private Pages() {
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, String title, StringBuilder body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
        GameServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Query parameters are not read here: the page always lists every gift.
     */
    static void mall(HttpExchange ex, Store store, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        synchronized (store) {
            for (JSONObject gift : store.gifts.values()) {
                body.append("<li><img src=\"").append(Store.url(Store.PICS, gift.getString("pic"))).append("\" width=\"64\"> ")
                        .append(escape(gift.getString("name"))).append(" ￥").append(escape(gift.getString("price")))
                        .append(" <small>").append(escape(gift.getString("provide"))).append("</small></li>");
            }
        }
        html(ex, "乐寻商城", body.append("</ul>"));
    }

    static void share(HttpExchange ex, Store store, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        String title;
        synchronized (store) {
            JSONObject activity = store.activities.get(Store.toInt(params.get("activityID")));
            if (activity == null) {
                GameServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            title = activity.getString("name");
            body.append("<p><img src=\"").append(activity.getString("pic")).append("\" width=\"240\"></p>");
            JSONObject mine = store.signup(activity.getIntValue("activityId"), Store.toInt(params.get("uid")));
            if (mine != null && mine.containsKey("startTime")) {
                body.append("<p>").append(escape(store.users.get(mine.getIntValue("userId")).getString("nickname")))
                        .append("：第 ").append(store.rank(activity, mine.getIntValue("userId"))).append(" 名，")
                        .append(store.score(mine)).append(" 分，").append(store.mileage(mine)).append(" 米</p>");
            }
            body.append("<ol>");
            List<JSONObject> ranking = store.ranking(activity);
            for (JSONObject s : ranking.subList(0, Math.min(10, ranking.size()))) {
                body.append("<li>").append(escape(store.users.get(s.getIntValue("userId")).getString("nickname")))
                        .append(" ").append(store.score(s)).append(" 分 ").append(store.elapsed(s) / 1000).append(" 秒</li>");
            }
            body.append("</ol>");
        }
        html(ex, title, body);
    }
}
