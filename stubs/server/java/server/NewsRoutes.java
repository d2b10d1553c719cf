/* Part of the replacement server: reading (channels, articles, comments, favourites, search, gallery,
 * special topics, government, districts, Zhenji, broadcast accounts). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.ReplacementServer.Failure;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.function.Predicate;

import static server.Routes.flag;
import static server.Routes.newest;
import static server.Routes.number;
import static server.Routes.obj;
import static server.Routes.paged;
import static server.Routes.select;
import static server.Routes.text;
import static server.Routes.user;

final class NewsRoutes {
    private NewsRoutes() {
    }

    static void register(ReplacementServer s) {
        Store st = s.store;
        // news tab
        s.route("rmcRemote-api/loadContextLibByChannel.do", r -> paged(r, news(st, is("channelId", r.get("channelId")).and(n -> !flag(n, "focus")))));
        s.route("remote-api/loadFocusImgByChannel.do", r -> news(st, is("channelId", r.get("channelId")).and(n -> flag(n, "focus"))));
        s.route("remote-api/loadContextLibByChannel.do", r -> paged(r, select(st, "news", is("channelId", r.get("channelId"))
                .and(n -> !flag(n, "focus") && matches(n, r.get("keyword", ""))), "hot".equals(r.get("sort")) ? hottest() : newest("pubTime"))));
        s.route("remote-api/loadNoticesMsg.do", r -> st.list("notices"));
        s.route("remote-api/loadContextLibOfNotice.do", r -> {
            String from = r.get("startDate", ""), to = r.get("endDate", "");
            return paged(r, news(st, is("channelId", "4").and(n -> {
                String day = day(number(n, "pubTime"));
                return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
            })));
        });
        // article
        s.route("rmcRemote-api/loadContextDetailById.do", r -> {
            JsonObject n = article(st, r.get("cntxId"));
            n.addProperty("pageView", number(n, "pageView") + 1);
            String userId = r.get("userId", "");
            return obj("count", st.filter("comments", "cntxId", r.get("cntxId")).size(), "rW", flag(n, "rW"),
                    "collectStaus", favourite(st, userId, text(n, "id")) != null ? 1 : 0,
                    "url", "{server}/article/document.do?id=" + text(n, "id") + (userId.isEmpty() ? "" : "&userId=" + userId)
                            + (r.get("channelId", "").isEmpty() ? "" : "&channelId=" + r.get("channelId")));
        });
        s.route("article/document.do", r -> articlePage(st, r));
        s.route("weixin/article.html", r -> articlePage(st, r));
        s.route("rmctodo-api/loadConextById.do", r -> article(st, r.get("cntxId")));
        s.route("remote-api/loadAticleWordById.do", r -> {
            JsonObject n = article(st, r.get("cntxId"));
            return obj("content", text(n, "title") + "。" + (n.has("text") ? text(n, "text") : text(n, "brief")));
        });
        s.route("remote-api/loadCommentBycntxId.do", r -> {
            JsonArray out = new JsonArray();
            JsonObject n = article(st, r.get("cntxId"));
            for (JsonElement e : paged(r, select(st, "comments", is("cntxId", r.get("cntxId"))
                    .and(c -> number(c, "status") == 1 || text(c, "userId").equals(r.get("userId"))), newest("crtTime")))) {
                JsonObject c = e.getAsJsonObject();
                JsonObject u = st.find("users", "userid", text(c, "userId"));
                out.add(obj("status", number(c, "status"), "title", text(n, "title"), "crtTime", number(c, "crtTime"),
                        "comment", text(c, "comment"), "writer", u == null ? "网友" : text(u, "userName"), "writerIcon", text(u, "userPhoto")));
            }
            return out;
        });
        s.route("rmctodo-api/todoAddComment.do", r -> {
            String userId = r.get("userId", "0");
            if (!userId.equals("0")) user(st, userId);
            if (r.get("comment", "").trim().isEmpty()) throw new Failure("评论内容不能为空");
            article(st, r.get("contextId"));
            st.list("comments").add(obj("id", st.nextId("comments", "id"), "userId", userId, "cntxId", r.get("contextId"),
                    "comment", r.get("comment"), "crtTime", System.currentTimeMillis(), "status", 1));
            return true;
        });
        s.route("remote-api/loadCommentByUser.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : paged(r, select(st, "comments", is("userId", r.get("userId")), newest("crtTime")))) {
                JsonObject c = e.getAsJsonObject();
                JsonObject n = st.find("news", "id", text(c, "cntxId"));
                out.add(obj("id", number(c, "id"), "userID", number(c, "userId"), "cntxId", text(c, "cntxId"),
                        "comment", text(c, "comment"), "ctxTitle", text(n, "title"), "crtTime", number(c, "crtTime")));
            }
            return out;
        });
        s.route("remote-api/loadContextByTk.do", r -> paged(r, news(st, n -> !text(n, "title").equals(r.get("title"))
                && sharesKeyword(n, r.get("keyword", "")))));
        s.route("rmctodo-api/todoAddFavorite.do", r -> {
            String userId = text(user(st, r.get("userId", "")), "userid");
            for (String id : r.get("contextIds", "").split(",")) {
                JsonObject f = favourite(st, userId, id);
                if ("1".equals(r.get("flag")) && f == null && !id.isEmpty()) {
                    article(st, id);
                    st.list("favorites").add(obj("userId", userId, "id", id, "collectTime", System.currentTimeMillis()));
                } else if ("2".equals(r.get("flag")) && f != null) {
                    st.list("favorites").remove(f);
                }
            }
            return true;
        });
        s.route("remote-api/loadFavoriteList.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : paged(r, select(st, "favorites", is("userId", r.get("userId")), newest("collectTime")))) {
                JsonObject log = readingLog(st.find("news", "id", text(e.getAsJsonObject(), "id")));
                log.addProperty("userId", r.get("userId"));
                log.addProperty("collectTime", number(e.getAsJsonObject(), "collectTime"));
                log.addProperty("readingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(number(log, "collectTime"))));
                out.add(log);
            }
            return out;
        });
        // search, gallery, special topics
        s.route("remote-api/loadAllTopContext.do", r -> {
            JsonArray out = new JsonArray();
            news(st, n -> flag(n, "top")).forEach(n -> out.add(readingLog(n.getAsJsonObject())));
            return out;
        });
        s.route("remote-api/loadContextByKeyword.do", r -> r.get("keyword", "").trim().isEmpty() ? new JsonArray()
                : news(st, n -> matches(n, r.get("keyword").trim())));
        s.route("remote-api/loadGalleryById.do", r -> article(st, r.get("cntxId")));
        s.route("remote-api/loadContextByRecommend.do", r -> {
            String ids = "," + r.get("ids", "") + ",";
            return ReplacementServer.page(news(st, n -> !ids.contains("," + text(n, "id") + ",")
                    && sharesKeyword(n, r.get("keyword", ""))), 1, 6);
        });
        s.route("remote-api/loadSpecialContextById.do", r -> {
            JsonObject sp = st.find("specials", "id", r.get("cntxId", ""));
            if (sp == null) throw new Failure("专题不存在");
            JsonObject body = new JsonObject();
            for (String section : text(sp, "specials").split(",")) {
                if (!section.isEmpty()) body.add(section, ReplacementServer.page(section(st, text(sp, "id"), section), 1, 3));
            }
            return obj("specials", text(sp, "specials"), "banner", text(sp, "banner"), "bodyContexts", body,
                    "mainContexts", article(st, text(sp, "id")));
        });
        s.route("remote-api/loadContextLibBySrckey.do", r -> paged(r, section(st, r.get("spcId", ""), r.get("srckey", ""))));
        // government and services tabs
        s.route("remote-api/loadFocusImgByGov.do", r -> news(st, n -> flag(n, "gov") && flag(n, "focus")));
        s.route("remote-api/loadContextLibByGov.do", r -> paged(r, news(st, n -> flag(n, "gov") && !flag(n, "focus"))));
        s.route("rmcRemote-api/loadWebsiteLinkList.do", r -> st.filter("linkSections", "flag", r.get("flag", "")));
        // Guangzhou districts
        s.route("remote-api/loadRegionFocusImage.do", r -> news(st, is("region", r.get("region")).and(n -> flag(n, "focus"))));
        s.route("remote-api/loadRegionContextLib.do", r -> paged(r, news(st, is("region", r.get("region")).and(n -> !flag(n, "focus")))));
        s.route("remote-api/loadStreetContext.do", r -> paged(r, news(st, is("streetId", r.get("streetId")))));
        s.route("remote-api/loadRegionsByUser.do", r -> {
            JsonArray out = new JsonArray();
            JsonElement ids = user(st, r.get("userId", "")).get("regionIds");
            if (ids != null) ids.getAsJsonArray().forEach(id -> {
                JsonObject g = st.find("regions", "id", id.getAsString());
                if (g != null) out.add(obj("id", text(g, "id"), "name", text(g, "name")));
            });
            return out;
        });
        s.route("v3/geocode/regeo", Routes.plain(r -> regeo(st, r.get("location", ""))));
        // broadcast accounts
        s.route("remote-gbhres-api/loadGbhList.do", r -> {
            JsonArray out = new JsonArray();
            st.list("gbhAccounts").forEach(a -> out.add(account(st, r.get("userId", ""), a.getAsJsonObject())));
            return paged(r, out);
        });
        s.route("remote-gbhres-api/updateMyFavouriteGbh.do", r -> {
            JsonObject u = user(st, r.get("userId", ""));
            if (st.find("gbhAccounts", "id", r.get("resId", "")) == null) throw new Failure("广报号不存在");
            if (!u.has("gbhFollows")) u.add("gbhFollows", new JsonArray());
            JsonArray follows = u.getAsJsonArray("gbhFollows");
            follows.remove(new com.google.gson.JsonPrimitive(r.get("resId")));
            if ("1".equals(r.get("flag"))) follows.add(r.get("resId"));
            return true;
        });
        s.route("remote-gbhres-api/loadGbhContextLibByChannel.do", r -> gbhNews(st, r, select(st, "news",
                is("channelId", r.get("channelId")), "visit".equals(r.get("sort")) ? hottest() : newest("pubTime"))));
        s.route("remote-gbhres-api/loadMyGbhContextList.do", r -> {
            JsonArray follows = user(st, r.get("userId", "")).getAsJsonArray("gbhFollows");
            return gbhNews(st, r, news(st, n -> follows != null && follows.contains(n.get("gbhResId"))));
        });
        s.route("remote-gbhres-api/loadGbhContextLibById.do", r -> accountIndex(st, r, st.find("gbhAccounts", "id", r.get("id", ""))));
        s.route("rmcRemote-api/loadContextLibByResName.do", r -> accountIndex(st, r, st.find("gbhAccounts", "resName", r.get("resName", ""))));
    }

    static Predicate<JsonObject> is(String field, String value) {
        return n -> text(n, field).equals(value);
    }

    static Comparator<JsonObject> hottest() {
        return Comparator.comparingLong((JsonObject o) -> number(o, "pageView")).reversed();
    }

    static JsonArray news(Store st, Predicate<JsonObject> test) {
        return select(st, "news", test, newest("pubTime"));
    }

    static JsonObject article(Store st, String id) {
        JsonObject n = st.find("news", "id", String.valueOf(id));
        if (n == null) throw new Failure("内容不存在或已删除");
        return n;
    }

    static boolean matches(JsonObject n, String keyword) {
        return keyword.isEmpty() || text(n, "title").contains(keyword) || text(n, "keyword").contains(keyword)
                || text(n, "brief").contains(keyword);
    }

    static boolean sharesKeyword(JsonObject n, String keywords) {
        for (String k : keywords.split("[, ]")) {
            if (!k.isEmpty() && matches(n, k)) return true;
        }
        return false;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static JsonObject favourite(Store st, String userId, String id) {
        for (JsonElement e : st.filter("favorites", "userId", userId)) {
            if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject readingLog(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "title", "subTitle", "brief", "keyword", "url", "type", "adv", "rW"}) {
            if (n != null && n.has(f)) o.add(f, n.get(f));
        }
        return o;
    }

    static JsonArray section(Store st, String specialId, String section) {
        return news(st, is("specialId", specialId).and(is("section", section)));
    }

    /** The article's page: its text and the fields the app's page script reads. */
    static Raw articlePage(Store st, Request r) {
        JsonObject n = article(st, r.get("id", r.get("shId", "")));
        StringBuilder b = new StringBuilder("<p class=\"info\">" + text(n, "source") + " " + text(n, "author") + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(number(n, "pubTime"))) + "</p>");
        if (!text(n, "image").isEmpty()) b.append("<img src=\"{server}/").append(text(n, "image").replaceFirst("^/", "")).append("\">");
        for (String para : (n.has("text") ? text(n, "text") : text(n, "brief")).split("\n")) b.append("<p>").append(para).append("</p>");
        String[][] inputs = {{"brief", text(n, "brief")}, {"cntxId", text(n, "id")}, {"author", text(n, "author")},
                {"source", text(n, "source")}, {"crtTime", day(number(n, "pubTime"))}, {"visit", text(n, "pageView")},
                {"collectStaus", favourite(st, r.get("userId", ""), text(n, "id")) != null ? "1" : "0"}};
        for (String[] in : inputs) b.append("<input type=\"hidden\" id=\"").append(in[0]).append("\" value=\"").append(in[1]).append("\">");
        b.append("<script>var $ = window.$ || {}; $.adjustFont = function(n) { document.body.style.fontSize = (14 + 2 * n) + 'px'; };"
                + " $.adjustFont(").append(r.getInt("fontSize", 2)).append(");</script>");
        return Routes.html(text(n, "title"), b.toString());
    }

    /** Reverse geocoding (the map service's regeo answer) from the districts' streets: the nearest street. */
    static JsonObject regeo(Store st, String location) {
        String[] xy = location.split(",");
        JsonObject best = null, bestRegion = null;
        double bestDistance = Double.MAX_VALUE;
        try {
            double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
            for (JsonElement g : st.list("regions")) {
                JsonArray streets = g.getAsJsonObject().getAsJsonArray("ctBeanList");
                if (streets == null) continue;
                for (JsonElement e : streets) {
                    JsonObject street = e.getAsJsonObject();
                    if (!street.has("lng")) continue;
                    double d = Math.hypot(street.get("lng").getAsDouble() - x, street.get("lat").getAsDouble() - y);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = street;
                        bestRegion = g.getAsJsonObject();
                    }
                }
            }
        } catch (RuntimeException e) {
            return obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        }
        if (best == null) return obj("status", "0", "info", "NO_DATA", "infocode", "20003");
        // Unlike the real regeo service, which gives the province and city of the point asked
        // about, this answer always names Guangdong province and Guangzhou city. Only the district
        // and township come from the data: they are the names of the stored street closest to the
        // point and of its region.
        JsonObject component = obj("province", "广东省", "city", "广州市", "district", text(bestRegion, "name"), "township", text(best, "name"));
        return obj("status", "1", "info", "OK", "infocode", "10000", "regeocode",
                obj("formatted_address", "广东省广州市" + text(bestRegion, "name") + text(best, "name"), "addressComponent", component));
    }

    static JsonObject account(Store st, String userId, JsonObject a) {
        JsonObject u = st.find("users", "userid", userId);
        JsonArray follows = u == null ? null : u.getAsJsonArray("gbhFollows");
        JsonObject o = a.deepCopy();
        o.addProperty("follow", follows != null && follows.contains(a.get("id")));
        return o;
    }

    static JsonArray gbhNews(Store st, Request r, JsonArray all) {
        JsonArray out = new JsonArray();
        for (JsonElement e : paged(r, all)) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            JsonObject a = st.find("gbhAccounts", "id", text(n, "gbhResId"));
            if (a != null) n.add("authorDetail", account(st, r.get("userId", ""), a));
            out.add(n);
        }
        return out;
    }

    static JsonObject accountIndex(Store st, Request r, JsonObject a) {
        if (a == null) throw new Failure("广报号不存在");
        JsonObject o = account(st, r.get("userId", ""), a);
        o.add("ctBeanList", paged(r, news(st, is("gbhResId", text(a, "id")))));
        return o;
    }
}
