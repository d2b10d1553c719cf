/* Part of the replacement server: accounts (login, profile, real name, bindings, push token), feedback,
 * the avatar upload and the shop's member sync. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.ReplacementServer.Failure;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.util.Locale;

import static server.Routes.obj;
import static server.Routes.publicUser;
import static server.Routes.text;
import static server.Routes.user;

final class UserRoutes {
    private UserRoutes() {
    }

    /** The user field a login or binding platform is kept in. */
    static String platformField(String platform) {
        String p = platform.toLowerCase(Locale.ROOT);
        return p.contains("qq") ? "qqId" : p.contains("wx") || p.contains("wechat") ? "wxOpenid"
                : p.contains("weibo") || p.contains("sina") ? "weiboId" : p.equals("phone") ? "userPhone" : null;
    }

    static void register(ReplacementServer s) {
        Store st = s.store;
        s.route("remote-user-api/login.do", r -> {
            if (r.get("phone", "").isEmpty() || r.get("password", "").isEmpty()) throw new Failure("请输入手机号和密码");
            JsonObject u = st.find("users", "userPhone", r.get("phone"));
            if (u == null) throw new Failure("该手机号未注册");
            if (!text(u, "password").equalsIgnoreCase(r.get("password"))) throw new Failure("密码错误");
            return publicUser(u);
        });
        s.route("remote-user-api/resetPassword.do", r -> {
            JsonObject u = st.find("users", "userPhone", r.get("phone", ""));
            if (u == null) throw new Failure("该手机号未注册");
            if (r.get("password", "").isEmpty()) throw new Failure("请输入新密码");
            u.addProperty("password", r.get("password"));
            return new ReplacementServer.Answer("密码设置成功", null);
        });
        s.route("remote-user-api/updateUser.do", r -> {
            JsonObject u = user(st, r.get("userId", ""));
            if (r.get("realName", "").isEmpty() || r.get("idNumber", "").isEmpty()) throw new Failure("请填写姓名和身份证号");
            u.add("idVerify", obj("realName", r.get("realName"), "idNumber", r.get("idNumber"), "status", 1));
            return new ReplacementServer.Answer("实名信息已提交，请等待审核", null);
        });
        ReplacementServer.Handler bind = r -> {
            JsonObject u = user(st, r.get("userId", ""));
            String field = platformField(r.get("logPlatform", ""));
            if (field == null) throw new Failure("不支持的绑定方式");
            JsonObject other = st.find("users", field, r.get("logMark", ""));
            if (other != null && other != u) throw new Failure("该账号已绑定其他用户");
            u.addProperty(field, r.get("logMark", ""));
            return true;
        };
        s.route("remote-user-api/todoPostUserPlatform.do", bind);
        s.route("rmctodo-api/todoPostUserPlatform.do", bind);
        s.route("rmctodo-api/todoLogin.do", r -> {
            String field = platformField(r.get("logType", ""));
            if (field == null || r.get("userMark", "").isEmpty()) throw new Failure("登录信息不完整");
            JsonObject u = st.find("users", field, r.get("userMark"));
            if (u == null) {
                u = obj("userid", String.valueOf(st.nextId("users", "userid")), "userName",
                        r.get("userDefaultName", r.get("userMark")), "userPhoto", r.get("userDefaultIcon", ""),
                        "sex", "0", "birthDay", "未设置", "identifyType", 1);
                u.addProperty(field, r.get("userMark"));
                st.list("users").add(u);
            }
            return publicUser(u);
        });
        s.route("rmctodo-api/todoPostUserInfo.do", r -> {
            JsonObject u = user(st, r.get("userId", ""));
            for (String f : new String[]{"userName", "userPhoto", "sex", "birthDay", "region", "education", "profession", "dialect"}) {
                if (r.get(f) != null) u.addProperty(f, r.get(f));
            }
            return true;
        });
        s.route("rmctodo-api/todoPostMyCatalogs.do", r -> {
            JsonObject u = user(st, r.get("userId", ""));
            if (r.get("catalogs") != null) u.add("channelIds", list(r.get("catalogs")));
            if (r.get("regions") != null) u.add("regionIds", list(r.get("regions")));
            return true;
        });
        s.route("rmctodo-api/todoSubmitClientPushToken.do", r -> pushToken(st, r, true));
        s.route("rmctodo-api/todoUserLogout.do", r -> pushToken(st, r, false));
        s.route("rmctodo-api/todoAddFeedback.do", r -> {
            if (r.get("comment", "").trim().isEmpty()) throw new Failure("反馈内容不能为空");
            st.list("feedbacks").add(obj("userid", r.get("userid", "0"), "comment", r.get("comment"), "ip", r.get("ip"),
                    "devicType", r.get("devicType"), "devicId", r.get("devicId"), "time", System.currentTimeMillis()));
            return true;
        });
        s.route("uptodo-api/doIconUpload.do", r -> {
            byte[] b = r.files.get("upfile");
            if (b == null || b.length == 0) throw new Failure("请选择要上传的图片");
            String path = "uploads/icon/" + System.currentTimeMillis() + "-" + s.files.size() + ".jpg";
            s.files.put(path, b);
            return "{server}/" + path;
        });
        s.route("shop-api/addMember.do", r -> {
            user(st, r.get("userId", ""));
            st.list("shopMembers").remove(st.find("shopMembers", "userId", r.get("userId")));
            st.list("shopMembers").add(obj("userId", r.get("userId"), "mobile", r.get("mobile"), "userName", r.get("userName"),
                    "userFace", r.get("userFace")));
            return true;
        });
    }

    static JsonArray list(String commaList) {
        JsonArray a = new JsonArray();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) a.add(id.trim());
        }
        return a;
    }

    /** Binds the device's push token to the user, or unbinds it at logout. */
    static Object pushToken(Store st, Request r, boolean bind) {
        JsonObject u = user(st, r.get("userId", ""));
        if (!u.has("pushTokens")) u.add("pushTokens", new JsonArray());
        JsonArray tokens = u.getAsJsonArray("pushTokens");
        tokens.remove(new com.google.gson.JsonPrimitive(r.get("deviceToken", "")));
        if (bind && !r.get("deviceToken", "").isEmpty()) tokens.add(r.get("deviceToken"));
        return true;
    }
}
