/* Part of the replacement server: the endpoints of the app's jobs, answered from the store. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.ReplacementServer.Answer;
import server.ReplacementServer.Failure;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        s.route("remote-api/getCredit.do", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("credit", String.valueOf(number(user(st, r.get("userId", "")), "score")));
            return o;
        });
        s.route("remote-api/loadConstantMap.do", r -> {
            JsonArray out = new JsonArray();
            JsonElement names = st.object("constants").get(r.get("consType", ""));
            if (names != null) names.getAsJsonArray().forEach(n -> out.add(obj("name", n.getAsString())));
            return out;
        });
        s.route("remote-api/duibaUrl.do", r -> {
            JsonObject u = st.find("users", "userPhone", r.headers.getOrDefault("phone", ""));
            if (u == null) u = st.find("users", "userid", r.get("userId", ""));
            if (u == null) return html("积分商城", "<p>请先登录后查看积分。</p>");
            StringBuilder b = new StringBuilder("<p id=\"score\">我的积分：" + number(u, "score") + "</p><ul>");
            for (JsonElement e : st.filter("credits", "userId", u.get("userid").getAsString())) {
                JsonObject c = e.getAsJsonObject();
                JsonObject rule = st.object("creditRules").getAsJsonObject(c.get("code").getAsString());
                b.append("<li>").append(rule.get("name").getAsString()).append(" +").append(c.get("score")).append("</li>");
            }
            return html("积分商城", b.append("</ul>").toString());
        });
        // files: uploads, generated pictures and the update package
        s.prefix("uploads/", r -> file(s, r.path));
        s.prefix("images/", r -> s.files.containsKey(r.path) ? file(s, r.path) : new Raw("image/png", picture(r.path)));
        s.prefix("download/", r -> new Raw("application/vnd.android.package-archive", apk(st.object("version"))));
        NewsRoutes.register(s);
        UserRoutes.register(s);
        LiveRoutes.register(s);
        FdaRoutes.register(s);
    }

    // ---- shared helpers ----

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
            else if (v != null) o.addProperty((String) pairs[i], v.toString());
        }
        return o;
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long number(JsonObject o, String field) {
        try {
            return Long.parseLong(text(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String field) {
        String t = text(o, field);
        return t.equals("true") || t.equals("1");
    }

    /** The items of a collection that pass the test, in the given order. */
    static JsonArray select(Store st, String name, Predicate<JsonObject> test, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list(name)) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        if (order != null) out.sort(order);
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        return a;
    }

    static Comparator<JsonObject> newest(String field) {
        return Comparator.comparingLong((JsonObject o) -> number(o, field)).reversed();
    }

    /** The page of a list that the request asks for by its page and size fields. */
    static JsonArray paged(Request r, JsonArray all) {
        return ReplacementServer.page(all, r.getInt("page", r.getInt("rows", 1)), r.getInt("size", 20));
    }

    static JsonObject user(Store st, String userId) {
        JsonObject u = st.find("users", "userid", userId);
        if (u == null) throw new Failure("用户不存在");
        return u;
    }

    /** A user as the app may see it: without the stored password and server-side lists. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        for (String f : new String[]{"password", "channelIds", "regionIds", "gbhFollows", "score", "pushTokens"}) copy.remove(f);
        return copy;
    }

    static JsonArray userChannels(Store st, String userId) {
        JsonObject u = st.find("users", "userid", userId);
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
        u.addProperty("score", number(u, "score") + score);
        st.list("credits").add(obj("userId", u.get("userid").getAsString(), "code", r.get("code"), "score", score,
                "time", System.currentTimeMillis()));
        return new Answer(rule.get("name").getAsString() + " +" + score + "积分", null);
    }

    /** A handler whose JSON answer goes out as it is, without the envelope (APIs of other services). */
    static ReplacementServer.Handler plain(ReplacementServer.Handler h) {
        return r -> new Raw("application/json; charset=utf-8", String.valueOf(h.handle(r)));
    }

    static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1 id=\"title\">" + title
                + "</h1>" + body + "</body></html>");
    }

    /** A page of the app's server: its title and text (or markup) from the store's pages, else the path. */
    static Raw page(ReplacementServer s, Request r) {
        JsonObject p = s.store.object("pages").getAsJsonObject(r.path);
        if (p == null) return html(r.path, "");
        String body = p.has("html") ? p.get("html").getAsString() : "<p>" + text(p, "text") + "</p>";
        return html(p.get("title").getAsString(), body.replace("{userId}", r.get("userId", "")));
    }

    static Raw file(ReplacementServer s, String path) {
        byte[] b = s.files.get(path);
        if (b == null) return new Raw("text/plain; charset=utf-8", "not found").header("status", "404");
        return new Raw(path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", b);
    }

    /** A small picture for a path, coloured by the path's hash. */
    static byte[] picture(String path) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff | 0x404040;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: a zip (as an APK is) naming the version it stands for. */
    static byte[] apk(JsonObject version) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The package holds only this JAR-style manifest, whose Version-Code line comes from
            // app_android_version. A real Android APK must also carry a compiled
            // AndroidManifest.xml at its root, where Android reads the version code, so an Android
            // installer would not accept this package as an app.
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Code: " + text(version, "app_android_version") + "\n"
                    + "Description: " + text(version, "app_des") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
