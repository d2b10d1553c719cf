/*
 * Shows a picture gallery for a news item passed in the launching intent. It fetches the gallery
 * by that item's id, builds one page per picture in a ViewPager, and shows the title, a caption
 * and a "current/total" counter. Once the pictures are set up it requests recommended news by the
 * intent item's keyword and, if any come back, appends a recommendation page on which the caption
 * area and share button are hidden. A successful load also enables sharing and, for logged-in
 * users, reports a read credit. A failed load shows an error layout, and tapping it retries.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bean.NewsBo;
import com.bean.PicsContentBo;
import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.fragment.PicsFragment;
import com.eltaria.fragment.PicsRecommendFragment;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.DefSimpleObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class PicsContentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager                 picPager;
    private ImageButton               backButton;
    private TextView                  titleView;
    private TextView                  memoView;
    private TextView                  countView;
    private ImageView                 shareButton;
    private FragmentViewPagerAdapter  pagerAdapter;
    /**
     * Picture pages in gallery order, plus at most one recommendation page appended after the
     * adapter is built and followed by notifyDataSetChanged.
     */
    private List<Fragment>            fragments = new LinkedList<>();
    /**
     * The gallery loaded from the server, null until the first successful load; the share listener
     * is attached only in onNewsLoaded, after this is set.
     */
    private NewsBo                    news;
    /**
     * The item passed by start or startOnNewTask; it supplies the id for the gallery request and
     * the keyword for recommendations.
     */
    private NewsBo                    newsFromIntent;
    private LinearLayout              loadingLayout;
    private LinearLayout              errorLayout;
    private LinearLayout picContextLayout;
    /**
     * Set only when recommendations are non-empty; onPageSelected compares each selected page
     * against it.
     */
    private PicsRecommendFragment     recommendFragment;

    public static void start(Context context, NewsBo news) {
        Intent intent = new Intent(context, PicsContentActivity.class);
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
     * context that is not itself an activity.
     */
    public static void startOnNewTask(Context context, NewsBo news) {
        Intent intent = new Intent(context, PicsContentActivity.class);
        intent.putExtra("news", news);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pics_content;
    }

    @Override
    protected void initData() {
        super.initData();
        picPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.ibtn_back);
        loadingLayout = findViewById(R.id.layout_loading);
        errorLayout = findViewById(R.id.layout_error);
        titleView = findViewById(R.id.text_title);
        memoView = findViewById(R.id.text_memo);
        countView = findViewById(R.id.text_count);
        shareButton = findViewById(R.id.ibtn_share);
        picContextLayout=findViewById(R.id.layout_picContext);
    }

    @Override
    protected void initView() {
        super.initView();
        setStatusBarColor(ContextCompat.getColor(context, R.color.black));

        backButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        if (extras != null) {
            newsFromIntent = (NewsBo) extras.getSerializable("news");
        }
        // loadNewsDetail reads newsFromIntent's id, so the intent must carry a "news" extra.
        loadNewsDetail();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_share:
                shareNews();
                break;
            // Retry: shows the loading layout and hides the error layout before requesting again.
            case R.id.layout_error:
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadNewsDetail();
                break;
            default:
                break;
        }
    }

    private void shareNews() {
        // Default share image, used when the item has no list image or its image is a GIF.
        String shareImg = "http://news.example/style/images/app-logo.jpg";
        String listImg = news.getImage();
        // e.g. "a.jpg" is shared through buildImageUrl, while "a.gif" falls back to the default
        // image.
        if (!TextUtils.isEmpty(listImg) && !listImg.endsWith(".gif")) {
            shareImg = NetUtils.buildImageUrl(news.getImage());
        }

        // The shared link is the base URL plus the article path and the gallery id.
        String url = PropertiesUtil.getBaseUrl() + "weixin/article.html?id=" + news.getId();
        ShareHelper.shareWithImageAndUrl(news.getTitle(), news.getContext(), shareImg, url);
    }

    /**
     * Builds one PicsFragment per gallery entry from its file URL; the recommendation request
     * starts only after the pager has its adapter, because its callback calls
     * pagerAdapter.notifyDataSetChanged.
     */
    private void addPicFragments(List<PicsContentBo> picContents) {
        PicsFragment picFragment;
        for (PicsContentBo content : picContents) {
            picFragment = PicsFragment.newInstance(content.getFileUrl());
            fragments.add(picFragment);
        }
        pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        picPager.setAdapter(pagerAdapter);
        getRecommendPicsData();
        picPager.addOnPageChangeListener(this);
        // Keeps every picture page alive at once; the count is taken before any recommendation
        // page is added.
        picPager.setOffscreenPageLimit(fragments.size());
    }

    private void loadNewsDetail() {
        NetworkManager.INSTANCE.getRemoteApi()
                .getGalleryById(newsFromIntent.getId())
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<NewsBo>(context) {
                    @Override
                    protected void onSuccess(NewsBo bo) {
                        onNewsLoaded(bo);
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        // After the default message, shows the error layout so the user can tap it
                        // to retry.
                        super.showMessage(response);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    protected void onNewsLoaded(NewsBo bo) {
                        news = bo;
                        // The counter starts on page 1, e.g. "1/8" for eight pictures.
                        countView.setText("1"+"/"+bo.getGalleryList().size());
                        titleView.setText(bo.getTitle());
                        memoView.setText(bo.getContext());
                        addPicFragments(bo.getGalleryList());
                        // The share listener is attached only now, so shareNews never runs while
                        // news is null.
                        shareButton.setOnClickListener(PicsContentActivity.this);
                        submitUserReadHistory();
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // Hides the loading layout once the request finishes, after
                        // super.onFinish.
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Requests recommended news for the intent item's keyword and "1"; showMessage is overridden
     * empty, so a failed request shows nothing.
     */
    public void getRecommendPicsData() {

        NetworkManager.INSTANCE.getRemoteApi()
                .getRecommendedNews(newsFromIntent.getKeyword(),"1")
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<NewsBo>>(context) {
                    @Override
                    protected void onSuccess(List<NewsBo> collectionList) {
                        onRecommendLoaded(collectionList);
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                    }


                    protected void onRecommendLoaded(List<NewsBo> collectionList) {
                        // A null or empty result adds no page and leaves recommendFragment null.
                        if(collectionList==null||collectionList.size()<=0){
                            return;
                        }
                        recommendFragment = PicsRecommendFragment.newInstance(collectionList);
                        //推荐页面追加到最后
                        fragments.add(fragments.size(),recommendFragment);
                        pagerAdapter.notifyDataSetChanged();

                    }

                });
    }

    /**
     * Only for logged-in users: posts a "read_news" credit with the user id and phone number and
     * toasts the server's message; errors and failures are dropped by the empty handlers.
     */
    private void submitUserReadHistory() {
        if (UserManager.isLoggedIn()) {

            NetworkManager.INSTANCE.getRemoteApi()
                    .addCredit(UserManager.getUserId(context), UserManager.getUserInfo(context).getUserPhone(), "read_news")
                    .compose(getObservableTransformer())
                    .subscribe(new DefSimpleObserver<BaseResponse<Object>>(context, false) {
                        @Override
                        protected void onSuccess(BaseResponse<Object> datas) {
                              ToastUtil.INSTANCE.showToast(datas.getMessage());
                        }

                        @Override
                        protected void handleError(Throwable t) {

                        }

                        @Override
                        protected void onFailure(BaseResponse<Object> response) {

                        }
                    });
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // The caption area and share button are hidden on the recommendation page and shown on any
        // picture page.
        if(recommendFragment!=null &&fragments.get(index).equals(recommendFragment) ){
            picContextLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }else{
            picContextLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }

        // The total counts pictures only; the recommendation page is not included.
        countView.setText(index + 1 + "/" + news.getGalleryList().size());
        // The memo is set only when i equals index and index is a picture position, so on the
        // recommendation page the memo text stays as it was.
        for (int i = 0; i < news.getGalleryList().size()+1; i++) {
            if(index<news.getGalleryList().size()&&i == index) {
                PicsContentBo picsContent = news.getGalleryList().get(index);
                memoView.setText(picsContent.getMemo());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


}
