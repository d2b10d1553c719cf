// Stand-in for iFlytek MSC: speaks through Android's TextToSpeech instead of the iFlytek cloud.
// Android TTS cannot pause, so pause stops the utterance and resume speaks it again.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final int ERROR_TTS = 20999;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final TextToSpeech mTts;
    private SynthesizerListener mListener;
    private String mText;
    private String mUtteranceId;
    private int mUtteranceCount;
    private boolean mSpeaking;
    private boolean mPaused;
    private boolean mBegun;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : ERROR_TTS);
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (utteranceId.equals(mUtteranceId) && !mBegun) {
                            mBegun = true;
                            mListener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                finish(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(utteranceId, new SpeechError("语音合成失败"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /**
     * Only the speed and volume keys are read back, in speak; iFlytek keys such as voice_name or
     * pitch are stored but have no effect, and this stub always returns true.
     */
    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    /**
     * onBufferProgress and onSpeakProgress are never called in this stub, whereas iFlytek reports
     * buffering and playback percentages through them.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        mListener = listener;
        mText = text;
        mSpeaking = true;
        mPaused = false;
        mBegun = false;
        return speak();
    }

    private int speak() {
        mUtteranceId = "utterance" + (++mUtteranceCount);
        // iFlytek speed and volume run 0..100 with 50 as normal speed; Android takes a rate
        // factor and a 0..1 volume.
        mTts.setSpeechRate(Integer.parseInt(getParameter("speed", "50")) / 50f);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(getParameter("volume", "50")) / 100f);
        if (mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, params, mUtteranceId) != TextToSpeech.SUCCESS) {
            finish(mUtteranceId, new SpeechError("语音合成不可用"));
            return ERROR_TTS;
        }
        return 0;
    }

    private String getParameter(String key, String defaultValue) {
        String value = mParams.get(key);
        return value != null ? value : defaultValue;
    }

    private void finish(final String utteranceId, final SpeechError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (utteranceId.equals(mUtteranceId) && !mPaused) {
                    mSpeaking = false;
                    mUtteranceId = null;
                    mListener.onCompleted(error);
                }
            }
        });
    }

    public void pauseSpeaking() {
        if (mSpeaking && !mPaused) {
            mPaused = true;
            mTts.stop();
            mListener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (mSpeaking && mPaused) {
            mPaused = false;
            mListener.onSpeakResumed();
            // Speaking restarts from the beginning of the text under a new utterance id, and
            // because mBegun stays true, onSpeakBegin is not sent again.
            speak();
        }
    }

    public void stopSpeaking() {
        mSpeaking = false;
        mPaused = false;
        mUtteranceId = null;
        mTts.stop();
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public boolean destroy() {
        stopSpeaking();
        mTts.shutdown();
        return true;
    }
}
