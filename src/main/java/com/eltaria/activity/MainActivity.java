/*
 * Hosts the app's main screen: a drawer with the user's header, fixed local-paper links and a
 * paper list shown from cache and then refreshed from the network, plus four tab pages in a
 * ViewPager kept in step with a radio group. initData looks up the views, and initView then wires
 * everything in a fixed order: status bar and system UI, remote display config, the broadcast
 * receiver, the fragments and adapter, and last the starting tab chosen from the launch intent.
 * Remote display flags, the paper list and the splash ad are cached through SpHelper, and display
 * changes are announced over the event bus. Results from the login, search and menu screens go to
 * the fragment on the matching tab, and the receiver and news player are released in onDestroy.
 */
package com.eltaria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bean.AdvBo;
import com.bean.NewsPaperBo;
import com.bean.UserBo;
import com.bean.VersionInfoBo;
import com.eltaria.EltariaApplication;
import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.events.DisplayConfigChangeEvent;
import com.eltaria.events.LoginStateEvent;
import com.eltaria.fragment.GovPagerFragment;
import com.eltaria.fragment.NewsPagerFragment;
import com.eltaria.fragment.ServiceFragment;
import com.eltaria.fragment.UserCenterFragment;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.NewsPlayerHelper;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.utils.updata.UpdateHelper;
import com.eltaria.view.CircleImageView;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.DefSimpleObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主界面activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    //请求码
    public static final int TO_LOGIN = 1;
    /**
     * Request code for the menu screen; it is an instance field, unlike TO_LOGIN, and
     * onActivityResult only acts on it together with RESULT_OK.
     */
    public final int TO_MENU = 0;
    /**
     * Request code for the search screen; its result always switches to the service tab.
     */
    private static final int REQUEST_CODE_SEARCH = 18;
    //侧边栏
    private DrawerLayout drawerLayout;
    /**
     * Drawer header picture; a tap on it jumps to the user centre tab.
     */
    private CircleImageView headerPic;
    private TextView nameText;//名称
    private LinearLayout layoutPaper;//报纸布局
    /**
     * Fixed drawer entries, each opening a web page whose url comes from string resources.
     */
    private LinearLayout layoutGuangzhou, layoutXinxi, layoutPanyu, layoutDitie, layoutLaoren;
    //viewPager和四个tab页
    public ViewPager mViewPager;
    private RadioGroup tabGroup;
    //保存四个tab页fragment
    private List<Fragment> fragments = new ArrayList<>();//tab内容
    /**
     * Icons are matched to tab buttons by position, so the radio group must not have more children
     * than this array has entries.
     */
    private int[] tabIconIds = new int[] {
            R.drawable.selector_tab_news_btn
            , R.drawable.selector_tab_gov_btn
            , R.drawable.selector_tab_service_btn
            , R.drawable.selector_tab_user_center_btn
    };//tab图标
    /**
     * Tab buttons in radio group child order; index i is also fragment i and pager page i, which
     * is how indexOf maps a checked button to a page.
     */
    private List<RadioButton> tabButtons = new ArrayList<>();
    //新闻fragment
    public NewsPagerFragment newsPagerFragment;
    //服务tab页的位置
    private static final int TAB_SERVICE_INDEX = 2;
    //从外部跳转的入口标签
    private int sectionTag = 0;
    /**
     * Value of sectionTag that asks for the goods page rather than a tab.
     */
    private final static int SECTION_TAG_GOODS = 3;//元宝页面
    private String goodsUrl;//元宝中心url
    /**
     * Replaced wholesale by the cached list and again by a non-empty network list; each
     * replacement is followed by a rebuild of the drawer rows.
     */
    private List<NewsPaperBo> eltariaAppPapers = new ArrayList<>();//报纸列表
    /**
     * 启动MainActivity的静态函数
     *
     * @param context    上下文
     * @param sectionTag 要跳转的tab导航页的标签
     * @param goodsUrl   从元宝商场跳转的h5页面的地址
     */
    public static void start(Context context, int sectionTag, String goodsUrl) {
        // The goods url extra is only added when non-empty, so the receiving side reads null
        // rather than an empty string.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("sectionTag", sectionTag);
        if (!TextUtils.isEmpty(goodsUrl)) {
            intent.putExtra("goodsUrl", goodsUrl);
        }
        context.startActivity(intent);
    }

    /**
     * No sectionTag extra is set, so initView reads -1 and the first tab is shown.
     */
    public static void start(Context context) {
        Intent start = new Intent(context, MainActivity.class);
        context.startActivity(start);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity, such as a service or the
     * application context, start this screen.
     */
    public static void startOnNewTask(Context context, int sectionTag) {
        Intent start = new Intent(context, MainActivity.class);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start.putExtra("sectionTag", sectionTag);
        context.startActivity(start);
    }

    public static void startOnNewTask(Context context) {
        Intent start = new Intent();
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start.setClass(context, MainActivity.class);
        context.startActivity(start);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Only looks up views; nothing is wired here, so initView can rely on every field below being
     * set.
     */
    @Override
    protected void initData() {
        super.initData();
        //初始化侧边栏控件
        drawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
        headerPic = (CircleImageView) findViewById(R.id.circle_header_pic);
        nameText = (TextView) findViewById(R.id.text_name);
        layoutPaper = (LinearLayout) findViewById(R.id.layout_paper);
        layoutGuangzhou = (LinearLayout) findViewById(R.id.layout_guangzhou);
        layoutXinxi = (LinearLayout) findViewById(R.id.layout_xinxi);
        layoutPanyu = (LinearLayout) findViewById(R.id.layout_panyu);
        layoutDitie = (LinearLayout) findViewById(R.id.layout_ditie);
        layoutLaoren = (LinearLayout) findViewById(R.id.layout_laoren);
        //初始化导航栏
        tabGroup = (RadioGroup) findViewById(R.id.rb_tabGroup);
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        // Buttons are collected in child order, fixing the tab index used everywhere else.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabButtons.add((RadioButton) tabGroup.getChildAt(i));
        }
    }

    /**
     * The order matters: the news fragment must exist before setupContent adds it at index 0, and
     * selectInitialTab must run after the adapter is set because it checks fragments.size().
     */
    @Override
    protected void initView() {
        super.initView();
        // Registers onLoginStateChange so a login or logout elsewhere refreshes the drawer header.
        EventBusManager.register(this);
        //设置ViewPager
        setupViewPager();
        //检查版本信息
        loadVersionInfo();
        // Clears the first-install flag on the first launch that reaches this screen.
        if (SpHelper.INSTANCE.isFirstInstall()) {
            SpHelper.INSTANCE.setFirstInstall(false);
        }
        //注册元宝申请或者开通电子报的广播
        IntentFilter filter = new IntentFilter(ACTION_LOAD_ADV);
        filter.addAction(ACTION_CATALOG_CHANGE);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(goodsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(goodsReceiver, filter);
        }
        //初始化新闻fragment
        newsPagerFragment = new NewsPagerFragment();
        //设置主界面内容
        setupContent();
        // Read after the fragments exist; -1 means the intent had no tab, which selectInitialTab
        // turns into the first tab.
        sectionTag = getIntent().getIntExtra("sectionTag", -1);
        goodsUrl = getIntent().getStringExtra("goodsUrl");
        selectInitialTab();
        //检查更新
        checkUpdate();
        //检查安卓版本
        checkAndroidVersion();

        // A logged-in user is credited with an open-app action on each creation of this screen;
        // the server message is toasted on success, and errors and failures are ignored.
        if (UserManager.isLoggedIn()) {
            NetworkManager.INSTANCE.getRemoteApi()
                    .addCredit(UserManager.getUserId(context), UserManager.getUser(context).getUserPhone(), "open_app")
                    .compose(applySchedulers(false))
                    .subscribe(new DefSimpleObserver<BaseResponse<Object>>(context, false) {
                        @Override
                        protected void onSuccess(BaseResponse<Object> baseResponse) {
                            ToastUtil toastUtil = ToastUtil.INSTANCE;
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                        @Override
                        protected void handleError(Throwable error) {}
                        @Override
                        protected void onFailure(BaseResponse<Object> baseResponse) {}
                    });
        }
    }


    /**
     * Fetches remote display settings, stores each flag in SpHelper, applies grey mode to the
     * window, and tells listeners to reread the settings.
     */
    private void loadVersionInfo() {
        NetworkManager.INSTANCE.getRemoteApi()
                .getVersionInfo()
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<VersionInfoBo>(context, false) {
                    @Override
                    protected void onSuccess(VersionInfoBo versionInfoBo) {
                        // A null body returns before anything is stored, so the previous settings
                        // stay in place and no change event is posted.
                        if (null == versionInfoBo) {
                            return;
                        }
                        SpHelper.INSTANCE.setAppExtra(versionInfoBo);
                        // Each flag is true only when the server sends exactly 1; any other value,
                        // including 0, reads as false.
                        SpHelper.INSTANCE.setDisableKwRec(versionInfoBo.getApp_disable_kw_rec() == 1);
                        SpHelper.INSTANCE.setDisableSearch(versionInfoBo.getApp_disable_search() == 1);
                        SpHelper.INSTANCE.setDisableGbhEntry(versionInfoBo.getApp_disable_gbhentry() == 1);
                        SpHelper.INSTANCE.setShowHomeTopImg(versionInfoBo.getStyle_index_set() == 1);
                        SpHelper.INSTANCE.setHomeTopImg(versionInfoBo.getStyle_index_banner());
                        boolean isGrey = versionInfoBo.getStyle_gray_set() == 1;
                        SpHelper.INSTANCE.setGrey(isGrey);
                        // A colour matrix with saturation 0 turns every colour into grey; drawing
                        // the decor view through a hardware layer with that paint greys the whole
                        // window.
                        if (isGrey) {
                            //实现界面变灰
                            Paint paint = new Paint();
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));
                            try {
                                MainActivity.this.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A null paint drops the filter, so turning grey mode off takes
                                // effect without a restart.
                                MainActivity.this.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //通知首页刷新页面
                        EventBusManager.post(new DisplayConfigChangeEvent());
                    }
                });
    }
    /**
     * 设置viewpager相关属性
     */
    private void setupViewPager() {
        //设置viewpager滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Page 0 shows content under a transparent status bar; every other page gets the
            // primary colour.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setStatusBarColor(Color.TRANSPARENT);
                } else {
                    setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs before setupContent sets the adapter, so the pager is still on page 0 and the
        // status bar starts transparent.
        if (mViewPager.getCurrentItem() == 0) {
            setStatusBarColor(Color.TRANSPARENT);
        } else {
            setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        //标识当前activity显示在状态栏上方
        int option = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The new flags are ORed with the existing ones so that flags already set on the decor
        // view are kept.
        getWindow().getDecorView().setSystemUiVisibility(option | getWindow().getDecorView().getSystemUiVisibility());
    }
    /**
     * 设置主界面内容
     */
    private void setupContent() {
        //设置侧边栏点击事件
        layoutGuangzhou.setOnClickListener(this);
        // All drawer entries and the header picture share this activity's onClick, which tells
        // them apart by view id.
        layoutXinxi.setOnClickListener(this);
        layoutPanyu.setOnClickListener(this);
        layoutDitie.setOnClickListener(this);
        layoutLaoren.setOnClickListener(this);
        headerPic.setOnClickListener(this);
        refreshUserHeader();
        //设置四个Fragment
        fragments.add(newsPagerFragment);
        fragments.add(GovPagerFragment.newInstance());
        fragments.add(ServiceFragment.Companion.newInstance());
        fragments.add(UserCenterFragment.Companion.newInstance());
        //设置viewpager适配器
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));//viewPager设置适配器
        mViewPager.addOnPageChangeListener(this);
        // A limit equal to the page count keeps all four fragments alive, so forwarding results to
        // fragments.get(i) reaches a live fragment.
        mViewPager.setOffscreenPageLimit(fragments.size());
        setupTabIcons();//设置tab图标
        loadNewsPapers();//加载报纸列表
        //获取广告数据
        getAdvData();
        //设置tab切换事件
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Checking a button moves the pager without animation; onPageSelected checks the
            // button back, and the round trip stops because the pager is asked for the page it
            // already shows.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkBtn = (RadioButton) group.findViewById(checkedId);
                if (checkBtn != null) {
                    mViewPager.setCurrentItem(tabButtons.indexOf(checkBtn), false);
                }
            }
        });
    }
    /**
     * 从缓存拿报纸列表，并去网络请求
     */
    private void loadNewsPapers() {
        // The cached list is shown at once so the drawer is filled before the network answers.
        eltariaAppPapers = SpHelper.INSTANCE.getPaper();
        refreshNewsPaperEntries();
        //联网请求，获取报纸列表
        fetchNewsPapers();
    }
    /**
     * 获取报纸列表
     */
    private void fetchNewsPapers() {
        NetworkManager.INSTANCE.getRemoteApi()
                .getNewspapers()
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<NewsPaperBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<NewsPaperBo> newsPaperBos) {
                        // Only a non-empty list replaces the cache; an empty or null response
                        // keeps the entries already shown.
                        if (newsPaperBos != null && newsPaperBos.size() > 0) {
                            eltariaAppPapers = newsPaperBos;
                            refreshNewsPaperEntries();
                            //把报纸列表缓存起来
                            SpHelper.INSTANCE.setPaper(newsPaperBos);
                        }
                    }
                });
    }
    /**
     * 刷新报纸选项
     */
    private void refreshNewsPaperEntries() {
        // All rows are removed first, so the second build (cache, then network) replaces rather
        // than appends.
        layoutPaper.removeAllViews();
        for (int i = 0; i < eltariaAppPapers.size(); i++) {
            // Stops adding rows once the activity is finishing or, from API 17 where isDestroyed
            // exists, destroyed, since a late network answer can arrive then.
            if (isFinishing()) {
                break;
            }
            if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                break;
            }
            LinearLayout layout = new LinearLayout(this);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the drawer width and is
            // as tall as its content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.leftMargin = UseUtil.dpToPx(this, 10);
            layout.setLayoutParams(layoutParams);
            CircleImageView imageView = new CircleImageView(this);
            ImageLoaders.ofContext(context)
                    .loadString(eltariaAppPapers.get(i).getIcon().trim())
                    .into(imageView);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(UseUtil.dpToPx(this, 60), UseUtil.dpToPx(this, 60));
            imgParams.setMargins(UseUtil.dpToPx(this, 5), UseUtil.dpToPx(this, 5), UseUtil.dpToPx(this, 5), UseUtil.dpToPx(this, 5));
            imgParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(imgParams);
            final TextView nameText = new TextView(this);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
            nameParams.setMargins(UseUtil.dpToPx(this, 10), 0, 0, 0);
            nameParams.gravity = Gravity.CENTER_VERTICAL;
            nameText.setLayoutParams(nameParams);
            nameText.setText(eltariaAppPapers.get(i).getName());
            nameText.setTextColor(ContextCompat.getColor(context, R.color.text_content_normal));
            layout.addView(imageView);
            layout.addView(nameText);
            layoutPaper.addView(layout);
            // The url is copied into a final local so each row's listener opens its own paper
            // rather than the loop's last one.
            final String url = eltariaAppPapers.get(i).getUrl().trim();
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SZBWebViewActivity.start(context, url);
                    // Flips the drawer after starting the paper page; drawer entries use the same
                    // pattern.
                    toggleDrawer();
                }
            });
        }
    }
    /**
     * 设置tab图标
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabButtons.size(); i++) {
            setTabIcon(tabButtons.get(i), ContextCompat.getDrawable(context, tabIconIds[i]));
        }
        // Checking the first button also fires the group listener, moving the pager to page 0.
        tabButtons.get(0).setChecked(true);
    }

    /**
     * A null drawable leaves the button without an icon; a non-null one is sized to 20 dp and
     * placed above the text.
     */
    private void setTabIcon(RadioButton button, Drawable icon) {
        if (icon != null) {
            icon.setBounds(0, 0, UseUtil.dpToPx(this, 20), UseUtil.dpToPx(this, 20));
            button.setCompoundDrawables(null, icon, null, null);
        }
    }
    /**
     * 设置用户头像和名称
     */
    private void refreshUserHeader() {
        // Called from setupContent, onResume, onActivityResult and the login event, so the header
        // follows the login state wherever it changes.
        if (UserManager.isLoggedIn()) {
            UserBo user = UserManager.getUser(this);
            assert user != null;
            ImageLoaders.ofActivity(this)
                    .loadString(user.getUserPhoto())
                    .into(headerPic);
            String name = user.getUserName();
            String phone = user.getUserPhone();
            // The user name is preferred and the phone number is the fallback; with both empty the
            // previous text stays.
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            } else {
                if (!TextUtils.isEmpty(phone)) {
                    nameText.setText(phone);
                }
            }
        } else {
            // Logged out: default picture and the not-logged-in prompt.
            headerPic.setImageResource(R.mipmap.ic_default_header_pic);
            nameText.setText(R.string.text_main_nologin);
        }
    }
    /**
     * 切换到元宝页面
     */
    private void openGoodsPage() {
        // No tab shows goods, so the url opens in the shop screen. Both a matching tag and a
        // non-empty url are required.
        if (sectionTag == SECTION_TAG_GOODS && !TextUtils.isEmpty(goodsUrl)) {
            // Called at start-up and again from the receiver, each time with the latest sectionTag
            // and goodsUrl.
            ShopActivity.start(context, goodsUrl);
        }
    }

    private void selectInitialTab() {
        // sectionTag is -1 when the intent carries no extra. Any value outside 0..3 (four tabs)
        // falls back to the first tab instead of indexing past the adapter, as does a goods url,
        // which opens over the first tab.
        if (sectionTag < 0 || sectionTag >= fragments.size() || !TextUtils.isEmpty(goodsUrl)) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(sectionTag);
        }
        openGoodsPage();
    }

    /**
     * 检查app版本
     */
    private void checkUpdate() {
        // false is passed through to the update helper as its second argument.
        UpdateHelper.INSTANCE.checkUpdate(this, false);
    }
    /**
     * 检查安卓版本
     */
    private void checkAndroidVersion() {
        // The release string is cut after its second dot, if there is one, so that it parses as a
        // double.
        String version = android.os.Build.VERSION.RELEASE;
        int index = version.indexOf(".", version.indexOf(".") + 1);

        double ver = 0;

        //这里固定4.2版本，当低于该版本，需要提示
        if (index == -1) {
            // For a release like "4.1.2", everything before the second dot gives "4.1", which parses
            // to 4.1 and is below 4.2, so the toast shows. A release with at most one dot, such as
            // "10" or "4.2", parses whole.
            ver = Double.parseDouble(version);
        } else {
            ver = Double.parseDouble(version.substring(0, index));
        }

        if (ver < 4.2) {
            ToastUtil.showToastResource(R.string.text_main_android_ver);
        }
    }

    /**
     * Each drawer entry opens its page and then flips the drawer, so the drawer does not stay open
     * over the new screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.circle_header_pic:
                // Index 3 is the user centre fragment; the jump is made without animation.
                mViewPager.setCurrentItem(3, false);
                toggleDrawer();
                break;
            case R.id.layout_guangzhou:
                SZBWebViewActivity.start(context, getResources().getString(R.string.text_guangzhou_news_url));
                toggleDrawer();
                break;
            case R.id.layout_xinxi:
                SZBWebViewActivity.start(context, getResources().getString(R.string.text_xinxi_news_url));
                toggleDrawer();
                break;
            case R.id.layout_panyu:
                SZBWebViewActivity.start(context, getResources().getString(R.string.text_panyu_news_url));
                toggleDrawer();
                break;
            case R.id.layout_ditie:
                SZBWebViewActivity.start(context, getResources().getString(R.string.text_ditie_news_url));
                toggleDrawer();

                break;
            case R.id.layout_laoren:
                SZBWebViewActivity.start(context, getResources().getString(R.string.text_laoren_news_url));
                toggleDrawer();
                break;
            default:
                break;
        }
    }
    /**
     * 打开或者关闭侧边栏,若关闭打开,若打开关闭
     */
    public void toggleDrawer() {
        // Only the drawer anchored at the start edge is checked and toggled.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
    /**
     * 把返回结果转给对应的页面，并刷新头像和名字
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The header is refreshed for every result, since any screen may have changed the login
        // state.
        super.onActivityResult(requestCode, resultCode, data);
        refreshUserHeader();
        // After a successful login the result goes only to the fragment on screen: the news tab
        // gets the user id in a new intent, and the government tab gets request code 2 with no
        // data.
        if (requestCode == TO_LOGIN) {
            drawerLayout.invalidate();
            Intent intent = new Intent();
            intent.putExtra("userId", UserManager.getUserId(this));
            if (mViewPager.getCurrentItem() == 0 && resultCode == RESULT_OK) {
                fragments.get(0).onActivityResult(TO_LOGIN, RESULT_OK, intent);
            } else if (mViewPager.getCurrentItem() == 1 && resultCode == RESULT_OK) {
                fragments.get(1).onActivityResult(2, RESULT_OK, null);
            }
        }
        // A search result always switches to the service tab; a result with data is forwarded as
        // RESULT_OK and one without as RESULT_CANCELED, whatever resultCode the search screen set.
        if (requestCode == REQUEST_CODE_SEARCH) {
            mViewPager.setCurrentItem(TAB_SERVICE_INDEX);
            if (data != null) {
                fragments.get(TAB_SERVICE_INDEX).onActivityResult(REQUEST_CODE_SEARCH, RESULT_OK, data);
            } else {
                fragments.get(TAB_SERVICE_INDEX).onActivityResult(REQUEST_CODE_SEARCH, RESULT_CANCELED, null);
            }
        }
        // A channel change saved in the menu (TO_MENU, RESULT_OK) goes back to the news tab and
        // rebuilds its pages.
        if (requestCode == TO_MENU && resultCode == RESULT_OK) {
            mViewPager.setCurrentItem(0);
            fragments.get(0).onActivityResult(TO_MENU, RESULT_OK, null);
        }
    }

    /**
     * Starts at 0, so the first back press is always far more than 2000 ms after it and shows the
     * toast.
     */
    private long lastBackPressTime;//上一次点击返回键的时间

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the radio group in step when the user swipes; see the group listener for why this does
     * not loop.
     */
    @Override
    public void onPageSelected(int position) {
        tabButtons.get(position).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /**
     * 获取广告
     */
    public void getAdvData() {
        // Asks for the splash ad for this app id and device model and caches it for a later
        // launch.
        NetworkManager.INSTANCE.getRemoteApi()
                .getAdvertisement("wellcome", AppIdUtil.getAppId(), Build.MODEL)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<AdvBo>(context, false) {
                    @Override
                    protected void onSuccess(AdvBo advBo) {
                        SpHelper.INSTANCE.setFlashAd(advBo);
                    }

                    @Override
                    protected void handleError(Throwable error) {
                        // An error clears the cached ad, so an older ad is not shown again.
                        SpHelper.INSTANCE.setFlashAd((AdvBo) null);
                    }
                });
    }

    /**
     * Example: a press at 10000 ms records the time and toasts; a press at 11500 ms is 1500 ms
     * later, not over 2000, so the app exits; a press at 12500 ms would toast again.
     */
    @Override
    public void onBackPressed() {
        // 两次点击返回按钮的间隔不超过2s，退出程序
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.press_exit_program_again), Toast
                    .LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //退出程序
            EltariaApplication.onExit(context);
            // The process is killed after the application's exit hook, not just this activity
            // finished.
            System.exit(0);
        }
    }

    /**
     * Refreshes the header on each return to this screen, so changes made on other screens show
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserHeader();
    }
    //接收从元宝界面或者开通电子报/服务号时发送的广播
    private BroadcastReceiver goodsReceiver = new BroadcastReceiver() {
        // Created with the activity, so it exists when initView registers it; the action string
        // decides which branch runs.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOAD_ADV.equals(intent.getAction())) {
                // The broadcast overwrites both values, and a missing tag becomes -1, which
                // openGoodsPage ignores.
                sectionTag = intent.getIntExtra("sectionTag", -1);
                goodsUrl = intent.getStringExtra("goodsUrl");
                openGoodsPage();
            } else if (ACTION_CATALOG_CHANGE.equals(intent.getAction())) {
                try {
                    // Rebuilds the news tab's pages when the channel catalogue changes; any
                    // exception is printed and the screen stays as it was.
                    newsPagerFragment.buildPages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The news player is released and the receiver unregistered before super.onDestroy, pairing
     * the registration made in initView.
     */
    @Override
    protected void onDestroy() {
        NewsPlayerHelper.Companion.getInstance().release();
        unregisterReceiver(goodsReceiver);
        super.onDestroy();
    }
    /**
     * 加载广播 切换到元宝页面
     */
    public static final String ACTION_LOAD_ADV = "eltaria.intent.action.goods";
    /**
     * 栏目变化
     */
    public static final String ACTION_CATALOG_CHANGE = "eltaria.action.catalog";
    /**
     * Event bus callback, active after the register call in initView.
     */
    @Subscribe
    public void onLoginStateChange(LoginStateEvent change) {
        refreshUserHeader();
    }
}
