/* Part of the replacement server: the FDA material API (food/index.php?r=collect/api/*, answering
 * {code, message, data}); its uploads go to the ObjectStore. */
package server;

import com.google.gson.JsonObject;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Request;
import server.ReplacementServer.Store;

import java.util.UUID;

import static server.Routes.number;
import static server.Routes.obj;
import static server.Routes.text;

final class FdaRoutes {
    private FdaRoutes() {
    }

    /** The record fields as the app's form names them, and the names its FDARemoteMeterialBo reads them by. */
    static final String[][] FIELDS = {{"name", "className"}, {"content", "classContent"}, {"studyDate", "learnTime"},
            {"studyTime", "classHour"}, {"video", "videoUrl"}, {"localImg", "sceneImages"}, {"signImg", "signInImages"},
            {"formImg", "formImages"}};

    static void register(ReplacementServer s) {
        Store st = s.store;
        ReplacementServer.Handler fda = r -> {
            String op = r.path.startsWith("collect/api/") ? r.path.substring(12) : r.get("r", "").replace("collect/api/", "");
            return new Raw("application/json; charset=utf-8", fda(st, op, r, s.ossEndpoint()).toString());
        };
        s.route("food/index.php", fda);
        for (String op : new String[]{"getyun", "view", "create", "update"}) s.route("collect/api/" + op, fda);
    }

    static JsonObject answer(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    /** getyun's data is the credential's JSON as a string: the app reads it back from data.toString(). */
    static JsonObject fda(Store st, String op, Request r, String ossEndpoint) {
        switch (op) {
            case "getyun": {
                // The key id, secret and token are random values, not issued by Alibaba Cloud STS,
                // so the public OSS service would reject them; the credential points at this
                // server's ossEndpoint instead.
                String id = "STS" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                st.object("ossKeys").addProperty(id, System.currentTimeMillis());
                return answer(200, "", obj("credential", obj("accessKeyId", id,
                        "accessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                        "securityToken", UUID.randomUUID().toString().replace("-", ""), "endpoint", ossEndpoint,
                        "bucket", "fda-materials", "expiration", System.currentTimeMillis() / 1000 + 3600)).toString());
            }
            case "create": {
                for (String f : new String[]{"name", "studyDate", "studyTime", "content"}) {
                    if (r.get(f, "").trim().isEmpty()) return answer(400, "缺少参数：" + f, null);
                }
                JsonObject rec = obj("recordId", String.valueOf(st.nextId("fdaRecords", "recordId")), "merchantId", r.get(""),
                        "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "status", 0);
                rec.add("fields", fields(r));
                st.list("fdaRecords").add(rec);
                return answer(200, "提交成功", obj("recordId", text(rec, "recordId")));
            }
            case "view":
            case "update": {
                JsonObject rec = record(st, r);
                if (rec == null) return answer(404, "记录不存在", null);
                if (op.equals("update")) {
                    if (!r.fields.containsValue(text(rec, "merchantId"))) return answer(403, "无权修改该记录", null);
                    JsonObject fields = rec.getAsJsonObject("fields");
                    fields(r).entrySet().forEach(e -> fields.add(e.getKey(), e.getValue()));
                    return answer(200, "修改成功", obj("recordId", text(rec, "recordId")));
                }
                JsonObject bo = obj("recordId", text(rec, "recordId"), "status", number(rec, "status"), "createTime", text(rec, "createTime"),
                        "remark", text(rec, "remark"));
                JsonObject fields = rec.getAsJsonObject("fields");
                for (String[] f : FIELDS) {
                    if (fields.has(f[0])) bo.add(f[1], fields.get(f[0]));
                }
                return answer(200, "", bo);
            }
            default:
                return answer(404, "未知接口：" + op, null);
        }
    }

    /** The fields as they arrived, without the signature. */
    static JsonObject fields(Request r) {
        JsonObject o = new JsonObject();
        r.fields.forEach((k, v) -> {
            if (!k.equals("sign") && !k.equals("r")) o.addProperty(k, v);
        });
        return o;
    }

    /** The record a request names: by a field holding its id, else the latest of the merchant a field names. */
    static JsonObject record(Store st, Request r) {
        for (String v : r.fields.values()) {
            JsonObject rec = st.find("fdaRecords", "recordId", v);
            if (rec != null) return rec;
        }
        JsonObject latest = null;
        for (String v : r.fields.values()) {
            for (com.google.gson.JsonElement e : st.filter("fdaRecords", "merchantId", v)) latest = e.getAsJsonObject();
        }
        return latest;
    }
}
