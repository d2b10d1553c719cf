/*
 * Turns live settings into a text command line for the native engine, starts it, and then feeds it
 * raw NV21 video frames and 16-bit PCM audio buffers. onAccept fills a template with sizes,
 * filters, watermark overlays and output targets, and sets running. onDecode then pushes each
 * buffer to the engine. It counts frames and bytes on both paths so that the audio-minus-video gap
 * in avGap can decide when to drop packets and bring the two streams back in line. onRun clears
 * running and ends the engine. onEvent also clears running on stop or error and passes the event
 * on.
 */
package com.renravia.cameralive.core;

import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.renravia.cameralive.core.stream.PacketSink;
import com.renravia.cameralive.entity.AppSettings;
import com.renravia.cameralive.entity.EncodeInfo;
import com.renravia.cameralive.entity.EncodeParameters;
import com.renravia.cameralive.entity.LiveParameters;
import com.renravia.cameralive.service.model.server.base.Const;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveStreamer extends PacketSink implements NativeEngine.IEventListener, NativeEngine.ILogListener{

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 3;

    static final String TAG = "Live";

    /**
     * Each streamer owns its own engine, and the constructor registers this object as that
     * engine's log and event callback.
     */
    NativeEngine engine = new NativeEngine();

    LiveParameters params = null;
    boolean running = false;

    //EventListener
    NativeEngine.IEventListener eventListener = null;

    /**
     * Frames and bytes are counted whether they are pushed or dropped, so they measure input time
     * rather than what was sent.
     */
    long videoFrameCount;
    long audioByteCount;
    long avGap;
    long frameDurationMs;//ms
    int pendingIndex = 0;
    int lastIndex = 0;
    boolean videoPushed;
    boolean audioPushed;
    boolean pausedFlag = false;
    boolean muteFlag  = false;
    long dropCounter;


    public LiveStreamer() {
        engine.set_log_callback(this);
        engine.set_event_callback(this);

    }

    public void setEventListener(NativeEngine.IEventListener listener)
    {
       this.eventListener = listener;
    }

    /**
     * Elapsed time is frame count times the truncated frame duration: at 30 fps the duration is
     * 1000/30 = 33 ms, so 300 frames report 9900 ms, not 10000.
     */
    public void fillEncodeInfo(EncodeInfo info)
    {
        engine.encode_info(info);
        info.elapsedMs =  (int)(frameDurationMs * videoFrameCount);
    }

    @Override
    protected boolean onAccept(AppSettings apps) {

        // params must be non-null with a nonzero frameRate; the integer division below throws
        // ArithmeticException on zero, and 30 fps gives 33.
        params = apps.liveParams;
        // reset
        audioPushed = videoPushed  = false;
        frameDurationMs = (1000 / params.frameRate);
        videoFrameCount = 0;
        audioByteCount = 0;
        avGap = 0;
        dropCounter = 0;

        String cmdline =  "";
        String defaultCmdline = "cameralive_engine {report} -f rawvideo -r {r} -s {s} -pix_fmt nv21 -analyzeduration 0 -probesize 32 -buffersize {vbuffersize} -i buffer:video " +
                "-f s16le -ar {ar} -ac {ac} -analyzeduration 0 -probesize 32 -buffersize {abuffersize} -i buffer:audio " +
                "{vf} {af} {map} " +
                "-g 15 -keyint_min 15 -threads 8 -profile baseline -level 20 -preset veryfast -rc-lookahead 3 -tune zerolatency " +
                "-vcodec {vcodec} -qmin 20 -maxrate {maxrate} -bufsize {bufsize} -pix_fmt yuv420p " +
                "-acodec libfdk_aac  -b:a {b:a} -s {sout} -f flv {outflv} {out}";


        // When the configured still image exists, it is looped as the video input instead of
        // buffer:video, so raw video frames no longer feed the output.
        if (params.noVideoImagePath != null &&
                !params.noVideoImagePath.isEmpty() &&
                (new File(params.noVideoImagePath)).exists()) {

            String cmdline2 = "cameralive_engine {report} -loop 1 -i {no_video_image_path} " +
                    "-f s16le -ar {ar} -ac {ac} -analyzeduration 0 -probesize 32 -buffersize {abuffersize} -i buffer:audio " +
                    "{vf} {af} {map} " +
                    "-g 20 -r {r} -threads 4 -profile baseline -level 20 -preset veryfast -tune zerolatency " +
                    "-vcodec libx264 -qmin 20 -maxrate 8k -s 120x80 -pix_fmt yuv420p " +
                    "-acodec aac -strict experimental  -b:a {b:a}  -f flv {outflv} {out}";

            cmdline2 = cmdline2.replace("{no_video_image_path}", params.noVideoImagePath);

            cmdline = cmdline2;
            // Setting bitrate to 0 changes the shared settings object, and onDecode then returns
            // right after each video push without counting the frame.
            params.bitrate = 0;

        } else {
            cmdline = defaultCmdline;
        }

        // ROTATION_0 selects smallSizeAlt. The buffer sizes below hold heartbeatMs worth of data:
        // at 500 ms, 320x240 and 15 fps video needs 0.5*320*240*4*15 = 2304000 bytes, and 44100 Hz
        // stereo audio needs 0.5*44100*2*2 = 88200 bytes.
        EncodeParameters.Size size = null;
        if (params.screenOrientation == Surface.ROTATION_0)
            size = params.smallSizeAlt;
        else
            size = params.smallSize;

        // video format
        int vbuffersize =  (int) (params.heartbeatMs / 1000.0 * (size.width * size.height * 4 * params.frameRate));

        // audio format
        int abuffersize =  (int) (params.heartbeatMs / 1000.0 * (params.sampleRate * params.channels * 2));

        int videoWidth = size.sourceWidth;
        int videoHeight = size.sourceHeight;

        int frameRate = params.reconnectDelay != 0 ? params.reconnectDelay : params.frameRate ;


        // flip
        boolean vflip = params.screenOrientation == Surface.ROTATION_90;

        // With no flip, reconnectDelay 0 rotates once with transpose=1 and ROTATION_270 applies
        // two transposes, a half turn. Other values leave vf null unless the vflip branch sets it.
        String vf = null;

        // position of rotation
        if (params.reconnectDelay == 0)
        {
            vf = "transpose=1";

        } else if (params.reconnectDelay == Surface.ROTATION_270)
        {
            vf = "transpose=1,transpose=1";
        }

        // flip
        if (vflip) {
            if (params.reconnectDelay  == 0)
            {
                vf = "transpose=1,vflip";
            } else if (params.reconnectDelay == Surface.ROTATION_270)
            {
                vf = "vflip";
            } else if (params.reconnectDelay == Surface.ROTATION_90)
            {
                vf = "hflip";
            }
        }
        String watermarks = "";
        // watermark
        if (params.pushAddresses != null && params.pushAddresses.size() > 0) {


            String ffeParams = "";
            String fffParams = "";
            long lastIdx = -1;

            // Each image-type entry gets its scale width (key), scale height (title, -1 keeping
            // aspect) and overlay x/y (url/name) from its corner. At width 640 the width "iw*0.1"
            // becomes "640*0.1".
            for (LiveParameters.PushInfo pushInfo: params.pushAddresses)
            {
                if (pushInfo.index == Const.WatermarkType.Image.ordinal() )
                {
                    if(pushInfo.type == Const.WatermarkPosition.LeftTop.ordinal())
                    {
                        pushInfo.key = "iw*0.1";
                        pushInfo.title = "-1";
                        pushInfo.url = "W*0.05"; //x
                        pushInfo.name = "H*0.05"; // y
                    } else if (pushInfo.type == Const.WatermarkPosition.LeftBottom.ordinal())
                    {
                        pushInfo.key = "iw*0.1";
                        pushInfo.title = "-1";
                        pushInfo.url = "W*0.05";
                        pushInfo.name = "H*0.9-H*0.05";
                    } else if (pushInfo.type == Const.WatermarkPosition.RightTop.ordinal())
                    {
                        pushInfo.key = "iw*0.1";
                        pushInfo.title = "-1";
                        pushInfo.url = "W*0.9-W*0.05";
                        pushInfo.name = "H*0.05";
                    } else if (pushInfo.type == Const.WatermarkPosition.RightBottom.ordinal())
                    {
                        pushInfo.key = "iw*0.1";
                        pushInfo.title = "-1";
                        pushInfo.url = "W*0.9-W*0.05";
                        pushInfo.name = "H*0.9-H*0.05";
                    }


                    // file
                    fffParams += String.format("movie=%s:loop=1,scale=%s:%s[w%d];", pushInfo.cover,
                            (pushInfo.key != null && pushInfo.key.length() > 0) ? pushInfo.key.replaceAll("iw|in_w", Integer.toString(size.width)): "0",
                            (pushInfo.title != null && pushInfo.title.length() > 0) ? pushInfo.title.replaceAll("ih|in_h", Integer.toString(size.height)): "0",
                            pushInfo.roomId);

                    // Overlays are chained through labels. Entries with roomId 1 and 2 give
                    // "[0][w1]overlay=W*0.05:H*0.05[o1];[o1][w2]overlay=...", each later overlay
                    // taking the output of the one before it.
                    if (lastIdx >= 0)
                        ffeParams += String.format("[o%d];", lastIdx, lastIdx);


                    ffeParams += String.format("[%s][w%d]overlay=%s:%s",
                            lastIdx >= 0 ? "o"+lastIdx : "0",
                            pushInfo.roomId,
                            (pushInfo.url != null && pushInfo.url.length()>0) ? pushInfo.url : "0",
                            (pushInfo.name != null && pushInfo.name.length()>0) ? pushInfo.name : "0");


                    lastIdx = pushInfo.roomId;
                }else if (pushInfo.index == Const.WatermarkType.Text.ordinal())
                {
                    // TODO 暂时不处理
                }
            }
            // lastIdx keeps its -1 start value when the list has no image entries, so text-only
            // lists add no filter.
            if (lastIdx >= 0)
            {
                watermarks = fffParams;
                watermarks += ffeParams;
            }
        }

        //efs  scale
        String efs = "";
        // {s} is the raw input size, taken from the source dimensions when both are positive;
        // {sout} below is always the encoded output size.
        if (videoWidth > 0 && videoHeight > 0)
        {
            efs = videoWidth + "x" + videoHeight;
        } else {

            efs = size.width + "x" + size.height;
        }

        String sout = size.width + "x" + size.height;

        // buffers


        int vbuffersizeDef = (int)(params.timeoutMs);
        // Nonzero timeoutMs and retryCount replace the computed video and audio buffer sizes.
        int abuffersizeDef = (int)(params.retryCount);
        if (vbuffersizeDef != 0) {
            vbuffersize = vbuffersizeDef;
        }

        if (abuffersizeDef != 0) {
            abuffersize = abuffersizeDef;
        }
        // vf
        if (vf != null) {
            vf = "-vf " + vf;
        } else {

            vf = "";
        }


        // Without a rotation filter, the watermark graph becomes the whole -vf value. Otherwise
        // "[0];" labels the rotated output so that the first overlay's "[0]" input takes it, for
        // example "-vf transpose=1[0];movie=...".
        if ((vf.isEmpty()) && !watermarks.isEmpty()) {
            vf += "-vf ";
        } else if (!watermarks.isEmpty()) {
            vf += "[0];";
        }
        vf += watermarks ;

        String af = "";

        // boost volume by 2
        if (params.boostVolume) {
            af = "-af volume=2";
        }

        // rtmp
        String pushUrl = "";
        String outflv = "";
        // Bit 0x01 of sourceType sends to the server URL plus stream key, quoted together with
        // timeout and buffer options.
        if ((params.sourceType & 0x01) != 0)
        {
            pushUrl = "\"" + params.serverUrl + params.streamKey + " timeout=1 buffer=100\"";
        }

        // Bit 0x02 records to a timestamp-named FLV file under Movies/Live. When both bits are
        // set, the file path is passed through -rtmp2flv next to the RTMP URL.
        if ((params.sourceType & 0x02) != 0)
        {
            File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            File outputDir = new File(storagePath, "Live");
            String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            String timeValue = timestamp.toString() + ".flv";
            File outputFile = new File(outputDir, timeValue);
            outputDir.mkdirs();

            outflv = (params.sourceType & 0x01 ) != 0 ? "-rtmp2flv " + outputFile.getAbsolutePath() : outputFile.getAbsolutePath();
        }

        String vcodec = params.useHardwareEncoder ? "libhw_avc" : "libx264";

        // {report} and {map} are always emptied. bufsize is half the bitrate, so 800 gives maxrate
        // 800k and bufsize 400k, and the audio bitrate comes from keyFrameInterval.
        String cmdlineParam = cmdline.replace("{report}", "")
                .replace("{r}", ""+ params.frameRate)
                .replace("{s}", efs)
                .replace("{sout}", sout)
                .replace("{vbuffersize}", "" + vbuffersize)
                .replace("{ar}", ""+ params.sampleRate)
                .replace("{ac}", ""+ params.channels)
                .replace("{abuffersize}", "" + abuffersize)
                .replace("{vf}", vf)
                .replace("{af}", af)
                .replace("{map}", "")
                .replace("{maxrate}", params.bitrate + "k")
                .replace("{bufsize}", (params.bitrate / 2) + "k")
                .replace("{vcodec}", vcodec)
                .replace("{b:a}", params.keyFrameInterval + "k")
                .replace("{outflv}", outflv)
                .replace("{out}", pushUrl);


        engine.set_log_level(48);

        running = true;

        // The engine starts only when LicenseChecker.isLicensed() is true; otherwise onAccept
        // returns false and the engine is not started.
        if (LicenseChecker.isLicensed()) {
            engine.start(cmdlineParam);
            return true;
        }

        return false;
    }

    @Override
    protected void onRun() {

        // running is cleared before end() so that later onDecode calls return 0 instead of pushing
        // into an engine that is shutting down.
        running = false;
        engine.end();
    }

    public void setVideoSize(int width, int height)
    {
        engine.reset_video_param(width, height);
    }

    /**
     * Converts both counters to milliseconds. At 30 fps, 60 frames are 2000 ms; 352800 bytes of
     * 44100 Hz stereo 16-bit audio (176400 bytes/s) are also 2000 ms, giving a gap of 0. A
     * positive gap means audio is ahead.
     */
    void updateAvGap() {

        long video_time = 1000 * videoFrameCount / params.frameRate;
        long audio_time =  1000 * audioByteCount / (params.sampleRate * 2 * params.channels);

        int av_gap =  (int) (audio_time - video_time);

        avGap = av_gap;
    }

    @Override
    protected int onDecode(byte[] data, int type) {

        if (!running)
            return 0;


        if (type == 0)
        {
            // When audio leads by 100 ms or more, the video frame is dropped but still counted, so
            // video time catches up with audio on later calls.
            if (dropCounter != 0 || avGap >= 100)
            {
                Log.d("NativeEngineDR", String.format("Engine:drop video,av_gap:%.1fs _ %d", avGap / 1000.0, dropCounter));
                ++videoFrameCount;

                // delay-------
                if (dropCounter != 0)
                     --dropCounter;

                updateAvGap();
                return 0;
            }


            int result =  engine.push_data(data, 0);
            // In still-image mode (bitrate 0) the push result is ignored and the frame is not
            // counted, so avGap stops reflecting video.
            if (params.bitrate <= 0)
                return 0;

            // 上一包是成功的么？
            if (result == 0) { // when success
                ++videoFrameCount;
                updateAvGap();

                videoPushed = true;
                // Integer division makes this 0 for any frame duration above 3 ms (33 ms at 30 fps
                // gives 0). Only rates high enough to shorten frames to 1–3 ms leave a nonzero
                // count that forces the next packets to be dropped.
                dropCounter = 3 / frameDurationMs;

            } else if ( result > 0)
            {
                // A positive engine result clears the pushed flag; a negative one leaves the flags
                // as they were and is returned to the caller.
                videoPushed = false;
            }
            return result;
        }
        else if (type == 1)
        {
            // When video leads by 100 ms or more, the audio buffer is dropped but its bytes are
            // counted, so audio time moves forward to meet video.
            if (dropCounter != 0 || avGap <= -100)
            {
                Log.d("NativeEngineDR", String.format("Engine:drop audio,av_gap:%.1fs / %d", avGap / 1000.0, audioByteCount));
                audioByteCount += data.length;

                updateAvGap();
                return 0;
            }

            int result = engine.push_data(data, 1);

            // 上一包是成功的么？
            if (result == 0) { // when success
                audioByteCount += data.length;
                updateAvGap();
                audioPushed = true;
                dropCounter = 3 / frameDurationMs;
            } else if ( result > 0)
            {
                audioPushed = false;
            }

            return result;
        }


        // Types other than 0 (video) and 1 (audio) are ignored.
        return 0;
    }

    @Override
    public int onLog(int level, String msg) {

        Log.d("NativeEngineDataReceiver", "[" + level + "]"+ msg);
        return 0;
    }


    @Override
    public int onEvent(int event, String name, Object param) {

        // A "didstop" or "error" event, in any letter case, clears running so onDecode stops
        // pushing. Every event, including these, is still passed to the listener if one is set.
        if ( name.equalsIgnoreCase("didstop")
                || name.equalsIgnoreCase("error")) {
            running = false;
        }


        if (this.eventListener != null) {
            this.eventListener.onEvent(event, name, param);
        }

        return 0;
    }
}
