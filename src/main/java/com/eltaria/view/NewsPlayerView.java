/*
 * Reads news aloud through a SpeechSynthesizer behind a small control bar. It speaks a title plus
 * brief, a title plus full article text, or arbitrary text split into 4000-character chunks.
 * Article text is cached per news id and fetched over the network when it is missing or stale.
 * Synthesizer callbacks update the play/pause icon, the isPaused flag and two optional listeners.
 * When a news session ends, a delayed message clicks the next button, which asks the player
 * listener to move on. The constructor inflates the views, wires the clicks and creates the
 * synthesizer; release destroys the synthesizer.
 */
package com.eltaria.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.NewsBo;
import com.bean.NewsContentBo;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于普通新闻播放的控件
 */
public class NewsPlayerView implements View.OnClickListener {
    private View rootView;
    private TextView titleView;
    private TextView sexView;
    private TextView typeView;
    private ImageView lastView;
    private ImageView nextView;
    private ImageView playView;
    private ImageView exitView;
    private Context context;
    /**
     * Id of the item whose speech last completed. messageHandler checks it against currentNews
     * before advancing.
     */
    private String currentNewsId;
    private NewsPlayerListener listener;
    //语音合成对象
    private SpeechSynthesizer synthesizer;
    //各种状态标记位
    private boolean isPaused = true;

    /**
     * 0 selects the voice set in initSynthesizer and 1 selects the alternate voice; the text_sex
     * click flips it.
     */
    private int voiceType = 0;
    /**
     * 0 reads the title plus the brief; any other value reads the title plus the full content. The
     * text_type click flips it.
     */
    private int summaryMode = 0;
    /**
     * Pending chunks from playText. Index 0 is the chunk being spoken, and onCompleted removes it
     * when it finishes.
     */
    private final List<String> textChunks = new ArrayList<>();
    private onSateChangedLinstener stateListener;
    private boolean isMuted;
    private NewsBo currentNews;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so this
     * object must be created on a thread that has one, such as the main thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs 2 s after a news session completes. It advances through the next button only if
            // speech is not paused and the item still matches. With no current item it only stops
            // the synthesizer.
            if (currentNews != null) {
                if (!isPaused && currentNews.getId() == currentNewsId) {
                    if (nextView != null) {
                        // performClick goes through onClick, so auto-advance uses the same onNext
                        // path as a user tap.
                        nextView.performClick();
                    }
                }
            } else {
                if (synthesizer != null) {
                    synthesizer.stopSpeaking();
                }
            }


        }
    };

    /**
     * 创建对象，完成属性的赋值和UI的初始化
     */
    public NewsPlayerView(Context context) {
        super();

        rootView = View.inflate(context, R.layout.view_newsplayer, null);
        titleView = rootView.findViewById(R.id.text_title);
        sexView = rootView.findViewById(R.id.text_sex);
        typeView = rootView.findViewById(R.id.text_type);
        lastView = rootView.findViewById(R.id.iv_last);
        nextView = rootView.findViewById(R.id.iv_next);
        playView = rootView.findViewById(R.id.iv_player);
        exitView = rootView.findViewById(R.id.iv_exit);

        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
        // Assigned before setupListeners, because initSynthesizer passes context to
        // createSynthesizer. Moving this line after that call would pass null.
        this.context = context;
        setupListeners();
    }

    private void setupListeners() {
        sexView.setClickable(true);
        typeView.setClickable(true);
        lastView.setClickable(true);
        nextView.setClickable(true);
        exitView.setClickable(true);
        titleView.setClickable(true);
        playView.setClickable(false);

        sexView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        lastView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        playView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        initSynthesizer();
    }

    private void initSynthesizer() {

        // These parameters are set once. onClick later changes only voice_name, which is heard
        // when playNews restarts speech.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        synthesizer.setParameter("voice_name", "xiaoyan");//设置发音人
        synthesizer.setParameter("speed", "30");//设置语速
        synthesizer.setParameter("volume", "80");//设置音量
        synthesizer.setParameter("engine_type", "cloud"); //设置云端
    }


    /**
     * Full mode uses cached content unless it is missing or older than the news item. For example,
     * a cached uptime of 100 with a news upTime of 120 refetches. The chunk queue from playText is
     * cleared here.
     */
    public void playNews(NewsBo newsBo) {
        textChunks.clear();
        currentNews = newsBo;
        // The cache key is the id converted to a string, the same key fetchNewsContent writes.
        String content = SpHelper.INSTANCE.getNewsContent(currentNews.getId() + "");
        long uptime = SpHelper.INSTANCE.getNewsUptime(currentNews.getId() + "");
        titleView.setText("正在播放：" + currentNews.getTitle());
        // Brief mode speaks at once and uses neither the cache nor the network.
        if (summaryMode == 0) {
            synthesizer.startSpeaking(newsBo.getTitle() + "," + newsBo.getBrief(), synthesizerListener);
        } else {
            // When a fetch is needed, speech starts only when the response arrives in
            // fetchNewsContent's onSuccess.
            if (uptime == 0 || TextUtils.isEmpty(content) || uptime < newsBo.getUpTime())
                fetchNewsContent(newsBo.getId() + "");
            else
                synthesizer.startSpeaking(newsBo.getTitle() + "," + content, synthesizerListener);
        }
    }

    //播放传入的文字
    public void playText(String text) {

        //清空原有的数据队列
        textChunks.clear();

        //去除空格
        text = text.replace(" ", "");

        //去除 &xxx; 形式的转义字符
        int start = 1, end = 1;
        // start and end begin at 1 so the first test passes. Each pass removes the span from the
        // first '&' to the next ';' after it, so "a&nbsp;b" becomes "ab". The span is removed as
        // literal text. The length test uses the previous span, so the loop ends after removing a
        // span of 10 or more characters.
        while (!TextUtils.isEmpty(text) && end - start < 10) {

            start = text.indexOf("&");
            end = text.indexOf(";", start);

            //结束循环
            if (start == -1 || end == -1) break;

            // replace removes every occurrence of the span, so repeated identical entities go in
            // one pass. For example, "a&nbsp;b&nbsp;c" becomes "abc".
            String spescial = text.substring(start, end + 1);

            text = text.replace(spescial, "");

        }

        //判断为空后进行进行分段处理
        if (!TextUtils.isEmpty(text)) {
            // Splits the text into fixed 4000-character pieces. For example, 9000 characters give
            // chunks of 4000, 4000 and 1000.
            while (text.length() > 4000) {
                textChunks.add(text.substring(0, 4000));
                text = text.substring(4000);
            }

            // The remainder, at most 4000 characters, is always added, so the list has at least
            // one entry when speaking starts.
            textChunks.add(text);

            //播放第一条
            synthesizer.startSpeaking(textChunks.get(0), synthesizerListener);
        }

    }


    /**
     * Nothing here recreates the synthesizer after destroy, so release has to be the last call
     * made on this object.
     */
    public void release() {
        if (synthesizer.isSpeaking()) {
            synthesizer.stopSpeaking();
        }

        playView.setImageResource(R.mipmap.ic_player);

        synthesizer.destroy();

        titleView.setText("点击任意标题开始听新闻");
    }

    public boolean isSpeaking() {
        return synthesizer.isSpeaking();
    }

    /**
     * Unlike the play button in onClick, pause and resume do not call synthesizerListener
     * themselves. The icon and isPaused change only through whatever callbacks the synthesizer
     * sends.
     */
    public void pause() {
        synthesizer.pauseSpeaking();
    }

    public void resume() {
        synthesizer.resumeSpeaking();
    }

    public View getView() {
        return this.rootView;
    }

    public void setPlayerListener(NewsPlayerListener listener) {
        this.listener = listener;
    }

    public void setStateListener(onSateChangedLinstener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * subscribeOn runs the request on the io scheduler, and observeOn delivers onSuccess on the
     * main thread, where the views and the synthesizer are used.
     */
    private void fetchNewsContent(String newsId) {
        NetworkManager.INSTANCE.getRemoteApi().getArticleContentById(newsId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefObserver<NewsContentBo>(context, false) {
                    @Override
                    protected void onSuccess(NewsContentBo result) {

                        // Drops a response that arrives after playNews has moved to another item,
                        // so a late fetch does not read the wrong article.
                        if (currentNews == null || !newsId.equals(currentNews.getId() + "")) {
                            return;
                        }

                        if (synthesizer != null) {

                            synthesizer.startSpeaking(currentNews.getTitle() + "," + result.getContent(), synthesizerListener);

                            // The cache is written only after a successful fetch and stores the
                            // item's upTime. The next full-mode playNews then finds content that
                            // is not older than the item and speaks it without fetching.
                            SpHelper.INSTANCE.setNewsContent(result.getContent(), currentNews.getId() + "");
                            SpHelper.INSTANCE.setNewsUptime(currentNews.getUpTime(), currentNews.getId() + "");
                        }

                    }
                });
    }

    /**
     * Listener会调用当前对象的方法
     */
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        //开始播放
        @Override
        public void onSpeakBegin() {
            // Setting isPaused to false lets messageHandler auto-advance, and makes the play
            // button pause rather than resume.
            isPaused = false;
            playView.setClickable(true);
            playView.setImageResource(R.mipmap.ic_pause);

            if (stateListener != null)
                stateListener.onPlayStarted();

            if (listener != null)
                listener.onPlaying();

        }

        //暂停播放
        @Override
        public void onSpeakPaused() {
            isPaused = true;
            playView.setImageResource(R.mipmap.ic_player);

            if (listener != null)
                listener.onPaused();
        }

        //缓冲进度
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

            LogUtil.INSTANCE.log("percent", "cache：" + percent);
        }

        //播放进度
        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }


        //恢复播放回调接口
        @Override
        public void onSpeakResumed() {
            isPaused = false;
            playView.setImageResource(R.mipmap.ic_pause);

            if (listener != null)
                listener.onPlaying();
        }

        //会话结束回调接口
        @Override
        public void onCompleted(SpeechError error) {

            // An error counts as a failure only while speech is not paused. An error that arrives
            // after a pause takes the completion branch instead.
            if (error != null && !isPaused) {
                ToastUtil.INSTANCE.showToast("播放失败，请稍后重试");
                playView.setImageResource(R.mipmap.ic_player);
            } else {

                if (currentNews != null) {
                    // Recorded so the delayed message can tell whether the same item is still
                    // current 2 s later.
                    currentNewsId = currentNews.getId();
                }

                //延时后播放下一条
                if (textChunks.size() <= 0)
                    messageHandler.sendEmptyMessageDelayed(0, 2000);


            }

            //每次播放完毕，则移除对应的文本数据
            if (textChunks.size() > 0) {
                // Removes the chunk that just finished. For playNews sessions the queue is already
                // empty, so nothing is removed.
                textChunks.remove(0);
            }

            // Starts the next chunk with the same listener, so this callback runs once per chunk.
            // onQueueFinished fires after the last chunk, and also after every playNews session.
            if (textChunks.size() > 0) {
                synthesizer.startSpeaking(textChunks.get(0), synthesizerListener);
            } else if (stateListener != null) {
                stateListener.onQueueFinished();
            }

        }

        //会话事件回调接口
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtil.INSTANCE.log("playerview", eventType + ":::" + arg1 + ":::" + arg2);
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_sex:

                // Switching the voice restarts the current item through playNews, even while
                // paused.
                if (voiceType == 0) {
                    voiceType = 1;
                    sexView.setText("男声");
                    synthesizer.setParameter("voice_name", "xiaoyu");
                } else {
                    voiceType = 0;
                    sexView.setText("女声");
                    synthesizer.setParameter("voice_name", "xiaoyan");
                }

                if (currentNews != null) {
                    playNews(currentNews);
                }
                break;
            case R.id.text_type:

                if (summaryMode == 0) {
                    summaryMode = 1;
                    typeView.setText("全文");
                } else {
                    summaryMode = 0;
                    typeView.setText("简讯");
                }

                // Unlike the voice switch, a mode change replays only while playing. When paused,
                // the new mode applies at the next playNews.
                if (!isPaused && currentNews != null) {
                    playNews(currentNews);
                }
                break;
            case R.id.iv_last:

                if (listener != null) {
                    listener.onPrevious();
                }

                break;
            case R.id.iv_next:

                if (listener != null) {
                    listener.onNext();
                }
                break;
            case R.id.iv_player:


                // There is nothing to pause or resume until playNews has set an item.
                if (currentNews == null) {
                    return;
                }

                //判断播放状态
                if (!isPaused) {
                    synthesizer.pauseSpeaking();
                    // Calling the callback directly updates isPaused and the icon within the same
                    // click.
                    synthesizerListener.onSpeakPaused();
                } else {
                    synthesizer.resumeSpeaking();
                    synthesizerListener.onSpeakResumed();
                }

                break;
            case R.id.iv_exit:

                // Stops speech but leaves currentNews set; the listener decides what exit means.
                synthesizer.stopSpeaking();

                if (listener != null) {
                    listener.onExit();
                }

                break;
            case R.id.text_title:

                if (currentNews != null) {

                    //跳转新闻具体内容
                    UseUtil.openNewsDefault(context, currentNews);

                    // Speech is paused after the item is opened, and the icon and isPaused are
                    // updated at once, as for the play button.
                    synthesizer.pauseSpeaking();
                    synthesizerListener.onSpeakPaused();
                }

                if (listener != null) {
                    listener.onTitleClick();
                }

                break;


        }
    }


    /**
     * Both methods are called from synthesizerListener. onPlayStarted fires at every speech start,
     * including each playText chunk. onQueueFinished fires when onCompleted finds no chunk left.
     */
    public interface onSateChangedLinstener {
        void onPlayStarted();

        void onQueueFinished();
    }


}
