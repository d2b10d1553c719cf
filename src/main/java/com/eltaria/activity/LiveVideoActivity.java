/*
 * Plays a live broadcast room and its replays, with tabs for text messages, user comments and,
 * when the room sells goods, a goods list. The room comes either as a serialized LiveBo or as a
 * bare id. loadLiveDetail then fills liveDetail, the room id, stream url, replay list and pause
 * adverts, and refreshCover and initPlayer use whichever source is present. Player events drive
 * the adverts, a mobile-data prompt and stepping through replays, sharing replayPlaying, liveOnAir
 * and replayIndex. The messages tab polls through a Handler and offers unseen messages behind a
 * banner.
 */
package com.eltaria.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bean.AdvBo;
import com.bean.GoodsBo;
import com.bean.GovernmentZhiboBo;
import com.bean.LiveBo;
import com.bean.LiveCommentBo;
import com.bean.LiveDetailBo;
import com.bean.LiveReplayBo;
import com.bean.UserBo;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.LiveCommentListAdapter;
import com.eltaria.adapter.LiveGoodsListAdapter;
import com.eltaria.adapter.LiveReplayListAdapter;
import com.eltaria.adapter.LiveTextMessageListAdapter;
import com.eltaria.adapter.SimpleViewPagerAdapter;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.RealNameAuthHelper;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.view.ImageBrowesDialog;
import com.eltaria.view.LiveListPopupWindow;
import com.eltaria.view.LiveVideoAdvLayout;
import com.eltaria.view.PinchImageView;
import com.gmedia.dayooapp.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.baseblock.util.image.ImageLoaders;
import com.velneria.network.BaseSimpleObserver;
import com.renravia.liveplayersdk.LiveVideoView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pl.droidsonroids.gif.GifImageView;

public class LiveVideoActivity extends BaseActivity implements LiveVideoView.EventCallback {
    /**
     * Page size for both the message and comment lists. A response with at least this many items
     * counts as a full page, so another page may follow; fewer items end load-more.
     */
    private static final int PAGE_SIZE = 20;
    private TextView tvReverse;
    private LiveVideoAdvLayout layoutVideoAdv;
    private ImageView ivVideoAdv;
    private ImageView ivCloseVideoAdv;
    private LinearLayout layoutCommentHidden;
    private TextView textCancel;
    private TextView textSend;
    private EditText edtComment;
    private RecyclerView listReplay;
    private LinearLayout layoutReplay;
    private ImageView ivLiveImage;
    private ImageButton playButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout messageRefresh;
    private SwipeRefreshLayout commentRefresh;
    private SwipeRefreshLayout goodsRefresh;
    /**
     * Holds the two fixed pages; addGoodsTab later appends the goods page to this same adapter as
     * the third page.
     */
    private SimpleViewPagerAdapter pagerAdapter;

    public static final String IMAGE_URL = "imageUrl";
    public static final String LIVE_ID = "liveId";
    //查看回复id
    private String replyId;
    /**
     * Set once a replay's HLS address has started playing and cleared when the live placeholder is
     * tapped. While true, live-start and pause events skip adverts and a stopped stream advances
     * to the next replay.
     */
    private boolean replayPlaying;
    //是否已直播添加到回放列表
    private boolean liveAddedToReplays;
    //是否是直播中
    private boolean liveOnAir;
    private String keyword;
    private LiveTextMessageListAdapter messageAdapter;
    private LiveCommentListAdapter commentAdapter;
    private LiveGoodsListAdapter goodsAdapter;
    /**
     * Share/copy popup for a tapped message row, created once by initPopupMenu and shown by the
     * default branch of the message click handler.
     */
    private LiveListPopupWindow listPopup;
    private LiveVideoView player;
    private String liveUrl;
    private String roomId;
    private String liveId;
    private RelativeLayout layoutLive;
    private LiveBo liveBo;
    private LiveDetailBo liveDetail;
    private ImageButton btnBack;
    private LinearLayout layoutNewMessage;
    private LinearLayout layoutCommentShow;
    private TextView textComment;
    private ImageView imgShare;
    public static final String LIVE_TITLE = "title";
    public static final String BRIEF = "brief";
    private LiveReplayListAdapter replayAdapter;
    /**
     * Starts true and is cleared by initPlayer when the network is not WiFi. While false, every
     * Play event raises the continue-or-pause dialog.
     */
    private boolean mobilePlayAllowed = true;
    //是否全屏
    private boolean fullScreen = false;
    /**
     * Adverts from the room detail, laid over the player when the live stream starts or pauses.
     * advIndex starts at -1 so the first advert shown is index 0.
     */
    private List<AdvBo> stopAdvs = new ArrayList<>();
    private int advIndex = -1;
    /**
     * Index in replayAdapter of the replay being played or to play next. It moves up by one when
     * the live placeholder is inserted at 0, so it still points at the same replay.
     */
    private int replayIndex = 0;

    /**
     * Tab ids. selectTab, showTab and createTabPage switch on these, and the pager listener maps
     * pages 0, 1 and 2 to them in that order.
     */
    private static final int TAB_LIVE = 1001;
    private static final int TAB_COMMENT = 1002;
    private int currentTab = TAB_LIVE;
    private static final int TAB_GOODS = 1003;
    @IntDef(value = {TAB_LIVE, TAB_COMMENT, TAB_GOODS})
    @Retention(RetentionPolicy.SOURCE)
    private @interface ListType {
    }

    /**
     * Message row tapped just before the popup opened, or -1 once the popup is dismissed.
     */
    private int selectedPosition = -1;
    /**
     * Pages are 1-based. A load bumps its page before the request and steps it back if an appended
     * load fails.
     */
    private int messagePage = 1;
    private int commentPage = 1;
    /**
     * Order passed to getLiveContents for both full loads and polls. The reverse button toggles it
     * between 0 and 1; it starts at 1.
     */
    private int sortOrder = 1;
    /**
     * 30 * 1000 = 30000 ms. The same value is both the poll delay and the Handler message code, so
     * removeMessages and hasMessages with it find the queued poll.
     */
    private static final int REFRESH_DELAY_MS = 30 * 1000;
    /**
     * Messages found by the last poll that the list does not yet hold; each poll replaces the
     * contents, and tapping the banner prepends them.
     */
    private List<GovernmentZhiboBo> pendingMessages = new ArrayList<>();
    /**
     * The no-argument Handler binds to the creating thread's Looper, which is the main thread for
     * an activity field, so polls run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DELAY_MS:
                    pollNewMessages();
                    break;
            }
        }
    };

    /**
     * Opens the room from a full LiveBo under the extra "liveBo"; initView reads it back and still
     * requests the detail.
     */
    public static void start(Context context, LiveBo liveBo) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra("liveBo", liveBo);
        context.startActivity(intent);
    }

    /**
     * Opens the room by id under "id", adding "keyWord" only when it is not empty. The detail
     * request then supplies the room id and stream url.
     */
    public static void start(Context context, String liveId, String keyWord) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra("id", liveId);
        if (!TextUtils.isEmpty(keyWord)) {
            intent.putExtra("keyWord", keyWord);
        }
        context.startActivity(intent);
    }

    /**
     * Same extras as the id variant plus FLAG_ACTIVITY_NEW_TASK, which Android needs when the
     * context starting the activity is not itself an activity.
     */
    public static void startOnNewTask(Context context, String liveId, String keyWord) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra("id", liveId);
        if (!TextUtils.isEmpty(keyWord)) {
            intent.putExtra("keyWord", keyWord);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Binds every view. initView uses all of them, so this has to run before it.
     */
    @Override
    protected void initData() {
        super.initData();
        player = (LiveVideoView) findViewById(R.id.live_video);
        layoutLive = (RelativeLayout) findViewById(R.id.layout_live);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        layoutNewMessage = (LinearLayout) findViewById(R.id.layout_newmessage);
        layoutCommentShow = (LinearLayout) findViewById(R.id.layout_commet_show);
        textComment = (TextView) findViewById(R.id.text_comment);
        imgShare = (ImageView) findViewById(R.id.img_share);
        tvReverse = (TextView) findViewById(R.id.tv_reverse);
        layoutVideoAdv = (LiveVideoAdvLayout) findViewById(R.id.layout_video_adv);
        ivVideoAdv = (ImageView) findViewById(R.id.iv_video_adv);
        ivCloseVideoAdv = (ImageView) findViewById(R.id.iv_close_video_adv);
        layoutCommentHidden = (LinearLayout) findViewById(R.id.layout_commet_hidden);
        textCancel = (TextView) findViewById(R.id.text_cancle);
        textSend = (TextView) findViewById(R.id.text_send);
        edtComment = (EditText) findViewById(R.id.edt_comment);
        listReplay = (RecyclerView) findViewById(R.id.list_replay);
        layoutReplay = (LinearLayout) findViewById(R.id.layout_replay);
        ivLiveImage = (ImageView) findViewById(R.id.iv_live_image);
        playButton = (ImageButton) findViewById(R.id.play);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Builds the two fixed tabs, reads the room from the intent and starts the detail request,
     * then selects the current tab and sets up the popup and player before wiring the click
     * listeners to this activity.
     */
    @Override
    protected void initView() {
        super.initView();
        tabLayout.setupWithViewPager(viewPager);
        List<View> tabViews = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        messageRefresh = createTabPage(TAB_LIVE);
        commentRefresh = createTabPage(TAB_COMMENT);
        tabViews.add(messageRefresh);
        tabViews.add(commentRefresh);
        tabTitles.add(getString(R.string.text_live));
        tabTitles.add(getString(R.string.text_comment));
        pagerAdapter = new SimpleViewPagerAdapter(context, tabViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A tab the user taps or swipes to goes through selectTab too, which loads its list.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position past 1 is the goods page, which exists only after addGoodsTab has
                // added it.
                selectTab(position == 0 ? TAB_LIVE : position == 1 ? TAB_COMMENT : TAB_GOODS);
            }
        });

        // A LiveBo extra gives room id and url at once, so cover and player can start before the
        // detail returns. Without it only the id and keyword from the extras are known.
        liveBo = (LiveBo) getIntent().getSerializableExtra("liveBo");
        if (liveBo != null) {
            liveUrl = liveBo.getLiveUrl();
            roomId = liveBo.getRoomId();
            liveId = liveBo.getId();
            keyword = liveBo.getKeyword();
            refreshCover();
            loadLiveDetail();
        } else {
            if (extras != null) {
                liveId = extras.getString("id");
                keyword = extras.getString("keyWord");
            }
            loadLiveDetail();
        }
        // Loads the message list and queues the first poll here, because the pager listener does
        // not fire for the page already shown when the adapter is set.
        selectTab(currentTab);
        initPopupMenu();
        initPlayer();
        // Width and height are 0 until the first layout pass, so the advert layout's range is read
        // in a runnable posted to run after layout.
        layoutLive.post(new Runnable() {
            @Override
            public void run() {
                layoutVideoAdv.setRange(layoutLive.getWidth(), layoutLive.getHeight());
            }
        });
        // 77 dp wide, as high as its content and vertically centered; the advert close button
        // restores these same params.
        RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(UseUtil.dpToPx(this, 77), ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutVideoAdv.setLayoutParams(lpLeft);


        player.setEventCallback(this);
        player.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        layoutNewMessage.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        tvReverse.setOnClickListener(this);
        ivCloseVideoAdv.setOnClickListener(this);
        ivVideoAdv.setOnClickListener(this);

        textComment.setOnClickListener(this);
        playButton.setOnClickListener(this);
        textCancel.setOnClickListener(this);
        textSend.setOnClickListener(this);
    }

    /**
     * Builds a pull-to-refresh page wrapping a vertical RecyclerView for one tab, and creates that
     * tab's adapter into its field. Pulling reloads from page 1. The messages and comments
     * adapters also load the next page when scrolled to the end.
     */
    private SwipeRefreshLayout createTabPage(@ListType int tab) {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (tab) {
                    case TAB_LIVE:
                        loadMessages(false);
                        break;
                    case TAB_COMMENT:
                        loadComments(false);
                        break;
                    case TAB_GOODS:
                        loadGoods();
                        break;
                }
            }
        });
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Stays null for goods, so the load-more wiring below applies only to messages and
        // comments.
        BaseRecyclerAdapter listAdapter = null;
        switch (tab) {
            case TAB_LIVE:
                messageAdapter = new LiveTextMessageListAdapter();
                messageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        selectedPosition = position;
                        GovernmentZhiboBo data = (GovernmentZhiboBo) adapter.getItem(position);
                        // Types 3 and 4 carry a video url and type 5 a card url; other types open
                        // the share/copy popup for the tapped message.
                        assert data != null;
                        switch (data.getType()) {
                            case 3:
                            case 4:
                                String videoUrl = data.getVideoUrl();
                                // A url containing .mp4, .avi, .flv or .mov is shown inside the
                                // server's liveVideo.html page with the url encoded as its src
                                // parameter. For example, a link to a.mp4 becomes server url +
                                // "/article/liveVideo.html?src=" + the encoded link. Any other url
                                // opens directly in the web view.
                                if (videoUrl.contains(".mp4")||videoUrl.contains(".avi")||videoUrl.contains(".flv")||videoUrl.contains(".mov")) {
                                    SZBWebViewActivity.start(context, PropertiesUtil.getServerUrl() + "/article/liveVideo.html?src="+Uri.encode(videoUrl));
                                } else {
                                    SZBWebViewActivity.start(context, videoUrl);
                                }
                                break;
                            case 5:
                                SZBWebViewActivity.start(context, data.getCardUrl());
                                break;
                            default:
                                // selectedPosition was set above, so the popup's share and copy
                                // actions know which row to use.
                                listPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                                break;
                        }
                    }
                });
                messageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        GovernmentZhiboBo data = (GovernmentZhiboBo) adapter.getItem(position);
                        // Messages without photos ignore the tap. Otherwise one zoomable view is
                        // built per photo for the viewer.
                        List<String> photo = data.getPhoto();
                        if (photo == null) return;
                        List<PinchImageView> imageViews = new ArrayList<>();
                        int currentIndex = 0;
                        for (int i = 0; i < photo.size(); i++) {
                            PinchImageView imageView = new PinchImageView(context);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageLoaders.ofContext(context)
                                    .loadString(photo.get(i))
                                    .into(imageView);
                            imageViews.add(imageView);
                        }
                        // The tapped thumbnail picks the viewer's starting photo: the second,
                        // third and fourth thumbnails open at 1, 2 and 3, and any other view opens
                        // at 0.
                        switch (view.getId()) {
                            case R.id.iv_second:
                                currentIndex = 1;
                                break;
                            case R.id.iv_third:
                                currentIndex = 2;
                                break;
                            case R.id.iv_fourth:
                                currentIndex = 3;
                                break;
                        }
                        ImageBrowesDialog dialog = new ImageBrowesDialog(context, R.style.FullscreenDialog, imageViews, currentIndex);
                        dialog.show();
                    }
                });
                listAdapter = messageAdapter;
                break;
            case TAB_COMMENT:
                commentAdapter = new LiveCommentListAdapter();
                commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        LiveCommentBo item = (LiveCommentBo) adapter.getItem(position);
                        assert item != null;
                        // Remembers the commenter as the reply target, then simulates a tap on the
                        // comment bar, so the same login and permission checks decide whether the
                        // input opens.
                        setReplyTarget(item.getUcId());
                    }
                });
                listAdapter = commentAdapter;
                break;
            case TAB_GOODS:
                goodsAdapter = new LiveGoodsListAdapter();
                goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        GoodsBo item = (GoodsBo) adapter.getItem(position);
                        assert item != null;
                        ShopActivity.start(context, item.getWeburl());
                    }
                });
                // 商品列表不分页，只挂上适配器
                view.setAdapter(goodsAdapter);
                break;
        }
        // Each load-more request calls the same loader with append set, which advances that tab's
        // page counter.
        if (listAdapter != null) {
            listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    switch (tab) {
                        case TAB_LIVE:
                            loadMessages(true);
                            break;
                        case TAB_COMMENT:
                            loadComments(true);
                            break;
                    }
                }
            }, view);
            view.setAdapter(listAdapter);
        }
        layout.addView(view);
        return layout;
    }

    /**
     * Shows the cover image, and possibly adds the goods tab, from whichever source is loaded,
     * preferring liveDetail. Called from initView and again after each detail response, so the
     * detail branch takes over once it arrives.
     */
    private void refreshCover() {
        if (liveDetail != null) {
            // With a detail, the cover shows only when its room id is 0, using the LiveBo image if
            // a LiveBo exists and the detail's room picture otherwise.
            if ((liveDetail.getRoomID() == 0)) {
                ImageLoaders.ofActivity(this)
                        .loadString(NetUtils.toAbsoluteUrl(liveBo != null ? liveBo.getImage() : liveDetail.getRoomPic()))
                        .into(ivLiveImage);
                ivLiveImage.setVisibility(View.VISIBLE);
            }
            addGoodsTab(liveDetail.getSale() > 0);
        } else if (liveBo != null) {
            roomId = liveBo.getRoomId();
            // With only a LiveBo, the cover shows whenever the LiveBo names a room.
            if (!TextUtils.isEmpty(roomId)) {
                ImageLoaders.ofActivity(this)
                        .loadString(NetUtils.toAbsoluteUrl(liveBo.getImage()))
                        .into(ivLiveImage);
                ivLiveImage.setVisibility(View.VISIBLE);
            }
            addGoodsTab(liveBo.getSale() > 0);
        }
    }

    /**
     * Adds the goods page at most once: goodsRefresh stays set after the first add, so later calls
     * with true do nothing, and false never removes it.
     */
    private void addGoodsTab(boolean show) {
        if (show && goodsRefresh == null) {
            goodsRefresh = createTabPage(TAB_GOODS);
            pagerAdapter.addView(goodsRefresh, getString(R.string.text_buy));
        }
    }

    private LiveBo getLiveBo() {
        return liveBo;
    }

    /**
     * Records whether mobile data may play, joins the room when its id is already known, and sets
     * up the horizontal replay strip.
     */
    private void initPlayer() {
        if (NetUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
            mobilePlayAllowed = false;
        }
        player.setAutoplay(true);
        // A LiveBo room id is a decimal string parsed to int here. A room opened by id joins here
        // only if its detail has already arrived.
        if (liveBo != null && !TextUtils.isEmpty(roomId)) {
            player.joinRoomWithHost(Integer.parseInt(roomId), liveUrl);
        } else if (liveDetail != null) {
            player.joinRoomWithHost(liveDetail.getRoomID(), liveUrl);
        }
        replayAdapter = new LiveReplayListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listReplay.setLayoutManager(layoutManager);
        listReplay.setAdapter(replayAdapter);
        replayAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before either branch so LiveDidStop knows which replay to follow with.
                replayIndex = position;
                // Item 0 named R.string.current_live is the placeholder playReplay inserts for the
                // live stream. Tapping it leaves replay mode, rejoins the live room and removes the
                // placeholder.
                if (liveAddedToReplays && position == 0 && replayPlaying && replayAdapter.getItem(0).getLiveName().equals(getString(R.string.current_live))) {
                    replayPlaying = false;
                    liveAddedToReplays = false;
                    player.release();
                    player.joinRoomWithHost(Integer.parseInt(roomId), liveUrl);
                    replayAdapter.remove(0);
                } else {
                    playReplay(position);
                }
            }
        });
    }

    /**
     * Fetches the room detail by liveId and applies it: stream url and room id, live or replay
     * state, the replay list, pause adverts, the comment bar, the goods tab and the cover. It runs
     * at start and again when a live stream stops, so each response overwrites the previous state.
     */
    private void loadLiveDetail() {
        NetworkManager.INSTANCE.getRmcLiveApi()
                .getLiveDetail(liveId)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<LiveDetailBo>(context, false) {
                    @Override
                    protected void onSuccess(LiveDetailBo data) {
                        // A room opened by id joins its room once the first detail names it.
                        boolean join = liveBo == null && liveDetail == null;
                        liveDetail = data;
                        addGoodsTab(data != null && data.getSale() > 0);
                        liveUrl = liveDetail.getLiveUrl();
                        roomId = String.valueOf(liveDetail.getRoomID());
                        if (join) {
                            player.joinRoomWithHost(liveDetail.getRoomID(), liveUrl);
                        }
                        if (data.getLiveStatus() == 1) {
                            //直播中
                            liveOnAir = true;
                            playButton.setVisibility(View.GONE);
                        } else {
                            liveOnAir = false;
                            //回放
                            playButton.setVisibility(View.VISIBLE);
                        }
                        // The replay strip is only ever made visible here; a later response with
                        // no replays leaves it as it was.
                        List<LiveReplayBo> lives = data.getLives();
                        if (lives != null && lives.size() > 0) {
                            layoutReplay.setVisibility(View.VISIBLE);
                        }
                        stopAdvs = data.getStopAdvs();
                        layoutCommentShow.setVisibility(View.VISIBLE);
                        // Replacing the list also drops any live placeholder that playReplay had
                        // inserted.
                        replayAdapter.setNewData(data.getLives());
                        refreshCover();
                    }
                });
    }

    /**
     * Plays the replay at replayIndex, or shows a toast when the list is empty. Used by the play
     * button and by the mobile-data dialog.
     */
    private void playSelectedReplay() {
        if (replayAdapter != null && replayAdapter.getData().size() > 0) {
            playReplay(replayIndex);
        } else {
            ToastUtil.INSTANCE.showToast("直播已结束");
        }
    }

    /**
     * Asks the video host for the replay's play address. When the host answers with result 0, its
     * "hls" url plays in the same player with seeking enabled. The observer's loading and toast
     * hooks are silenced, and failures surface only through the toasts below.
     */
    private void playReplay(int position) {
        LiveReplayBo liveReplayBo = replayAdapter.getItem(position);
        if (liveReplayBo == null) return;
        String liveID = liveReplayBo.getLiveID();
        String postHeader = "application/json";
        // Room and replay ids are inserted unquoted, so they go out as JSON numbers: roomId "12"
        // and liveID "34" give {"roomID":12, "playType":2,"liveID":34}.
        String postBody = "{\"roomID\":" + roomId + ", \"playType\":2,\"liveID\":" + liveID + "}";
        String url;
        if ((liveUrl != null) && (liveUrl.endsWith("/"))) {
            url = liveUrl + "api/liveTask/playAddress.action";
        } else if ((liveUrl != null) && (!liveUrl.endsWith("/"))) {
            url = liveUrl + "/api/liveTask/playAddress.action";
        } else {
            url = "http://video.host.example/" + "api/liveTask/playAddress.action";
        }
        NetworkManager.INSTANCE.getThirdPartyApi()
                .postToUrl(url, RequestBody.create(MediaType.parse(postHeader), postBody))
                .compose(getObservableTransformer())
                .subscribe(new BaseSimpleObserver<JsonObject>(null, false) {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        String hls = data
                                .get("hls")
                                .getAsString();

                        // Set before starting, so the pause and start events this switch raises
                        // are treated as replay events and show no advert.
                        replayPlaying = true;
                        player.pause();
                        player.setVideoURI(Uri.parse(hls));
                        player.start();
                        player.setCanSeek(true);
                        ivLiveImage.setVisibility(View.GONE);
                        // While the room is still live, the first replay played puts a placeholder
                        // for the live stream at index 0, and only once. replayIndex is bumped so
                        // it keeps pointing at the same replay; for example, 2 becomes 3.
                        if (replayPlaying && liveOnAir && replayAdapter != null && replayAdapter.getData().size() > 0 && !replayAdapter.getItem(0).getLiveName().equals(getString(R.string.current_live))) {
                            LiveReplayBo bo = new LiveReplayBo();
                            bo.setLiveName(getString(R.string.current_live));
                            if (liveBo != null && !TextUtils.isEmpty(liveBo.getImage())) {
                                bo.setLivePic(NetUtils.toAbsoluteUrl(liveBo.getImage()));
                            } else if (liveDetail != null && !TextUtils.isEmpty(liveDetail.getRoomPic())) {
                                bo.setLivePic(NetUtils.toAbsoluteUrl(liveDetail.getRoomPic()));
                            }
                            replayAdapter.addData(0, bo);
                            liveAddedToReplays = true;
                            replayIndex++;
                        }
                    }

                    // Any result other than 0 is routed to onFailure instead of onSuccess.
                    @Override
                    protected boolean isSuccess(JsonObject data) {
                        long result = data.get("result").getAsLong();
                        return (result == 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        ToastUtil.INSTANCE.showToast("播放错误");
                    }

                    @Override
                    protected void onFailure(JsonObject data) {
                        ToastUtil.INSTANCE.showToast("播放失败");
                        LogUtil.log("播放失败:"+data.toString());
                    }

                    @Override
                    public void showLoading(WeakReference<Context> reference, CharSequence message) {
                    }

                    @Override
                    public void showToast(WeakReference<Context> reference, CharSequence text) {
                    }
                });
    }

    /**
     * Adds the next pause advert as a full-size overlay on the player, cycling through the list:
     * with three adverts, advIndex runs 0, 1, 2, then 0 again. Nothing is added when the list is
     * empty.
     */
    private void showAdvert() {
        if (stopAdvs.size() > 0) {
            GifImageView ivAdvert = new GifImageView(this);
            advIndex++;
            if (advIndex >= stopAdvs.size()) {
                advIndex = 0;
            }
            ivAdvert.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            ivAdvert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // advIndex is read at click time, so the link followed is that of the advert
                    // most recently shown. A mall advert is handed off by broadcast with
                    // sectionTag 3 and its link as goodsUrl, and this screen then closes; other
                    // adverts open in the web view.
                    if (stopAdvs.get(advIndex).getMall()) {
                        Intent intent = new Intent();
                        intent.putExtra("sectionTag", 3);
                        intent.putExtra("goodsUrl", stopAdvs.get(advIndex).getLink());
                        intent.setAction("eltaria.intent.action.goods");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        SZBWebViewActivity.start(context, stopAdvs.get(advIndex).getLink());

                    }

                }
            });
            ivAdvert.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this)
                    .load(stopAdvs.get(advIndex).getCover())
                    .into(ivAdvert);
            player.addOverlayView(ivAdvert);
        }
    }

    /**
     * Reacts to player events: hides the surrounding layout in full screen, shows adverts when the
     * live stream starts or pauses, gates playback on mobile data and chains replays when one
     * stops. It returns true only when the mobile-data dialog is raised, and false otherwise.
     */
    @Override
    public boolean onLiveVideoEvent(LiveVideoView.Event event, Object params) {
        LogUtil.log("onLiveVideoEvent: " + event.name());
        switch (event) {
            // 进入全屏
            case EnterFullScreen: {
                this.findViewById(R.id.layout_content).setVisibility(View.GONE);
                this.findViewById(R.id.layout_replay).setVisibility(View.GONE);
                this.findViewById(R.id.view_line).setVisibility(View.GONE);
                // Read by onBackPressed, so back leaves full screen before it closes the screen.
                fullScreen = true;
                break;
            }

            // 退出全屏
            case ExitFullScreen: {
                player.refreshPlayer();
                fullScreen = false;
                player.invalidate();
                this.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_replay).setVisibility(View.VISIBLE);
                this.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                // Setting the adapter again makes the replay strip rebind its items after being
                // hidden.
                listReplay.setAdapter(replayAdapter);
            }
            break;

            //直播即将开始
            case LiveWillStart: {
                LogUtil.print("livestaue:start");
            }
            break;

            //直播开始
            case LiveDidStart:
                // Adverts belong to the live stream only, not to replays.
                if (replayPlaying == false) {
                    showAdvert();
                }
                break;

            //暂停中
            case Pause:
                if (replayPlaying == false) {
                    showAdvert();
                }
                break;

            // 播放中
            case Play: {
                // The cover and play button go away as soon as anything plays.
                ivLiveImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                // Runs while mobile data is not allowed. "Pause" keeps it disallowed; "continue"
                // allows it and resumes the live stream or the held replay or, if nothing is
                // playing, the selected replay.
                if (!mobilePlayAllowed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(getString(R.string.is_no_allowed_play))
                                    .setMessage(getString(R.string.current_state_network_environment_is_wifi))
                                    .setNegativeButton(getString(R.string.pause_play), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mobilePlayAllowed = false;
                                        }
                                    }).setPositiveButton(getString(R.string.continue_play), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mobilePlayAllowed = true;
                                    if (liveOnAir) {
                                        player.start();
                                    } else {
                                        if (!replayPlaying) {
                                            playSelectedReplay();
                                        } else {
                                            player.start();
                                        }
                                    }


                                }
                            }).create().show();
                        }
                    });
                    return true;
                }
                break;
            }

            //即将停止直播
            case LiveWillStop: {
                LogUtil.print("livestaue:LiveWillStop");
                break;
            }

            //直播已停止
            case LiveDidStop: {
                LogUtil.print("livestaue:LiveDidStop");
                // Leaves full screen and frees the player before reloading the detail or moving to
                // the next replay.
                player.setFullscreen(false);
                if (liveOnAir && !replayPlaying) {
                    loadLiveDetail();//重新判断状态
                }
                player.release();
                if (replayPlaying) {
                    // Replays play in list order: with 4 items and replayIndex 2 the next is 3; at
                    // 3, the last, the all-played toast shows instead.
                    if (replayIndex < replayAdapter.getData().size() - 1) {
                        replayIndex++;
                        playReplay(replayIndex);
                    } else {
                        ToastUtil.INSTANCE.showToastResource(R.string.all_playback_end_play);
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * Stores the commenter id that is sent as the reply target with the next comment; cancel and
     * send reset it to "0".
     */
    private void setReplyTarget(String ucId) {
        replyId = ucId;
        textComment.performClick();
    }

    private void showNewMessageBar() {
        layoutNewMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches every click wired in initView by view id, after the base class has handled it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_newmessage:
                layoutNewMessage.setVisibility(View.GONE);
                showPendingMessages();
                break;
            case R.id.img_share:
                String title = null;
                String brief = null;
                String image = null;
                String fullUrl = null;
                // LiveBo fields are preferred, and the detail's share-specific fields are used
                // only without a LiveBo. An empty value becomes null before it reaches
                // ShareHelper.
                if (liveBo != null) {
                    fullUrl = !TextUtils.isEmpty(liveBo.getShareUrl())
                            ? liveBo.getShareUrl()
                            : null;
                    title = !liveBo.getTitle().isEmpty()
                            ? liveBo.getTitle()
                            : null;
                    brief = !liveBo.getBrief().isEmpty()
                            ? liveBo.getBrief()
                            : null;
                    image = !liveBo.getImage().isEmpty()
                            ? liveBo.getImage()
                            : null;
                } else if (liveDetail != null) {
                    fullUrl = !TextUtils.isEmpty(liveDetail.getShareUrl())
                            ? liveDetail.getShareUrl()
                            : null;
                    title = !liveDetail.getShareTitle().isEmpty()
                            ? liveDetail.getShareTitle()
                            : null;
                    brief = !liveDetail.getShareBrief().isEmpty()
                            ? liveDetail.getShareBrief()
                            : null;
                    image = !liveDetail.getShareImage().isEmpty()
                            ? liveDetail.getShareImage()
                            : null;
                }
                ShareHelper.shareWithImageAndUrl(title, brief, image, fullUrl);
                break;
            case R.id.tv_reverse:
                // The label flips between the two order strings, while the list reloads only on
                // the messages tab, the only tab that shows this button.
                if (tvReverse.getText().toString().equals(getString(R.string.reverse_order))) {
                    tvReverse.setText(getString(R.string.positive_sequence));
                } else {
                    tvReverse.setText(getString(R.string.reverse_order));
                }
                toggleSortOrder();
                break;
            case R.id.iv_close_video_adv:
                layoutVideoAdv.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(UseUtil.dpToPx(this, 77), ViewGroup.LayoutParams.WRAP_CONTENT);
                lpLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutVideoAdv.setLayoutParams(lpLeft);
                break;

            case R.id.text_comment:
                // An id that cannot be parsed as a number, whether absent, empty or not numeric,
                // leaves userId at -1 and sends the user to log in instead of opening the input.
                String ucId = UserManager.getUserId(this);
                long userId = -1;
                try {
                    userId = Long.parseLong(ucId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userId == -1) {
                    LoginActivity.start(context);
                } else {
                    checkCommentPermission();
                }
                break;
            case R.id.text_cancle:
                layoutCommentHidden.setVisibility(View.GONE);
                layoutCommentShow.setVisibility(View.VISIBLE);
                replyId = "0";
                setKeyboardVisible(edtComment, false);
                break;
            case R.id.text_send:
                // The request inside submitComment is built with replyId before the reset below,
                // so a reply still goes out as one. The input then closes whether or not anything
                // was sent.
                if ((liveDetail != null) && (liveDetail.getLmAllowComment() == 1)) {
                    submitComment();
                } else {
                    ToastUtil.INSTANCE.showToastResource(R.string.room_temporarily_unable_comment);
                }
                layoutCommentHidden.setVisibility(View.GONE);
                layoutCommentShow.setVisibility(View.VISIBLE);
                replyId = "0";
                setKeyboardVisible(edtComment, false);
                break;
            case R.id.play:
                playSelectedReplay();
                break;
        }
    }

    /**
     * Posts the typed text for this live id with the current reply target. On success it clears
     * the box, switches to the comments tab and puts the returned comment at the top. Empty text
     * and logged-out users get a toast instead.
     */
    private void submitComment() {
        if (!UserManager.isLoggedIn()) {
            ToastUtil.INSTANCE.showToastResource(R.string.comments_need_login_please_login_first);
            LoginActivity.start(context);
        } else {
            String ucId = UserManager.getUserId(this);
            String content = edtComment.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                NetworkManager.INSTANCE.getRmcLiveApi().addLiveComment(ucId, content, liveId, replyId)
                        .compose(getObservableTransformer())
                        .subscribe(new DefObserver<LiveCommentBo>(context, false) {
                            @Override
                            protected void onSuccess(LiveCommentBo data) {
                                edtComment.setText("");
                                selectTab(TAB_COMMENT);
                                addComment(data);
                            }
                        });
            } else {
                ToastUtil.INSTANCE.showToastResource(R.string.comment_cannot_empty);
            }
        }
    }

    /**
     * SHOW_FORCED opens the keyboard without a user tap on the field; hiding uses the view's
     * window token.
     */
    private void setKeyboardVisible(View v, boolean visible) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert inputMethodManager != null;
        if (visible) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Switches to a tab and sets the bottom bar for it: messages and comments keep the comment
     * bar, only messages shows the order button, and goods hides the comment bar.
     */
    private void selectTab(int tab) {
        if (tab == TAB_LIVE) {
            showTab(TAB_LIVE);
            layoutCommentShow.setVisibility(View.VISIBLE);
            tvReverse.setVisibility(View.VISIBLE);
        } else if (tab == TAB_COMMENT) {
            showTab(TAB_COMMENT);
            layoutCommentShow.setVisibility(View.VISIBLE);
            tvReverse.setVisibility(View.GONE);
        } else {
            showTab(TAB_GOODS);
            layoutCommentShow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (fullScreen) {
            player.setFullscreen(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        player.setActive(true);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping the queued poll keeps the Handler from calling pollNewMessages after the screen
        // is gone.
        handler.removeMessages(REFRESH_DELAY_MS);
        player.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_livevideo;
    }

    /**
     * Opens the comment input only for a user with an identity verification record in a room whose
     * comment flag is 1. A user without that record gets the real-name dialog unless the identity
     * type is 0, in which case nothing happens. No current user also does nothing.
     */
    private void checkCommentPermission() {
        UserBo userBo = UserManager.getCurrentUser(context);
        if (userBo != null) {
            if (userBo.getIdVerify() == null) {
                if (userBo.getIdentifyType() != 0) {
                    showRealNameAuth(userBo);
                }
            } else {
                if ((liveDetail != null) && (liveDetail.getLmAllowComment() == 1)) {
                    layoutCommentHidden.setVisibility(View.VISIBLE);
                    layoutCommentShow.setVisibility(View.GONE);
                    edtComment.requestFocus();
                    setKeyboardVisible(edtComment, true);
                } else {
                    ToastUtil.INSTANCE.showToast(getString(R.string.room_temporarily_unable_comment));
                }
            }
        }
    }

    /**
     * Confirming the real-name dialog closes this screen; cancelling keeps it open.
     */
    private void showRealNameAuth(UserBo userBo) {
        RealNameAuthHelper.showDialog(context, userBo, new RealNameAuthHelper.OnButtonClickListener() {

            @Override
            public void onConfirm(DialogInterface dialog, UserBo userBo) {
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog, UserBo userBo) {

            }

        });
    }

    /**
     * Creates the message popup once. Each item handler runs before dismiss, so shareMessage and
     * copyMessage still see selectedPosition; the dismiss listener resets it to -1 afterwards.
     */
    private void initPopupMenu() {
        if (listPopup == null) {
            listPopup = new LiveListPopupWindow(context);
            listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectedPosition = -1;
                }
            });
            listPopup.setOnItemClickListener(new LiveListPopupWindow.onItemClickListener() {
                @Override
                public void onItemClick(int id) {
                    switch (id) {
                        case R.id.tv_share:
                            shareMessage();
                            break;
                        case R.id.tv_reply:
                            break;
                        case R.id.tv_copy:
                            copyMessage();
                            break;
                    }
                    listPopup.dismiss();
                }
            });
        }
    }

    /**
     * Shares the tapped message's text under the room title, with no url.
     */
    private void shareMessage() {
        GovernmentZhiboBo item = messageAdapter.getItem(selectedPosition);
        // A room opened by id has no LiveBo; its detail names it then.
        ShareHelper.shareWithUrl(getLiveBo() != null ? getLiveBo().getTitle() : liveDetail.getRoomTitle(), item.getComment(), null);
    }

    /**
     * Copies the tapped message's text to the clipboard as plain text with an empty label.
     */
    private void copyMessage() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assert clipboard != null;
        clipboard.setPrimaryClip(ClipData.newPlainText("", messageAdapter.getItem(selectedPosition).getComment()));
        ToastUtil.INSTANCE.showToast("复制成功");
    }

    /**
     * Loads the first page of comments on refresh, or the next page on append. A full page of 20
     * keeps load-more on, and a shorter one ends it; for example, page 3 returning 7 items marks
     * the end. A refresh replaces the list, and an append adds only non-empty results.
     */
    private void loadComments(final boolean append) {
        if (append) {
            commentPage++;
        } else {
            commentPage = 1;
        }
        NetworkManager.INSTANCE.getRmcLiveApi().getLiveComments(liveId, PAGE_SIZE, commentPage, 0)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<LiveCommentBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<LiveCommentBo> data) {
                        if (data != null && data.size() >= PAGE_SIZE) {
                            commentAdapter.loadMoreComplete();
                        } else {
                            commentAdapter.loadMoreEnd();
                        }
                        if (!append) {
                            commentAdapter.setNewData(data);
                        } else if (data != null && data.size() > 0) {
                            commentAdapter.addData(data);
                        }
                    }

                    // Server-reported failures and thrown errors both undo an append's page step,
                    // so the retry asks for the same page again.
                    @Override
                    protected void showMessage(BaseResponse response) {
                        super.showMessage(response);
                        if (append) {
                            commentPage--;
                            commentAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (append) {
                            commentPage--;
                            commentAdapter.loadMoreFail();
                        }
                    }

                    // Runs after success or failure, stopping the pull-to-refresh spinner either
                    // way.
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        commentRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches page 1 in the current order and keeps as pending any message the list does not
     * already contain, replacing the pending list from the previous poll. The banner appears when
     * at least one is found.
     */
    private void pollNewMessages() {
        NetworkManager.INSTANCE.getRmcLiveApi()
                .getLiveContents(liveId, PAGE_SIZE, 1, sortOrder)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<GovernmentZhiboBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<GovernmentZhiboBo> data) {
                        pendingMessages.clear();
                        if (data != null) {
                            for (GovernmentZhiboBo item : data) {
                                if (!messageAdapter.getData().contains(item)) {
                                    pendingMessages.add(item);
                                }
                            }
                            if (pendingMessages.size() > 0) {
                                showNewMessageBar();
                            }
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // The next poll is queued 30000 ms later only while the messages tab is
                        // current and no poll is already queued, which keeps the chain alive.
                        if (currentTab == TAB_LIVE && !handler.hasMessages(REFRESH_DELAY_MS)) {
                            Message message = new Message();
                            message.what = REFRESH_DELAY_MS;
                            handler.sendMessageDelayed(message, REFRESH_DELAY_MS);
                        }
                    }
                });
    }

    /**
     * Same paging and rollback as loadComments, over the live messages in sortOrder. It cancels
     * any queued poll first and does not queue a new one itself.
     */
    private void loadMessages(final boolean append) {
        if (append) {
            messagePage++;
        } else {
            messagePage = 1;
        }
        handler.removeMessages(REFRESH_DELAY_MS);
        NetworkManager.INSTANCE.getRmcLiveApi().getLiveContents(liveId, PAGE_SIZE, messagePage, sortOrder)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<GovernmentZhiboBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<GovernmentZhiboBo> data) {
                        if (data != null && data.size() >= PAGE_SIZE) {
                            messageAdapter.loadMoreComplete();
                        } else {
                            messageAdapter.loadMoreEnd();
                        }
                        if (!append) {
                            messageAdapter.setNewData(data);
                        } else if (data != null && data.size() > 0) {
                            messageAdapter.addData(data);
                        }
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        super.showMessage(response);
                        if (append) {
                            messagePage--;
                            messageAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (append) {
                            messagePage--;
                            messageAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        messageRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches the room's goods for this live id and keyword, unpaged, and replaces the list. The
     * spinner is stopped only if the goods page exists.
     */
    private void loadGoods() {
        NetworkManager.INSTANCE.getShopApi()
                .getGoods(liveId, keyword)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<GoodsBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<GoodsBo> data) {
                        goodsAdapter.setNewData(data);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        if (goodsRefresh != null) {
                            goodsRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Records the tab, moves the pager there and loads the tab's list if it is empty. The messages
     * tab also queues a poll for 30000 ms later, and the other tabs cancel it. Setting the page
     * that is already shown does not fire onPageSelected again, so selectTab and this method do
     * not recurse. The goods branch does nothing more until the pager has a third page.
     */
    private void showTab(@ListType int tab) {
        currentTab = tab;
        if (tab == TAB_LIVE) {
            viewPager.setCurrentItem(0, true);
            if (messageAdapter.getData().size() <= 0)
                loadMessages(false);
            Message message = new Message();
            message.what = REFRESH_DELAY_MS;
            handler.sendMessageDelayed(message, REFRESH_DELAY_MS);
        } else if (tab == TAB_COMMENT) {
            handler.removeMessages(REFRESH_DELAY_MS);
            viewPager.setCurrentItem(1, true);
            if (commentAdapter.getData().size() <= 0)
                loadComments(false);
        } else {
            handler.removeMessages(REFRESH_DELAY_MS);
            if (pagerAdapter.getCount() > 2) {
                viewPager.setCurrentItem(2, true);
                if (goodsAdapter != null && goodsAdapter.getData().size() <= 0)
                    loadGoods();
            }
        }
    }

    /**
     * Puts the new comment first, where the newest-first list expects it.
     */
    private void addComment(LiveCommentBo data) {
        commentAdapter.addData(0, data);
    }

    /**
     * Prepends every pending message as one block, in the order the poll returned them.
     */
    private void showPendingMessages() {
        messageAdapter.addData(0, pendingMessages);
    }

    /**
     * Flips between 0 and 1 and reloads page 1. Outside the messages tab the order is left alone.
     */
    private void toggleSortOrder() {
        if (currentTab == TAB_LIVE) {
            sortOrder = sortOrder == 0 ? 1 : 0;
            loadMessages(false);
        }
    }
}
