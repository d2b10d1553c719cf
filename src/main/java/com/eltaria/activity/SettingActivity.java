/*
 * Runs the settings screen: push toggle, cache size and clearing, a four-level text size picker,
 * update check, web pages, login or profile, and extra entries read from app configuration. The
 * stored text size level drives both the label and a full-screen popup whose seek bar and radio
 * group stay in step with each other. Every text size change ends in the radio group listener,
 * which saves the level to SpHelper. The push preference is saved only after the push agent
 * reports that enabling or disabling succeeded.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.eltaria.utils.CacheCleanUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.utils.updata.UpdateHelper;
import com.gmedia.dayooapp.R;
import com.network.NetworkManager;
import com.velneria.baseblock.dialog.LoadingDialog;
import com.velneria.baseblock.util.LoadingDialogUtil;
import com.velneria.network.BaseSimpleObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private RelativeLayout userInfoItem;          //用户信息
    private RelativeLayout pushItem;          //消息通知
    private Switch pushSwitch;
    private RelativeLayout cleanItem;         //清空缓存
    private TextView cacheSizeText;               //缓存大小
    private RelativeLayout textSizeItem;          //文字大小
    private TextView textSizeText;                //文字大小显示
    private RelativeLayout updateItem;              //检查更新
    private TextView versionText;             //当前版本
    private RelativeLayout opinionItem;             //客户意见
    private RelativeLayout aboutItem;            //关于
    private LinearLayout gzckLayout;               //附加下载
    private LinearLayout gzrbLayout;              //附加下载
    private LinearLayout enanshaLayout;           //附加下载
    private View protocolItem; //协议
    private View userProtocolItem;           //用户协议
    private LinearLayout extraContainer;          //从设置项中添加的加载子项容器
    /**
     * Text size level from 1 to 4, read from SpHelper; values outside that range would index past
     * the progress table and radio children in initTextSizePopup.
     */
    private int textSizeLevel;                  //字体大小级别
    private PushAgent pushAgent;                  //推送对象
    private PopupWindow textSizePopup;          //字体大小调节 popwindow
    private SeekBar textSizeSeekBar;             //字体调节寻视器
    private RadioGroup textSizeGroup;             //字体大小调节
    /**
     * Configured extra items, each a map read by the keys "open", "name", "canShare" and "url".
     */
    private List<Map<String, String>> extraSettings;                   //配置中的扩展设置项

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        super.initData();
        userInfoItem = findViewById(R.id.userinfo_item);
        pushItem = findViewById(R.id.push_item);
        pushSwitch = findViewById(R.id.switch_btn);
        cleanItem = findViewById(R.id.clean_item);
        cacheSizeText = findViewById(R.id.text_cachesize);
        textSizeItem = findViewById(R.id.textsize_item);
        textSizeText = findViewById(R.id.text_textsize);
        updateItem = findViewById(R.id.update_item);
        versionText = findViewById(R.id.text_version);
        opinionItem = findViewById(R.id.opinion_item);
        aboutItem = findViewById(R.id.about_item);
        gzckLayout = findViewById(R.id.layout_gzck);
        gzrbLayout = findViewById(R.id.layout_gzrb);
        enanshaLayout = findViewById(R.id.layout_enansha);
        protocolItem = findViewById(R.id.rl_protocol);
        userProtocolItem = findViewById(R.id.rl_user_protocol);
        extraContainer = findViewById(R.id.extra_container);

    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        // The level must be read before initTextSizePopup, which uses textSizeLevel - 1 as an
        // index.
        textSizeLevel = SpHelper.INSTANCE.getTextSize();
        updateTextSizeLabel(textSizeLevel);
        initExtraSettings();
        initTextSizePopup();
        pushAgent = PushAgent.getInstance(this);
        String version = UseUtil.getAppVersionName(this);
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }
        String cacheSize = CacheCleanUtils.getCacheSize(this);
        cacheSizeText.setText(cacheSize);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // call the push agent again.
        boolean pushFlag = SpHelper.INSTANCE.isPushEnable();
        pushSwitch.setChecked(pushFlag);
        pushItem.setOnClickListener(this);
        cleanItem.setOnClickListener(this);
        textSizeItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        gzckLayout.setOnClickListener(this);
        gzrbLayout.setOnClickListener(this);
        enanshaLayout.setOnClickListener(this);
        pushSwitch.setOnCheckedChangeListener(this);
        userInfoItem.setOnClickListener(this);
        opinionItem.setOnClickListener(this);
        protocolItem.setOnClickListener(this);
        userProtocolItem.setOnClickListener(this);
    }

    /**
     * 添加配置文件中其它设置项
     */
    private void initExtraSettings() {
        // Extra items are added only when the configured list is non-null and non-empty.
        extraSettings = SpHelper.INSTANCE.getAppExtra().app_setting_extra;
        if(extraSettings != null && extraSettings.size() > 0) {
            addExtraItems();
        }
    }

    /**
     * 添加多项扩展内容
     */
    private void addExtraItems() {
        for (Map<String, String> extraSetting : extraSettings) {
            // Only entries whose "open" value is exactly the string "1" become items; a missing
            // key or any other value skips the entry.
            if ("1".equals(extraSetting.get("open"))) {
                addExtraItem(extraSetting);
            }
        }
    }

    private void addExtraItem(Map<String, String> extraSetting) {
        String title = extraSetting.get("name");             //设置项名称
        // A missing or empty "canShare" is passed on as "0".
        String share = !TextUtils.isEmpty(extraSetting.get("canShare")) ?
                extraSetting.get("canShare") : "0";
        String url = extraSetting.get("url");                //链接地址

        View extraItem = View.inflate(this, R.layout.view_settingextra_item, null);    //设置项内容View
        TextView textTitle = extraItem.findViewById(R.id.tv_text);    //标题
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        // Each item fills the width (-1 is MATCH_PARENT) and is 40dp tall, converted to pixels by
        // UseUtil.
        extraContainer.addView(extraItem, -1, UseUtil.dpToPx(this, 40.0F));

        // Items without a url stay visible but do nothing when tapped.
        if (!TextUtils.isEmpty(url)) {
            extraItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SZBWebViewActivity.start(SettingActivity.this.context, url, share, null);
                }
            });
        }
    }

    private void initTextSizePopup() {
        View contentView = View.inflate(this, R.layout.change_text_size_pop, null);
        textSizeGroup = contentView.findViewById(R.id.rg_group);
        contentView.findViewById(R.id.top_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textSizePopup.dismiss();
                    }
                });
        // The popup covers the whole window on a transparent background; a tap on top_view, or
        // outside it, dismisses it, and being focusable lets it take the back key.
        textSizePopup = new PopupWindow(this);
        textSizePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textSizePopup.setContentView(contentView);
        textSizePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        textSizePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        ColorDrawable drawable = new ColorDrawable(0);
        textSizePopup.setBackgroundDrawable(drawable);
        textSizePopup.setOutsideTouchable(true);
        textSizePopup.setFocusable(true);
        textSizePopup.update();
        textSizeSeekBar = contentView.findViewById(R.id.sb_changesize);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        textSizeGroup.setOnCheckedChangeListener(this);
        // Progress table for levels 1 to 4: level 2 sets progress 33 and checks radio child 1. The
        // radio children must be in the same order as the levels.
        textSizeSeekBar.setProgress(new int[]{0, 33, 65, 100}[textSizeLevel - 1]);
        RadioButton button = (RadioButton) textSizeGroup.getChildAt(textSizeLevel - 1);
        // The group listener is already attached, so this initial check fires onCheckedChanged,
        // which writes the same level back to SpHelper and refreshes the label.
        button.setChecked(true);
    }

    /**
     * 更新textsize级别显示
     */
    private void updateTextSizeLabel(int textSizeLevel) {
        // Levels outside 1 to 4 leave the label text unchanged.
        switch (textSizeLevel) {
            case 1:
                textSizeText.setText(R.string.text_size_small);
                break;
            case 2:
                textSizeText.setText(R.string.text_size_middle);
                break;
            case 3:
                textSizeText.setText(R.string.text_size_standard);
                break;
            case 4:
                textSizeText.setText(R.string.text_size_big);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clean_item:       //清空缓存
                clearCache();
                break;

            case R.id.textsize_item:        //显示字体调节选项
                // Guards against showing the popup twice when the row is tapped while it is
                // already open.
                if (!textSizePopup.isShowing()) {
                    textSizePopup.showAtLocation(v.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;

            case R.id.update_item:      //检查更新
                checkUpdate();
                break;

            case R.id.push_item:            //切换推送配置
                // Delegates to the switch, so the row toggles it and its listener runs exactly as
                // for a direct tap.
                pushSwitch.performClick();
                break;

            case R.id.layout_gzck:      //去更多应用下载
                openUrl("http://app.qq.com/#id=detail&appid=YOUR_APP_ID_1");
                break;

            case R.id.layout_gzrb:      //去更多应用下载
                openUrl("http://app.qq.com/#id=detail&appid=YOUR_APP_ID_2");
                break;

            case R.id.layout_enansha:       //去更多应用下载
                openUrl("http://app.qq.com/#id=detail&appid=YOUR_APP_ID_3");
                break;

            case R.id.about_item:       //关于我们
                SZBWebViewActivity.start(context, PropertiesUtil.getHostUrl() + "/style/about.html");
                break;

            case R.id.rl_protocol:
                SZBWebViewActivity.start(context, NetworkManager.getPrivacyUrl());
                break;

            case R.id.userinfo_item:        //用户信息
                if (UserManager.isLogin()) {
                    UserInfoActivity.start(context);
                } else {
                    LoginActivity.start(context);
                }
                break;

            case R.id.rl_user_protocol:
                SZBWebViewActivity.start(context, NetworkManager.getUserProtocolUrl());
                break;

            case R.id.opinion_item:     //客户意见
                OpinionActivity.start(context);
                break;
        }
    }

    /**
     * 打开应用下载链接
     */
    private void openUrl(String s) {
        Intent intentV = new Intent();
        intentV.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(s);
        intentV.setData(content_url);
        startActivity(intentV);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        UpdateHelper.INSTANCE.checkUpdate(this, true, true);
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        // Clears the cache off the main thread, holds the result for 800ms so the loading dialog
        // stays up briefly, then shows the new cache size on the main thread.
        Observable
                .just(1)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        CacheCleanUtils.clearAppCache(context);
                    }
                })
                .subscribeOn(Schedulers.io())
                .delay(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose
                        .autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new BaseSimpleObserver<Integer>(new WeakReference<Context>(context),
                        true,
                        getString(R.string.are_cleaning_please_wait_moment)) {
                    // Created on the first showLoading and kept so hideLoading can dismiss the
                    // same dialog.
                    private LoadingDialog loadingDialog;

                    @Override
                    protected void onSuccess(Integer integer) {
                        cacheSizeText.setText(CacheCleanUtils.getCacheSize(context));
                    }

                    @Override
                    protected boolean isSuccess(Integer integer) {
                        // Any emission counts as success, so the size is refreshed whenever the
                        // delayed value arrives.
                        return true;
                    }

                    @Override
                    public void hideLoading(WeakReference reference) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void showLoading(WeakReference reference, CharSequence message) {
                        // The dialog is created from the weakly held context only while that
                        // context still exists; otherwise nothing is shown.
                        if (reference != null && reference.get() != null) {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialogUtil.createLoadingDialog((Context) reference.get(), message, null);
                            }
                            loadingDialog.show();
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch follows the tap at once, but SpHelper changes only in onSuccess, so after a
        // failure the stored flag keeps its old value.
        if (isChecked) {
            pushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    SpHelper.INSTANCE.setPushEnable(true);
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        } else {
            pushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    SpHelper.INSTANCE.setPushEnable(false);
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 更新字体大小
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int curProgress = seekBar.getProgress();
        // Release points snap to the nearest stop at 0, 33, 65 or 100. For example, 40 falls in
        // (16.5, 49.5] and goes to middle at 33, and 90 goes to big at 100. Progress is also set
        // here because check() on the already-checked button fires no change, and then nothing
        // else would snap the bar.
        if (curProgress >= 0 && curProgress <= 16.5) {
            textSizeGroup.check(R.id.small);
            seekBar.setProgress(0);
        } else if (curProgress > 16.5 && curProgress <= 49.5) {
            textSizeGroup.check(R.id.middle);
            seekBar.setProgress(33);
        } else if (curProgress > 49.5 && curProgress <= 82.5) {
            textSizeGroup.check(R.id.standard);
            seekBar.setProgress(65);
        } else {
            textSizeGroup.check(R.id.big);
            seekBar.setProgress(100);
        }
    }

    /**
     * 更新字体大小
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id falls back to level 3 (standard) while leaving the seek bar where it is.
        int textSize = 3;
        switch (checkedId) {
            case R.id.small:
                textSizeSeekBar.setProgress(0);
                textSize = 1;
                break;

            case R.id.middle:
                textSizeSeekBar.setProgress(33);
                textSize = 2;
                break;

            case R.id.standard:
                textSizeSeekBar.setProgress(65);
                textSize = 3;
                break;

            case R.id.big:
                textSizeSeekBar.setProgress(100);
                textSize = 4;
                break;
        }
        updateTextSizeLabel(textSize);
        // This is the single place where the text size level is saved, since both the seek bar and
        // the radio buttons end up here.
        SpHelper.INSTANCE.setTextSize(textSize);
    }
}
