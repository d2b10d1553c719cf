/*
 * Reads news items aloud through the iFlytek speech synthesizer, held as one process-wide
 * instance. speakNews notifies listeners, then either speaks a body cached in SpHelper or fetches
 * it from the remote API first. speakText strips spaces and "&…;" spans, cuts the text into
 * 4000-character chunks and starts the first one. The synthesizer listener's onCompleted drops the
 * finished chunk, then speaks the next chunk or asks nextCallback for another item, so playback
 * chains on until there are no more items or an error occurs. isIdle and startTime mark one
 * listening session for analytics, and fetchGeneration lets stop() discard a fetch that is still
 * in flight.
 */
package com.eltaria.utils

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.bean.NewsBo
import com.bean.NewsContentBo
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.SynthesizerListener
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.App
import com.velneria.baseblock.util.LogUtil
import com.velneria.baseblock.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsPlayerHelper private constructor() {
    companion object {
        var currentText = ""
        @Volatile
        private var instance: NewsPlayerHelper? = null

        /**
         * Double-checked locking over the volatile field; after release() clears it, the next call
         * builds a new helper with a new synthesizer.
         */
        fun getInstance(): NewsPlayerHelper {
            if (null == instance) {
                synchronized(this) {
                    if (null == instance) {
                        instance = NewsPlayerHelper()
                    }
                }
            }
            return instance!!
        }
    }

    private lateinit var application: Application
    private lateinit var synthesizer: SpeechSynthesizer
    /**
     * Chunks still to speak for the current item; index 0 is the one now playing, and onCompleted
     * removes it once it is done.
     */
    private val textChunks = ArrayList<String>()

    /**
     * Raised by stop() so a content request that returns afterwards does not start speaking.
     */
    private var fetchGeneration = 0

    /**
     * 获取下一篇新闻播放
     */
    var nextCallback: NewsPlayerGetNextCallback? = null

    /**
     * 开始播报的时间，单位毫秒
     */
    private var startTime = System.currentTimeMillis()
    /**
     * True between sessions. onSpeakBegin clears it only on the first chunk, and finishPlayback
     * sets it again, so a session spanning several items logs one start event and one duration.
     */
    private var isIdle = true
    private val synthesizerListener = object : SynthesizerListener {
        // Called by the synthesizer after each chunk, and directly with null by speakText when
        // there is nothing to say. On error the session ends and the remaining chunks are dropped.
        override fun onCompleted(error: SpeechError?) {
            LogUtil.d("tts onCompleted : ${error?.message}")
            if (null != error) {
                ToastUtil.showToast("播放失败，请稍后重试")
                LogUtil.d(error.errorDescription ?: "")
                finishPlayback()
                textChunks.clear()
            } else {
                // The list may already be empty when speakText calls in directly, so only an
                // existing head is removed.
                if (textChunks.size > 0) {
                    textChunks.removeAt(0)
                }
                if (textChunks.size > 0) {
                    synthesizer.startSpeaking(textChunks[0], this)
                } else {
                    // A null result from the callback, or having no callback at all, ends the
                    // session.
                    val nextNews = nextCallback?.getNextNews()
                    if (null == nextNews) {
                        finishPlayback()
                    } else {
                        speakNews(nextNews)
                    }
                }
            }
        }

        override fun onEvent(p0: Int, p1: Int, p2: Int, p3: Bundle?) {
            LogUtil.d("tts onEvent: $p0 , $p1 , $p2 , $p3")
        }

        override fun onBufferProgress(p0: Int, p1: Int, p2: Int, p3: String?) {
        }

        override fun onSpeakPaused() {
            LogUtil.d("tts onSpeakPaused")
        }

        override fun onSpeakResumed() {
            LogUtil.d("tts onSpeakResumed")
        }

        override fun onSpeakProgress(p0: Int, p1: Int, p2: Int) {
        }

        // Fires for every chunk and item; the isIdle guard lets only the first one notify
        // listeners and log the event.
        override fun onSpeakBegin() {
            if (isIdle) {
                isIdle = false
                startTime = System.currentTimeMillis()
                listeners.forEach { it.onSpeakBegin() }
                PageAnalyticsHelper.onEvent(application, "ListeningNews", null)
            }
            LogUtil.d("tts onSpeakBegin")
        }
    }

    /**
     * A plain list with no duplicate check: a listener added twice is notified twice, and each
     * removeListener call drops one copy.
     */
    private val listeners = ArrayList<NewsPlayerListener>()

    /**
     * The speech utility is created before initSynthesizer runs, so it exists when the synthesizer
     * is built.
     */
    init {
        application = App.getApplication()
        SpeechUtility.createUtility(application, "appid=YOUR_APP_ID")
        initSynthesizer()
    }

    /**
     * After destroy this object must not be used again; getInstance returns a new one.
     */
    fun release() {
        synthesizer.destroy()
        instance = null
    }

    fun addListener(listener: NewsPlayerListener?) {
        if (null != listener) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: NewsPlayerListener?) {
        if (null != listener) {
            listeners.remove(listener)
        }
    }

    /**
     * Bumping the generation makes a pending fetch's onSuccess return early. finishPlayback
     * notifies listeners even if nothing was playing.
     */
    fun stop() {
        fetchGeneration++
        synthesizer.stopSpeaking()
        finishPlayback()
    }

    /**
     * Refetches when no upTime is cached (0), the cached body is empty, or the cached upTime is
     * older. For example, cached 100 and item 120 refetches, while cached 120 and item 120 uses
     * the cache. The spoken text is "title,body".
     */
    fun speakNews(newsBo: NewsBo) {
        listeners.forEach { it.onNewsPrepared(newsBo) }
        val content = SpHelper.getNewsContent(newsBo.id)
        val upTime = SpHelper.getNewsUptime(newsBo.id)
        if (upTime == 0L
                || TextUtils.isEmpty(content)
                || upTime < newsBo.upTime) {
            fetchContentAndSpeak(newsBo)
        } else {
            speakText("${newsBo.title},$content")
        }
    }

    /**
     * Duration is in whole seconds, e.g. 95,400 ms gives 95. Listeners are told every time, but
     * analytics only when a session was active.
     */
    private fun finishPlayback() {
        if (!isIdle) {
            isIdle = true
            val seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            LogUtil.d("tts 播放时长（秒）：$seconds")
            PageAnalyticsHelper.onEventValue(application, "TimeSpentListening", null, seconds)
        }
        listeners.forEach { it.onPlaybackFinished() }
    }

    /**
     * Voice, speed, volume and engine are set once here and apply to every later startSpeaking.
     */
    private fun initSynthesizer() {
        synthesizer = SpeechSynthesizer.createSynthesizer(application) { code ->
            LogUtil.d("tts init $code")
        }
        synthesizer.setParameter("voice_name", "xiaoyan")
        synthesizer.setParameter("speed", "30")
        synthesizer.setParameter("volume", "80")
        synthesizer.setParameter("engine_type", "cloud")
    }

    private fun speakText(text: String?) {
        if (null == text || text.isEmpty()) {
            synthesizerListener.onCompleted(null)
            return
        }
        textChunks.clear()
        // Removes every ASCII space, so "a b c" becomes "abc".
        var tempText = text.replace(" ".toRegex(), "")
        //处理HTML编码
        run {
            // Removes spans from '&' to the next ';', e.g. "a&nbsp;b" becomes "ab". Every copy of
            // a span goes at once. The loop stops when no pair is left or the last span was 10 or
            // more apart.
            val endIndexLimit = 10//&与;之间的最大距离
            // Starting both at 1 makes the first check 0 < 10, so the loop always runs at least
            // once.
            var indexStart = 1 //起点
            var indexEnd = 1
            while (tempText.isNotEmpty() && indexEnd - indexStart < endIndexLimit) {
                indexStart = tempText.indexOf("&")
                indexEnd = tempText.indexOf(";", indexStart)
                if (indexStart != -1 && indexEnd != -1) {
                    tempText = tempText.replace(tempText.substring(indexStart, indexEnd + 1), "")
                } else {
                    break
                }
            }
        }
        // For example, 9,000 characters become chunks of 4000, 4000 and 1000. Only the first is
        // started here, and onCompleted plays the rest.
        if (tempText.isNotEmpty()) {
            //按4000个字符分段
            while (tempText.length > 4000) {
                textChunks.add(tempText.substring(0, 4000))
                tempText = tempText.substring(4000)
            }
            if (tempText.isNotEmpty()) textChunks.add(tempText)
            synthesizer.startSpeaking(textChunks[0], synthesizerListener)
        } else {
            // Text that is empty after stripping counts as a finished item, so playback moves to
            // the next one.
            synthesizerListener.onCompleted(null)
        }
    }

    /**
     * Unless stop() was called meanwhile, speaks the fetched body, then caches the body and upTime
     * under the item id so the next play skips the request. Errors and server messages end playback.
     */
    private fun fetchContentAndSpeak(news: NewsBo) {
        // The generation is captured now and compared when the reply arrives.
        val generation = fetchGeneration
        // The request runs on the io scheduler and the result on the main thread, where the
        // synthesizer and listeners are used.
        NetworkManager.remoteApi
                .getArticleContentById(news.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefObserver<NewsContentBo>(application, false) {
                    override fun onSuccess(bo: NewsContentBo?) {
                        if (generation != fetchGeneration) return
                        val content = bo?.content
                        // A null body still speaks the title; only a non-null body is cached
                        // together with the item's upTime.
                        speakText("${news.title},${content ?: ""}")
                        if (null != content) {
                            SpHelper.setNewsContent(content, news.id)
                            SpHelper.setNewsUptime(news.upTime, news.id)
                        }
                    }

                    // After the base class handles the error or server message, the session is
                    // ended so listeners are not left waiting.
                    override fun handleError(e: Throwable) {
                        super.handleError(e)
                        finishPlayback()
                    }

                    override fun showMessage(t: BaseResponse<NewsContentBo>) {
                        super.showMessage(t)
                        finishPlayback()
                    }
                })
    }
}
