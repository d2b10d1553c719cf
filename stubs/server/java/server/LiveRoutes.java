/* Part of the replacement server: live channels and rooms (rmclive-api), the live-room API at a room's
 * liveUrl (api/*.action, plain JSON with a "result" code), the streams, and the shop's goods. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.ReplacementServer.Answer;
import server.ReplacementServer.Failure;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import static server.NewsRoutes.is;
import static server.Routes.flag;
import static server.Routes.newest;
import static server.Routes.number;
import static server.Routes.obj;
import static server.Routes.paged;
import static server.Routes.select;
import static server.Routes.text;
import static server.Routes.user;

final class LiveRoutes {
    private LiveRoutes() {
    }

    /** Result codes of the live-room API (the order of the app's Const.ServiceResult). */
    static final int SUCCEED = 0, ERROR = 1, NO_LOGIN = 2, DATA_NOT_FOUND = 6, ROOM_IS_NO_PUBLIC = 10, WATCH_FULL = 15;

    static void register(ReplacementServer s) {
        Store st = s.store;
        s.route("rmclive-api/loadLivesContexts.do", r -> paged(r, select(st, "lives", is("channelId", r.get("channelId")), null)));
        s.route("remote-api/loadLivesByGov.do", r -> paged(r, select(st, "lives", l -> flag(l, "gov"), null)));
        s.route("rmclive-api/loadDetailLiveData.do", r -> detail(st, live(st, r.get("cntxId"))));
        s.route("rmclive-api/loadDetailContsLiveById.do", r -> {
            Comparator<JsonObject> order = newest("pubTime");
            return paged(r, select(st, "liveMessages", is("liveId", r.get("cntxId")), "1".equals(r.get("flag")) ? order.reversed() : order));
        });
        s.route("rmclive-api/loadDetailCommentLiveById.do", r -> {
            JsonArray out = new JsonArray();
            Comparator<JsonObject> order = Comparator.comparingLong((JsonObject c) -> -number(c, "ucIsTop")).thenComparing(newest("ucCreatetime"));
            for (JsonElement e : paged(r, select(st, "liveComments", is("liveId", r.get("cntxId")).and(c -> !flag(c, "pending")), order))) {
                out.add(comment(st, e.getAsJsonObject()));
            }
            return out;
        });
        s.route("rmclive-api/todoAddRmcLiveComment.do", r -> {
            JsonObject live = live(st, r.get("cntxId"));
            String userId = r.get("userId", "0");
            if (number(live, "lmAllowComment") != 1) throw new Failure("本场直播暂未开放评论");
            if (userId.equals("0") && number(live, "lmAnonymousComment") != 1) throw new Failure("请先登录后再评论");
            if (r.get("comment", "").trim().isEmpty()) throw new Failure("评论内容不能为空");
            JsonObject u = userId.equals("0") ? null : user(st, userId);
            JsonObject c = obj("ucId", String.valueOf(st.nextId("liveComments", "ucId")), "liveId", text(live, "id"), "userId", userId,
                    "ucUser", u == null ? "网友" : text(u, "userName"), "ucHeadImage", text(u, "userPhoto"), "ucContent", r.get("comment"),
                    "ucCreatetime", System.currentTimeMillis(), "ucIsTop", 0, "parentId", r.get("parentId"),
                    "pending", number(live, "lmCheckComment") == 1);
            st.list("liveComments").add(c);
            return new Answer(flag(c, "pending") ? "评论已提交，审核通过后显示" : "评论成功", comment(st, c));
        });
        // the live-room API
        s.route("api/login.action", Routes.plain(r -> {
            String code = r.get("userCode", "");
            JsonObject account = st.find("liveAccounts", "userCode", code);
            if (!code.isEmpty() && (account == null || !text(account, "userPasswd").equals(r.get("userPasswd", ""))))
                return result(DATA_NOT_FOUND);
            String validcode = UUID.randomUUID().toString().replace("-", "");
            st.object("liveSessions").addProperty(validcode, code);
            JsonObject o = result(SUCCEED);
            o.addProperty("validcode", validcode);
            o.addProperty("agentNameDisplay", 1);
            o.addProperty("agentName", text(st.object("liveAgent"), "name"));
            return o;
        }));
        s.route("api/liveRoom/getLiveRoom.action", Routes.plain(r -> {
            if (!signedIn(st, r)) return result(NO_LOGIN);
            JsonObject room = room(st, r.get("roomID"));
            if (room == null) return result(DATA_NOT_FOUND);
            JsonObject o = result(number(room, "isPublic") == 1 ? SUCCEED : ROOM_IS_NO_PUBLIC);
            o.addProperty("status", number(room, "status"));
            o.addProperty("roomPic", text(room, "roomPic"));
            return o;
        }));
        s.route("api/liveRoom/getStatusSign.action", Routes.plain(r -> {
            if (!signedIn(st, r)) return result(NO_LOGIN);
            JsonObject room = room(st, r.get("roomID"));
            if (room == null) return result(DATA_NOT_FOUND);
            long since = 0;
            try {
                since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(r.get("startTime", "")).getTime();
            } catch (java.text.ParseException ignored) {
            }
            final long from = since;
            boolean newComments = false;
            for (JsonElement l : st.filter("lives", "roomId", text(room, "roomID"))) {
                newComments |= select(st, "liveComments", is("liveId", text(l.getAsJsonObject(), "id"))
                        .and(c -> number(c, "ucCreatetime") > from), null).size() > 0;
            }
            JsonObject o = result(SUCCEED);
            // the flags name what changed since startTime: 1 status, 2 likes, 4 play count, 8 comments
            o.addProperty("type", (number(room, "statusTime") > from ? 1 : 0) | (number(room, "commendTime") > from ? 2 : 0)
                    | (number(room, "playTime") > from ? 4 : 0) | (newComments ? 8 : 0));
            o.addProperty("liveStatus", number(room, "status"));
            o.addProperty("playCount", number(room, "playCount"));
            o.addProperty("commendNum", number(room, "commendNum"));
            o.addProperty("activityTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            return o;
        }));
        s.route("api/liveTask/playAddress.action", Routes.plain(r -> {
            JsonObject room = room(st, r.get("roomID"));
            boolean vod = r.getInt("playType", 1) == 2;
            // replays are public; the live stream wants a signed-in viewer
            if (!vod && !signedIn(st, r)) return result(NO_LOGIN);
            if (room == null) return result(DATA_NOT_FOUND);
            if (vod && record(room, r.get("liveID", "")) == null) return result(DATA_NOT_FOUND);
            if (!vod && number(room, "status") != 1) return result(ERROR);
            if (!vod && number(room, "isPublic") != 1 && !text(room, "password").equals(r.get("password", ""))) return result(ROOM_IS_NO_PUBLIC);
            if (!vod && flag(room, "full")) return result(WATCH_FULL);
            room.addProperty("playCount", number(room, "playCount") + 1);
            room.addProperty("playTime", System.currentTimeMillis());
            JsonObject o = result(SUCCEED);
            o.addProperty("hls", vod ? "{server}/vod/" + r.get("liveID") + ".m3u8" : "{server}/live/" + text(room, "roomID") + ".m3u8");
            return o;
        }));
        // These playlists list no media segments, so a player gets nothing to show; an HLS stream
        // lists segments after these tags, and a live one keeps adding them.
        s.prefix("live/", r -> new Raw("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n"));
        s.prefix("vod/", r -> new Raw("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-ENDLIST\n"));
        // the shop's goods for a live room
        s.route("shop-api/goods.do", r -> select(st, "goods", g -> text(g, "room").equals(r.get("room", ""))
                || !r.get("keyword", "").isEmpty() && text(g, "keyword").equals(r.get("keyword")), null));
    }

    static JsonObject live(Store st, String id) {
        JsonObject l = st.find("lives", "id", String.valueOf(id));
        if (l == null) throw new Failure("直播不存在或已删除");
        return l;
    }

    static JsonObject room(Store st, String roomId) {
        return st.find("rooms", "roomID", String.valueOf(roomId));
    }

    static JsonObject record(JsonObject room, String liveId) {
        for (JsonElement e : room.getAsJsonArray("records")) {
            if (text(e.getAsJsonObject(), "liveID").equals(liveId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A live item as LiveDetailBo reads it: the item with its room's state and replays. */
    static JsonObject detail(Store st, JsonObject live) {
        JsonObject d = live.deepCopy();
        JsonObject room = room(st, text(live, "roomId"));
        d.addProperty("roomTitle", text(live, "title"));
        d.addProperty("roomDescription", text(live, "brief"));
        d.addProperty("liveStatus", number(live, "status"));
        if (room != null) {
            d.addProperty("roomID", number(room, "roomID"));
            d.addProperty("roomPic", text(room, "roomPic"));
            d.addProperty("playNum", number(room, "playCount"));
            d.addProperty("commendNum", number(room, "commendNum"));
            d.addProperty("isPublic", number(room, "isPublic"));
            d.add("lives", room.getAsJsonArray("records"));
            if (number(room, "status") == 2 && room.getAsJsonArray("records").size() > 0) {
                d.addProperty("lmVideoUrl", "{server}/vod/" + text(room.getAsJsonArray("records").get(0).getAsJsonObject(), "liveID") + ".m3u8");
            }
        }
        return d;
    }

    static JsonObject comment(Store st, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("lmId", number(c, "liveId"));
        o.addProperty("ucCreatetime", number(c, "ucCreatetime") / 1000);  // the app reads seconds
        JsonObject parent = text(c, "parentId").isEmpty() ? null : st.find("liveComments", "ucId", text(c, "parentId"));
        if (parent != null) o.add("parentComment", parent.deepCopy());
        return o;
    }

    static boolean signedIn(Store st, Request r) {
        return st.object("liveSessions").has(r.get("validcode", ""));
    }

    static JsonObject result(int code) {
        return obj("result", code);
    }
}
