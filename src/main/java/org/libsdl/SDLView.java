/*
 * Static bridge between Java and a native library: it holds the rendering Surface, forwards text
 * messages to one registered handler, filters log output by a level, and owns a single streaming
 * AudioTrack. ensureInit runs nativeInit once, guarded by a flag. openAudio must succeed before
 * writeAudio is called, because both write methods use audioTrack directly. closeAudio stops,
 * releases and clears the track so that a later openAudio builds a new one. The muted flag is
 * shared by setMuted and openAudio, so a mute set before any track exists still applies to the
 * next track.
 */
package org.libsdl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;

public class SDLView {
    /**
     * Set only after nativeInit returns, so ensureInit calls nativeInit only while this is still
     * false.
     */
    static boolean initialized;

    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_ERROR = 2;

    private static int logLevel = LEVEL_BASIC;
    public static Surface surface;
    static OnMessageHandler messageHandler;

    private static boolean muted;
    protected static AudioTrack audioTrack;

    public static void ensureInit() {
        if (!initialized) {
            nativeInit();
            initialized = true;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int priority, String msg) {
        if (logLevel == LEVEL_OFF) return;
        // LEVEL_ERROR still prints every message, but raises each one to error priority;
        // LEVEL_BASIC keeps the caller's priority.
        if (logLevel == LEVEL_ERROR) priority = Log.ERROR;

        switch (priority) {
            case Log.VERBOSE: Log.v("VideoPlayer", msg); break;
            case Log.DEBUG: Log.d("VideoPlayer", msg); break;
            case Log.INFO: Log.i("VideoPlayer", msg); break;
            case Log.WARN: Log.w("VideoPlayer", msg); break;
            case Log.ERROR: Log.e("VideoPlayer", msg); break;
            case Log.ASSERT: Log.wtf("VideoPlayer", msg); break;
            // Any value that is not one of the Log priority constants is logged at debug.
            default: Log.d("VideoPlayer", msg); break;
        }
    }

    public static Surface getSurface() {
        return surface;
    }

    public interface OnMessageHandler {
        void onMessage(String msg);
    }

    public static void setMessageHandler(OnMessageHandler handler) {
        messageHandler = handler;
    }


    /**
     * With no handler registered, the message is dropped.
     */
    public static void postMessage(String msg) {
        if (messageHandler != null) {
            messageHandler.onMessage(msg);
        }
    }

    public static void setMuted(boolean newMuted) {
        // Stored even when no track exists, so openAudio can apply it to a track created later.
        muted = newMuted;
        if (audioTrack != null) {
            if (muted) {
                audioTrack.setStereoVolume(0, 0);
            } else {
                audioTrack.setStereoVolume(1, 1);
            }
        }
    }

    public static int openAudio(
            int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {

        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        // Bytes per frame, e.g. stereo 16-bit gives 2*2 = 4; a 4097-byte platform minimum then
        // becomes (4097+3)/4 = 1025 frames.
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        log(Log.DEBUG, "SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " " + (sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");

        // Never go below the platform's minimum buffer size, rounded up to whole frames
        desiredFrames = Math.max(desiredFrames,
                (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);

        // If a track is already open, it is kept with its old format and rate, and the call
        // returns 0 without applying the new arguments.
        if (audioTrack == null) {
            // Up to three attempts are made; each track that fails to initialize is released,
            // followed by a 500 ms pause.
            for (int attempt = 0; attempt < 3; attempt++) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);

                // Mute is applied before the state check, so a track that succeeds starts out
                // silent.
                if (muted) {
                    audioTrack.setStereoVolume(0, 0);
                }

                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    break;
                }

                audioTrack.release();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // All attempts may have failed to produce an initialized track
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                log(Log.ERROR, "Failed during initialization of Audio Track");
                // Cleared so the next openAudio attempts creation from scratch; -1 tells the
                // caller that audio is unavailable.
                audioTrack = null;
                return -1;
            }

            // A MODE_STREAM track only plays what is written after play() has been called.
            audioTrack.play();
        }

        log(Log.DEBUG, "SDL audio: got " +
                ((audioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " +
                ((audioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " +
                (audioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");

        return 0;
    }

    /**
     * write may accept only part of the array, so the offset advances by each count: 1024 shorts
     * with a first write of 600 lead to a second write of 424 from offset 600. A return of 0
     * sleeps 1 ms and retries; a negative return logs and drops the rest.
     */
    public static void writeAudio(short[] buffer) {
        final int sz = buffer.length;
        for (int i = 0; i < sz; ) {
            final int result = audioTrack.write(buffer, i, sz - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
            } else {
                log(Log.WARN, "SDL audio: error return from write(short)");
                return;
            }
        }
    }


    /**
     * Same loop as the short[] version, but offsets and counts are in bytes, for 8-bit tracks.
     */
    public static void writeAudio(byte[] buffer) {
        final int sz = buffer.length;
        for (int i = 0; i < sz; ) {
            final int result = audioTrack.write(buffer, i, sz - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
            } else {
                log(Log.WARN, "SDL audio: error return from write(byte)");
                return;
            }
        }
    }

    /**
     * stop comes before release; without a track, only the end message is logged.
     */
    public static void closeAudio() {
        if (audioTrack != null) {
            log(Log.WARN, "SDL audio: audioQuit progress");
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        log(Log.WARN, "SDL audio: audioQuit end");
    }

    public static native void onNativeResize(int x, int y, int format);

    public static native void onNativeSurfaceChanged();

    public static native void onNativeSurfaceDestroyed();

    /**
     * Package-private; other classes reach it through ensureInit.
     */
    static native void nativeInit();

    public static native void nativeQuit();

    public static native void nativePause();

    public static native void nativeResume();
}
