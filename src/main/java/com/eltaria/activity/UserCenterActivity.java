/*
 * Builds the user-center screen: a header showing the login state, fixed menu rows that open other
 * screens, and extra link rows defined by a JSON config cached in shared preferences. onCreate
 * binds the views, adds the configured rows, wires up clicks and subscribes to display-config
 * events that toggle the subscription row. Each onResume refreshes the header and may prompt for
 * real-name verification. Clicks that need a login open the login screen with request code 1, and
 * onActivityResult turns what comes back into the result codes this screen returns (RESULT_OK, 98,
 * 99).
 */
package com.eltaria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.google.gson.reflect.TypeToken;

import com.eltaria.events.DisplayConfigChangeEvent;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.GsonUtil;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.RealNameAuthHelper;
import com.eltaria.utils.SharedPreferencesHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bean.UserBo;
import com.bean.VersionInfoBo;

import org.greenrobot.eventbus.Subscribe;

/**
 * 用户中心
 *
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    ImageButton backButton;
    ImageButton qrcodeButton;
    ImageView headImage;
    TextView nameText;
    LinearLayout readrecordLayout;//阅读记录
    LinearLayout favoritesLayout;//我的收藏
    LinearLayout bbsLayout;//我的社区
    LinearLayout scoreLayout;//我的积分
    RelativeLayout shopLayout;//我的站币商城
    RelativeLayout myCommentLayout;//我的评论
    RelativeLayout downloadLayout;//离线下载
    RelativeLayout rssLayout;//订阅账号
    RelativeLayout settingLayout;//设置
    LinearLayout foodLayout;
    LinearLayout movieLayout;
    LinearLayout carLayout;
    LinearLayout phoneBillLayout;
    LinearLayout itemList;

    /**
     * loadExtras replaces this with the config's list, which may be null, so readers check for
     * null as well as for emptiness.
     */
    private List<Map<String, String>> extraItems = new ArrayList<>();
    private String homeUrl = "http://203.0.113.10:8081/home_mobile.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        // Injection must come before the calls below, because they all use the bound fields.
        ButterKnife.inject(this);
        loadExtras();
        bindClickListeners();
        // Registering lets display-config posts reach onEventMainThread; the next line also sets
        // the visibility once for the current value.
        EventBusManager.register(this);
        updateRssVisibility();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        readrecordLayout.setOnClickListener(this);
        favoritesLayout.setOnClickListener(this);
        bbsLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        myCommentLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        rssLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        foodLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        phoneBillLayout.setOnClickListener(this);
    }

    private void loadExtras() {
        SharedPreferences pf = getSharedPreferences("appExtra", MODE_PRIVATE);
        // An empty string means no config is saved, so extraItems stays the empty list and no
        // extra rows are added.
        String text = pf.getString("appExtra", "");
        if (!TextUtils.isEmpty(text)) {
            VersionInfoBo cbo = GsonUtil.fromJson(text, TypeToken.get(VersionInfoBo.class));
            extraItems = cbo.app_usercenter_extra;
        }
        if (extraItems != null && extraItems.size() > 0) {
            renderExtras();
        }
        // Hidden whether or not any config exists.
        downloadLayout.setVisibility(View.GONE);
    }

    private void renderExtras() {
        for (Map<String, String> map : extraItems) {
            // Only entries whose "open" value is exactly "1" become rows; a missing or different
            // value skips the entry.
            if ("1".equals(map.get("open"))) addExtraItem(map);
        }
    }

    private void addExtraItem(Map<String, String> map) {
        String imgUrl = map.get("imageurl");
        String name = map.get("name");
        // A missing or empty canShare becomes "0" before it is passed on to the web screen.
        final String canShare = TextUtils.isEmpty(map.get("canShare")) ? "0" : map.get("canShare");
        final String url = map.get("url");
        View view = View.inflate(this, R.layout.view_usercentenerextra_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.ic_icon);
        TextView text = (TextView) view.findViewById(R.id.tv_text);
        if (!TextUtils.isEmpty(imgUrl)) imageLoader.displayImage(imgUrl, img);
        if (!TextUtils.isEmpty(name)) text.setText(name);
        // Each row is full width and 50 dp tall, converted to pixels for the current density, and
        // rows are added in config order.
        itemList.addView(view, LayoutParams.MATCH_PARENT, UseUtil.dpToPx(this, 50.0F));
        // A row without a url is still shown but does not respond to clicks.
        if (!TextUtils.isEmpty(url))
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SZBWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("canShare", canShare);
                    startActivity(intent);
                }
            });
    }

    /**
     * 刷新用户资料
     */
    final void refreshUserInfo() {
        boolean isLogined = UserManager.isLogin();
        if (isLogined) { //已登录
            UserBo userBo = UserManager.getUser(this);
            String name = userBo.getUserName();
            String phone = userBo.getUserPhone();
            String photo = userBo.getUserPhoto();
            // The name takes priority over the phone number; when both are empty the text keeps
            // whatever it showed before.
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            } else if (!TextUtils.isEmpty(phone)) {
                nameText.setText(phone);
            }
            // A photo equal to the not_set string counts as absent, and in that case the current
            // image is left as it is.
            if (!TextUtils.isEmpty(photo) && !photo.equals(getString(R.string.not_set))) {// 头像地址不为空时，请求网络图片资源
                imageLoader.displayImage(photo, headImage);
            }
        } else {
            nameText.setText(getResources().getString(R.string.text_main_nologin));
            headImage.setImageResource(R.mipmap.ic_default_header_pic);
        }
    }

    /**
     * 检查实名认证
     */
    private void checkRealName() {
        UserBo userBo = UserManager.getUser(this);
        // Prompts only when a user is stored, has no idVerify value and has an identifyType other
        // than 0. Because onResume calls this, the dialog can come back on every resume until
        // these values change.
        if (userBo != null && userBo.getIdVerify() == null && userBo.getIdentifyType() != 0) { //未实名认证
            startRealNameAuth(this, userBo);
        }
    }

    /**
     * 去实名认证
     *
     * @param activity
     * @param userBo
     */
    private void startRealNameAuth(UserCenterActivity activity, UserBo userBo) {
        RealNameAuthHelper.showAuthDialog(this, userBo, new RealNameAuthHelper.OnButtonClickListener() {
            @Override public void onCancel(DialogInterface dialog, UserBo userBo) {
                dialog.dismiss();
            }

            @Override public void onConfirm(DialogInterface dialog, UserBo userBo) {
                // Confirming refreshes the header only for identifyType 1; any other value leaves
                // the header unchanged.
                if (userBo.getIdentifyType() == 1) { //审核通过
                    refreshUserInfo();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The caller sees RESULT_OK after back and 98 after the shop row. Rows with no case here,
        // such as food, movie, car, phone bill and download, fall to default and do nothing.
        switch (view.getId()) {
            case R.id.ib_back://返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.layout_shop://我的站币商城
                setResult(98);
                finish();
                break;
            case R.id.img_head://个人资料
                if (!UserManager.isLogin()) { //登录
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1); //返回重新加载相应数据
                } else {
                    // This activity finishes right after it launches the profile screen, so it
                    // leaves the back stack while that screen is open.
                    startActivityForResult(new Intent(this, UserInfoActivity.class), 1); //返回重新加载相应数据
                    finish();
                }
                break;
            case R.id.ibtn_qrcode://扫一扫
                if (UserManager.isLogin()) {
                    Intent i = new Intent(this, QRCodeScanActivity.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1); //返回重新加载相应数据
                }
                break;
            case R.id.layout_readrecord://阅读记录
                Intent readRecord = new Intent(this, ReadRecordActivity.class);
                startActivity(readRecord);
                break;
            case R.id.layout_favorites://我的收藏
                Intent Favorites = new Intent(this, FavoritesActivity.class);
                startActivity(Favorites);
                break;
            case R.id.layout_bbs://我的社区
                if (!UserManager.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1); //返回重新加载相应数据
                } else {
                    Intent MyComment = new Intent(this, MyCommentActivity.class);
                    startActivity(MyComment);
                }
                break;
            case R.id.layout_score://我的积分
            {
                Intent i = new Intent(this, SZBWebViewActivity.class);
                i.putExtra("title", getString(R.string.stay_tuned));
                if (!UserManager.isLogin()) {
                    // Both branches load the same page; for a logged-in user the id is appended as
                    // the userId query parameter.
                    i.putExtra("url", PropertiesUtil.getServerUrl() + "/style/qidai.html");
                } else {
                    String userId = UserManager.getUserId(this);
                    i.putExtra("url", PropertiesUtil.getServerUrl() + "/style/qidai.html?userId=" + userId);
                }
                startActivity(i);
                break;
            }
            case R.id.layout_mycomment://我的评论
                if (!UserManager.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1); //返回重新加载相应数据
                } else {
                    Intent myComment = new Intent(this, MyCommentActivity.class);
                    startActivity(myComment);
                }
                break;
            case R.id.layout_rss://我的订阅
                if (!UserManager.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1); //返回重新加载相应数据
                } else {
                    Intent myComment = new Intent(this, GBAccountMyRssActivity.class);
                    startActivity(myComment);
                }
                break;
            case R.id.layout_setting://设置
                Intent setting = new Intent(this, SettingActivity.class);
                startActivity(setting);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Read first so that the 99 check below reflects the login state after the child screen
        // has returned.
        String userId = UserManager.getUserId(this);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
        // This check runs after the request-1 branch, so with no user id, 99 replaces RESULT_OK.
        // For example, if login returns RESULT_OK but no id is stored, the caller gets 99.
        if (TextUtils.isEmpty(userId)) {
            setResult(99);
        }

        // Any result of request 17794 other than 627 re-reads the stored user and refreshes the
        // header once identifyType is 1.
        if (requestCode == 17794 && resultCode != 627) { //审核状态
            UserBo userBo = UserManager.getUser(context);
            if (userBo != null && userBo.getIdentifyType() == 1) { //审核通过
                refreshUserInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        // The header refresh and verification check run before the superclass resume, so every
        // return to this screen shows the current login state.
        refreshUserInfo();
        checkRealName();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The click runs the back case in onClick, which sets RESULT_OK and finishes before the
        // default back handling runs.
        backButton.performClick();
        super.onBackPressed();
    }

    /**
     * Runs for each DisplayConfigChangeEvent posted while this activity is registered.
     */
    @Subscribe public void onEventMainThread(DisplayConfigChangeEvent e) {
        updateRssVisibility();
    }

    private void updateRssVisibility() {
        boolean isDisableGBH = SharedPreferencesHelper.isGbhEntryDisabled(context);
        // When the stored flag is set, the subscription row is removed from the layout (GONE);
        // otherwise it is shown.
        rssLayout.setVisibility(isDisableGBH ? View.GONE : View.VISIBLE);
    }
}
