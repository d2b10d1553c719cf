/* Part of the replacement server: the endpoints of the app's jobs, answered from the store. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.ReplacementServer.Failure;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.nio.charset.StandardCharsets;

final class Routes {
    private Routes() {
    }

    static void register(ReplacementServer s) {
        Store st = s.store;
        // the start and the main screen
        s.route("remote-api/loadAllStreetArea.do", r -> st.list("regions"));
        s.route("remote-api/loadVersion.do", r -> st.object("version"));
        s.route("remote-api/loadAdv.do", r -> {
            JsonObject ad = st.find("advs", "position", r.get("position", ""));
            if (ad == null) throw new Failure("暂无广告");
            return ad;
        });
        s.route("remote-api/loadePaperInfo.do", r -> st.list("papers"));
        s.route("remote-api/loadAllCatalog.do", r -> st.list("channels"));
        s.route("remote-api/loadCatalogsByUser.do", r -> userChannels(st, r.get("userId", "")));
        s.route("remote-user-api/loadUserInfo.do", r -> publicUser(user(st, r.get("userId", ""))));
        s.route("remote-api/addCredit.do", r -> addCredit(st, r));
    }

    static JsonObject user(Store st, String userId) {
        JsonObject u = st.find("users", "userId", userId);
        if (u == null) throw new Failure("用户不存在");
        return u;
    }

    /** A user as the app may see it: without the stored password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    static JsonArray userChannels(Store st, String userId) {
        JsonObject u = st.find("users", "userId", userId);
        if (u == null || !u.has("channelIds")) return st.list("channels");
        JsonArray out = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("channelIds")) {
            JsonObject c = st.find("channels", "id", id.getAsString());
            if (c != null) out.add(c);
        }
        return out;
    }

    static Object addCredit(Store st, Request r) {
        JsonObject u = user(st, r.get("userId", ""));
        JsonObject rule = st.object("creditRules").getAsJsonObject(r.get("code", ""));
        if (rule == null) throw new Failure("未知的积分项目");
        int score = rule.get("score").getAsInt();
        u.addProperty("score", (u.has("score") ? u.get("score").getAsInt() : 0) + score);
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", u.get("userId").getAsString());
        entry.addProperty("code", r.get("code"));
        entry.addProperty("score", score);
        st.list("credits").add(entry);
        return new ReplacementServer.Answer(rule.get("name").getAsString() + " +" + score + "积分", null);
    }

    /** A page of the app's server: its title and text from the store's pages, else the path. */
    static Raw page(Store st, Request r) {
        JsonObject p = st.object("pages").getAsJsonObject(r.path);
        String title = p != null ? p.get("title").getAsString() : r.path;
        String body = p != null && p.has("text") ? "<p>" + p.get("text").getAsString() + "</p>" : "";
        return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
