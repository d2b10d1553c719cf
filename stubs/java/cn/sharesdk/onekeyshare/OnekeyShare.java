// Stand-in for ShareSDK's OnekeyShare: show() opens a plain chooser of platforms under the share
// title, with the text and link; no platform can share here, so choosing one reports onError "not available".
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    /**
     * show() reads only title, text and url; the other setters just fill the map, whereas the real
     * OnekeyShare uses them.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // Only these two platforms are offered here; names[which] ties a tap to its label.
        final String[] names = {Wechat.NAME, QQ.NAME};
        TextView content = new TextView(context);
        content.setText(params.get("url") == null ? (String) params.get("text") : params.get("text") + "\n" + params.get("url"));
        new AlertDialog.Builder(context)
                .setTitle((String) params.get("title"))
                .setView(content)
                .setItems(new String[]{"微信", "QQ"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onError(ShareSDK.getPlatform(names[which]), Platform.ACTION_SHARE, new Throwable("not available"));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
