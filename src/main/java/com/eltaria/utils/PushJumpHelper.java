package com.eltaria.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bean.NewsBo;

/**
 * 点击推送通知后的跳转：datas 为新闻的 JSON 时打开该新闻，否则打开应用
 */
public class PushJumpHelper {

    public static void handleJump(Context context, String datas) {
        NewsBo news = TextUtils.isEmpty(datas) ? null : GsonUtil.fromJsonClass(datas, NewsBo.class);
        if (news != null && !TextUtils.isEmpty(news.getId())) {
            UseUtil.openNewsDefault(context, news);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
