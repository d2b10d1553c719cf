/*
 * Parses the push payload as a NewsBo and opens a page for it in a new task, chosen by its type.
 * An empty payload, a null parse result or an item without an id opens the main screen instead.
 */
package com.eltaria.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bean.NewsBo;
import com.eltaria.activity.LiveVideoActivity;
import com.eltaria.activity.MainActivity;
import com.eltaria.activity.NewsContentActivity;
import com.eltaria.activity.PicsContentActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.activity.SpecialContentActivity;

/**
 * 点击推送通知后的跳转：datas 为新闻的 JSON 时按其类型在新任务中打开对应页面，否则打开应用
 */
public class PushJumpHelper {

    public static void handleJump(Context context, String datas) {
        NewsBo news = TextUtils.isEmpty(datas) ? null : GsonUtil.fromJsonClass(datas, NewsBo.class);
        if (news == null || TextUtils.isEmpty(news.getId())) {
            MainActivity.startOnNewTask(context);
            return;
        }
        // Types 0 and 1000 open NewsContentActivity, while 1, 2 and 4 open the picture, special
        // and live activities. Any other type opens NewsContentActivity when isRW is true, and
        // otherwise loads the item's url in SZBWebViewActivity.
        switch (news.getType()) {
            case 1:
                PicsContentActivity.startOnNewTask(context, news);
                break;
            case 2:
                SpecialContentActivity.Companion.startNewTask(context, news);
                break;
            case 4:
                LiveVideoActivity.startOnNewTask(context, news.getId(), news.getKeyword());
                break;
            case 0:
            case 1000:
                NewsContentActivity.startOnNewTask(context, news);
                break;
            default:
                if (news.isRW()) {
                    NewsContentActivity.startOnNewTask(context, news);
                } else {
                    SZBWebViewActivity.startOnNewTask(context, news.getUrl(), news);
                }
                break;
        }
    }
}
