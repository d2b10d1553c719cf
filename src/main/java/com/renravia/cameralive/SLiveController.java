/*
 * Coordinates a camera live broadcast between the CameraLive engine and a business server reached
 * through ServerAPIService. After initialize stores the service and Context and runs the license
 * check, a start flows through startLiveAuto, which can first send a trial start request to derive
 * encoding parameters. It then goes to startLiveWithWatermark, which fetches watermarks unless
 * skipped, and finally to startLiveAfterCheck, which checks the license, requests the live
 * session, stores liveId and hands the stream key and push list to CameraLive. When CameraLive
 * reports "streaming", a StreamingTask thread pings the server about every ten seconds, and a
 * failed ping leads to stopLive. Engine events and controller events all pass through
 * notifyListener to one registered listener. The fields liveId, roomId, streamingThread,
 * streamingGeneration and notifyErrors are shared between public calls, server callbacks and the
 * streaming thread.
 */
package com.renravia.cameralive;

import android.content.Context;
import android.util.Log;

import com.renravia.cameralive.biz.LiveParametersGenerator;
import com.renravia.cameralive.biz.ServerWatermarkHelper;
import com.renravia.cameralive.core.EngineConstants;
import com.renravia.cameralive.core.LicenseChecker;
import com.renravia.cameralive.entity.CameraParameters;
import com.renravia.cameralive.entity.EncodeParameters;
import com.renravia.cameralive.entity.LiveParameters;
import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.AppWatermark;
import com.renravia.cameralive.service.model.server.CheckWatermarkResponse;
import com.renravia.cameralive.service.model.server.EndLiveRequest;
import com.renravia.cameralive.service.model.server.EndLiveResponse;
import com.renravia.cameralive.service.model.server.StartLiveRequest;
import com.renravia.cameralive.service.model.server.StartLiveResponse;
import com.renravia.cameralive.service.model.server.StreamingLiveRequest;
import com.renravia.cameralive.service.model.server.StreamingLiveResponse;
import com.renravia.cameralive.service.model.server.base.Const;
import com.renravia.cameralive.service.model.server.base.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief 直播控制类，处理与业务相关的流程，内部调用CameraLive实现直播内核
 *
 */
public class SLiveController implements CameraLive.ILiveEventListener {

    static final int STREAMING_INTERVAL_SECONDS = 10;

    /**
     * These public statics copy the EngineConstants values once, at class initialization, so
     * assigning them later does not change EngineConstants.
     */
    public static String liveKeyPrimary = EngineConstants.keyPrimary;
    public static String liveKeySecondary = EngineConstants.keySecondary;

    /**
     * Lazily created singleton; getInstance guards creation with instanceLock.
     */
    static SLiveController instance = null;
    static Object instanceLock = new Object();
    /**
     * Static, so a call to setSkipWatermark on the singleton changes it for every caller; both
     * startLiveWithWatermark and startLiveAfterCheck read it.
     */
    protected static Boolean skipWatermark = false;


    ServerAPIService serverApi;
    Context context;

    /**
     * Server-assigned id of the current live session, or null when there is none. A successful
     * start sets it, and stopLive and the endLive callback clear it; streamingLive and endLive
     * treat null or 0 as no session.
     */
    Long liveId = null;
    /**
     * Room of the most recent startLiveAfterCheck call, read later by the "streaming" event
     * handler and by the watermark lookup after a successful start.
     */
    Long roomId = null;
    CameraLive.ILiveEventListener eventListener;

    /**
     * Registers the controller with CameraLive, so every engine event reaches onLiveEvent before
     * any external listener sees it.
     */
    private SLiveController() {
        CameraLive.getInstance().setEventListener(this);
    }

    public static SLiveController getInstance() {
        synchronized (instanceLock) {
            if (instance == null) instance = new SLiveController();
        }
        return instance;
    }

    /**
     * Grabs a frame from CameraLive and posts it as a form together with the live and room ids.
     * The result is only logged, and the call does nothing when no session id is known.
     */
    void uploadPic(long roomId) {
        if (liveId == null) return;
        byte[] buffer = CameraLive.getInstance().getFrame(100);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("liveID", liveId.toString());
        parameters.put("roomID", Long.toString(roomId));
        parameters.put("", buffer);
        serverApi.requestForm(ServerAPI.Service.uploadPic.toString(), parameters, ResponseEntity.class, new ServerAPIService.ServerAPICallback() {
            @Override
            public void onResult(Object object, CallbackStatus code, String message) {
                onUploadResult((ResponseEntity)object, code, message);
            }
            public void onUploadResult(ResponseEntity response, CallbackStatus code, String message) {
                // A null response or a non-success result is logged; nothing is retried and the
                // listener is not told.
                if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                    Log.e("SLiveController", "uploadPic failed." + message);
                }
            }
        });
    }

    /*
     *@brief 处理底层直播服务事件的回调
     *@param errorCode 错误码
     *@param event 事件名称
     *@param args 事件参数
     *@return 0 - 成功
     */
    @Override
    public int onLiveEvent(int errorCode, String event, Object args) {
        // Event names are matched case-insensitively. Each "streaming" event starts a new
        // StreamingTask thread, and the generation counter makes any older task loop exit.
        if (event.equalsIgnoreCase("streaming")) {
            streamingThread = new Thread(new StreamingTask());
            streamingThread.start();

            // Uses the roomId field stored by startLiveAfterCheck, not a value from the event.
            uploadPic(roomId);
        } else if (event.equalsIgnoreCase("didstart")) {
            //流启动
        } else if (event.equalsIgnoreCase("didstop")) {
            //流停止
            streamingThread = null;
        } else if (event.equalsIgnoreCase("error")) {
            //出错
            streamingThread = null;
            // Only String arguments are rewritten: text containing "timed out" or "failed" becomes
            // an empty string, and any other text becomes a generic retry message; for example
            // "Connection timed out" is delivered as "". Non-string arguments pass through
            // unchanged.
            if (args != null && args instanceof String) {
                String arg = (String)args;
                if (arg.toLowerCase().contains("timed out")) {
                    args = "";
                } else if (arg.toLowerCase().contains("failed")) {
                    args = "";
                } else {
                    args = "未能开始直播，请重试";
                }
            }
        }
        // Every event, including names not matched above, is forwarded; the return value is always
        // 0.
        notifyListener(event, args);
        return 0;
    }

    /**
     * @brief 初始化功能
     * @param apiService 服务通讯接口
     * @param context android系统Context
     * @param uniqueKeyData 业务唯一码
     * @param uniqueKeyCallback 业务唯一码检查结果通知回调
     */
    public boolean initialize(ServerAPIService apiService, Context context, String uniqueKeyData, CameraLive.ISetupResultCallback uniqueKeyCallback) {
        // Must run before any start or stop call, because every server request goes through
        // serverApi. The returned boolean is the license check result from CameraLive.
        this.serverApi = apiService;
        this.context = context;

        return CameraLive.getInstance().checkLicense(context, uniqueKeyData, uniqueKeyCallback);
    }

    /**
     * @brief 设置是否跳过角标处理流程
     * @param value 跳过状态
     */
    public void setSkipWatermark(boolean value) {
        this.skipWatermark = value;
    }

    public void setEventListener(CameraLive.ILiveEventListener l) {
        eventListener = l;
    }

    /**
     * String arguments are logged at error level for every event type. Events other than "error"
     * are always forwarded with error code 0, but "error" is dropped while notifyErrors is false;
     * for example, after stopLive an engine error is logged but never delivered.
     */
    void notifyListener(String type, Object args) {
        if (eventListener != null) {
            if (args instanceof String) Log.e("SLiveController", "LiveError:" + args);
            if (!type.equalsIgnoreCase("error") || notifyErrors) eventListener.onLiveEvent(0, type, args);
        }
    }


    /**
     * On success liveId is set before the caller's listener runs, so that listener already sees
     * the new session id.
     */
    private void startLiveRequest(StartLiveRequest request, final ServerAPIService.ServerAPICallback<StartLiveResponse> listener) {
        serverApi.requestJson(ServerAPI.Service.startLive.toString(), request, StartLiveResponse.class, new ServerAPIService.ServerAPICallback() {
            @Override
            public void onResult(Object object, CallbackStatus code, String message) {
                onStartLiveResult((StartLiveResponse)object, code, message);
            }

            public void onStartLiveResult(StartLiveResponse response, CallbackStatus code, String message) {
                if (response != null && response.getResult() == Const.ServiceResult.Succed.ordinal()) {
                    liveId = response.getLiveID();
                }
                if (listener != null) listener.onResult(response, code, message);
            }
        });
    }

    /**
     * One object serves both as the polling Runnable and as the callback for each streaming
     * request it sends.
     */
    class StreamingTask implements ServerAPIService.ServerAPICallback, Runnable {
        @Override
        public void onResult(Object object, CallbackStatus code, String message) {
            onStreamingResponse((StreamingLiveResponse) object, code, message);
        }

        @Override
        public void run() {
            // 每次启动新线程时递增代数，旧线程检测到代数变化后退出
            int save_stream_generation = ++streamingGeneration;
            // The loop runs while streamingThread is non-null (didstop and error clear it) and no
            // newer task has taken the counter. Example: the first task holds generation 1; a
            // second "streaming" event starts a task that raises it to 2, and the first task exits
            // after its current sleep because 1 != 2.
            while (streamingThread != null && streamingGeneration == save_stream_generation) {
                // Passes itself as the callback, so each reply lands in onStreamingResponse.
                streamingLive(this);
                try {
                    // Ten-second pause between pings; an interrupt is only printed and the loop
                    // goes on.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * An expired price package produces "needrecharge". Any other non-success, including the
         * null response that streamingLive reports when no session id is set, produces "needstop".
         * Both cases then stop the live.
         */
        public void onStreamingResponse(StreamingLiveResponse response, CallbackStatus code, String message) {
            if (response != null && response.getResult() == Const.ServiceResult.PricePackageTimeout.ordinal()) {
                Log.d("SLiveController", "Streaming msg:" + message);
                notifyListener("needrecharge", null);
                stopLive();
            }
            else if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                notifyListener("needstop", null);
                stopLive();
            }
        }
    }

    private void streamingLive(final ServerAPIService.ServerAPICallback<StreamingLiveResponse> listener) {
        // With no session, the listener is called at once with a null response and ErrorWithMsg,
        // and no request is sent.
        if (liveId == null || liveId == 0) {
            if (listener != null) listener.onResult(null, ServerAPIService.ServerAPICallback.CallbackStatus.ErrorWithMsg, "");
            return;
        }

        StreamingLiveRequest request = new StreamingLiveRequest();
        request.setLiveID(liveId);

        serverApi.requestJson(ServerAPI.Service.streamingLive.toString(), request, StreamingLiveResponse.class, listener);
    }

    /**
     * Reads liveId when called to build the request, so callers must invoke it before clearing the
     * id.
     */
    private void endLive(final ServerAPIService.ServerAPICallback<EndLiveResponse> listener) {
        if (liveId == null || liveId == 0) {
            if (listener != null) listener.onResult(null, ServerAPIService.ServerAPICallback.CallbackStatus.ErrorWithMsg, "");
            return;
        }

        EndLiveRequest request = new EndLiveRequest();
        request.setLiveID(liveId);
        serverApi.requestJson(ServerAPI.Service.endLive.toString(), request, EndLiveResponse.class, new ServerAPIService.ServerAPICallback() {
            @Override
            public void onResult(Object object, CallbackStatus code, String message) {
                onEndLiveResult((EndLiveResponse)object, code, message);
            }

            public void onEndLiveResult(EndLiveResponse response, CallbackStatus code, String message) {
                // The session id is cleared whatever the outcome of the end request.
                liveId = null;
                if (listener != null) listener.onResult(response, code, message);
            }
        });
    }

    /**
     * Non-null while a streaming loop may run; the didstop and error events reset it to null.
     */
    Thread streamingThread = null;
    /**
     * Raised by each new StreamingTask so that only the newest loop keeps running.
     */
    int streamingGeneration = 0;
    /**
     * Gates "error" delivery in notifyListener: startLiveAfterCheck sets it, while stopLive and a
     * failed start clear it.
     */
    boolean notifyErrors = true;

    /**
     * @brief 打开摄像头，开始视频流自动处理
     */
    public boolean openCamera() {
        // Uses the Context stored by initialize, so initialize has to come first.
        return CameraLive.getInstance().init(context);
    }

    public void startCapture() {
        CameraLive.getInstance().start();
    }

    public void stopCapture() {
        CameraLive.getInstance().pause();
    }

    /**
     * @brief 设置直播参数
     * @param parameters 直播参数对象
     */
    public void setLiveParameters(LiveParameters parameters) {
        CameraLive.getInstance().setLiveParameters(parameters);
    }

    public LiveParameters getLiveParameters() {
        return CameraLive.getInstance().getLiveParameters();
    }

    /**
     * @brief 设置摄像头参数
     * @param parameters 摄像头参数对象
     */
    public void setCameraParameters(CameraParameters parameters) {
        CameraLive.getInstance().setCameraParameters(parameters);
    }

    public CameraParameters getCameraParameters() {
        return CameraLive.getInstance().getCameraParameters();
    }

    /**
     * @brief 自动参数检查和申请直播功能
     * @param roomId 业务服务器的直播房间标识
     * @param noTest 是否强制关闭试播模式
     * @param checkPerf 是否自动检查帧率参数
     */
    public void startLiveAuto(final long roomId, final boolean noTest, final boolean checkPerf) {
        // Without the performance check, the current live parameters are used as they are and the
        // flow goes straight to the watermark step.
        if (!checkPerf) {
            startLiveWithWatermark(roomId, noTest);
            return;
        }
        notifyListener("preparing", null);

        // The trial request yields encoding parameters. On success their audio and video fields
        // are copied into the current LiveParameters, applied, and reported with
        // "checkperfcomplete", and capture and camera are started before the start continues. A
        // null result ends the flow with an error event.
        generateEncodeParameters(roomId, new LiveParametersGenerator.IEncodeParametersResultCallback() {
            @Override
            public void onResult(EncodeParameters encodeParameters) {
                if (encodeParameters == null) {
                    notifyListener("error", "未能自动生成编码参数");
                } else {
                    LiveParameters parameters = getLiveParameters();
                    parameters.bitrate = encodeParameters.bitrate;
                    parameters.quality = encodeParameters.quality;
                    parameters.frameRate = encodeParameters.frameRate;
                    parameters.smallSize = encodeParameters.smallSize;
                    parameters.smallSizeAlt = encodeParameters.smallSizeAlt;
                    parameters.keyFrameInterval = encodeParameters.keyFrameInterval;
                    parameters.sampleRate = encodeParameters.sampleRate;
                    parameters.channels = encodeParameters.channels;
                    setLiveParameters(parameters);
                    notifyListener("checkperfcomplete", parameters);

                    startCapture();
                    openCamera();

                    startLiveWithWatermark(roomId, noTest);
                }
            }
        });
    }

    /**
     * @brief 自动处理角标信息后申请直播功能
     * @param roomId 业务服务器的直播房间标识
     * @param noTest 是否强制关闭试播模式
     */
    public void startLiveWithWatermark(final long roomId, final boolean noTest) {
        // Skipping watermarks goes straight to the license check and start request.
        if (skipWatermark) {
            startLiveAfterCheck(roomId, noTest);
            return;
        }

        ServerWatermarkHelper helper = new ServerWatermarkHelper(serverApi, context);
        helper.fetchWatermarks(roomId, false, new ServerWatermarkHelper.WatermarkCallback() {
            @Override
            public void onWatermarkStatus(ServerWatermarkHelper.WatermarkCallback.UpdateStatus status, CheckWatermarkResponse response) {
                // "Downloading" only reports progress. Up to date, canceled, completed and failed
                // all report completion and continue the start, so a watermark failure does not
                // block going live. Any status not listed is ignored.
                switch (status) {
                    case Downloading:
                        notifyListener("downloading_watermark", null);
                        break;
                    case IsUpdated:
                    case Canceled:
                    case UpdateCompleted:
                    case UpdateFailed:
                        notifyListener("downloading_watermark_completed", null);
                        startLiveAfterCheck(roomId, noTest);
                        break;
                }
            }
        });
    }

    /**
     * @brief 开始直播功能，在角标信息获取后调用
     * @param roomId 业务服务器的直播房间标识
     * @param noTest 是否强制关闭试播模式
     */
    public void startLiveAfterCheck(final long roomId, final boolean noTest) {
        // The license is re-checked before every start. An expired license and a missing or
        // invalid license are reported as different events, and either one stops the start.
        new LicenseChecker().checkLicense(true, null);

        if (LicenseChecker.isLicenseInvalid()) {
            notifyListener("licenseexpired", null);
            return;
        }
        if (!LicenseChecker.isLicensed()) {
            notifyListener("licenseinvalid", null);
            return;
        }

        // The room is stored before the request, and error delivery is turned back on for this
        // attempt.
        this.roomId = roomId;
        notifyErrors = true;

        StartLiveRequest request = new StartLiveRequest();
        final LiveParameters liveParameters = CameraLive.getInstance().getLiveParameters();
        // Orientation 0 selects smallSize; any other value selects smallSizeAlt.
        EncodeParameters.Size dimension = liveParameters.screenOrientation == 0 ? liveParameters.smallSize : liveParameters.smallSizeAlt;
        request.setRoomID(roomId);
        // noTest true sends try flag 0 and false sends 1; generateEncodeParameters uses 2 for its
        // trial request.
        request.setTryFlag(noTest ? 0 : 1);
        request.setVideoBitrate(liveParameters.bitrate + "");
        request.setVideoDimension(dimension.toString());
        request.setVideoFormat(liveParameters.quality + "");
        request.setVideoFPS(liveParameters.frameRate + "");
        request.setAudioBitrate(liveParameters.keyFrameInterval + "");
        request.setAudioChannelCount(liveParameters.channels + "");
        request.setAudioFormat("");
        request.setAudioSampleRate(liveParameters.sampleRate + "");

        notifyListener("askstart", null);

        startLiveRequest(request, new ServerAPIService.ServerAPICallback<StartLiveResponse>() {
            @Override
            public void onResult(StartLiveResponse response, CallbackStatus code, String message) {
                // On a server failure, each later check overrides the earlier message. For
                // example, LoginOffline yields the offline/re-login text, and a result code not
                // listed here keeps the generic retry text. After one error event, error delivery
                // is switched off.
                if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                    if (response != null) {
                        String msg = response.getResult() == Const.ServiceResult.NoLogin.ordinal() ? "" : "无法开始直播，请重试";
                        msg = response.getResult() == Const.ServiceResult.PricePackageTimeout.ordinal() ? "" : msg;
                        msg = response.getResult() == Const.ServiceResult.LoginOffline.ordinal() ? "已下线，请重新登录" : msg;
                        msg = response.getResult() == Const.ServiceResult.Busy.ordinal() ? "" : msg;
                        notifyListener("error", msg);
                        notifyErrors = false;
                    } else {
                        String msg = (message == null || message.indexOf("refused") < 0) && message != null
                                && message.contains("Connection timed out") ? "" : "";
                        notifyListener("error", msg);
                        notifyErrors = false;
                    }
                    return;
                }

                // A record id is reported only when it is present and positive.
                if (response.getRecordID() != null && response.getRecordID() > 0) notifyListener("recordid", response.getRecordID());
                notifyListener("liveid", response.getLiveID());

                liveId = response.getLiveID();
                LiveParameters parameters = liveParameters;
                parameters.serverUrl = "";
                // The RTMP address from the response becomes the stream key, and the server URL is
                // emptied.
                parameters.streamKey = response.getRtmpAddress();

                // Each watermark from the helper for this user and room becomes one PushInfo, with
                // fields copied across in the order shown. The push list is replaced only when at
                // least one watermark exists.
                if (!skipWatermark) {
                    ServerWatermarkHelper watermarkHelper = new ServerWatermarkHelper(serverApi, context);
                    List<AppWatermark> watermarks = watermarkHelper.getWatermarks(serverApi.getUserCode(), SLiveController.this.roomId);
                    if (watermarks != null && watermarks.size() > 0) {
                        parameters.pushAddresses = new ArrayList<>();
                        for (AppWatermark watermark : watermarks) {
                            LiveParameters.PushInfo info = new LiveParameters.PushInfo();
                            info.index = watermark.getType();
                            info.url = watermark.getXcoordinate();
                            info.name = watermark.getYcoordinate();
                            info.key = watermark.getWidth();
                            info.title = watermark.getHeight();
                            info.roomId = watermark.id;
                            info.type = watermark.getPosition();
                            info.status = watermark.getStatus();
                            info.cover = watermark.getContent();
                            parameters.pushAddresses.add(info);
                        }
                    }
                }
                // Applies the session parameters, including stream key and push list, to the
                // engine.
                CameraLive.getInstance().setLiveParameters(parameters);
                CameraLive.getInstance().isRunning();
            }
        });
    }

    /**
     * @brief 停止直播功能
     */
    public void stopLive() {
        // Announces the stop first, then suppresses error events so failures during teardown are
        // not reported as errors.
        notifyListener("askstop", null);
        notifyErrors = false;

        endLive(new ServerAPIService.ServerAPICallback<EndLiveResponse>() {
            @Override
            public void onResult(EndLiveResponse response, CallbackStatus code, String message) {
                // A null or non-success result leads to a second endLive call, and a failure of
                // that one to a third call with no callback.
                if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                    endLive(new ServerAPIService.ServerAPICallback<EndLiveResponse>() {
                        @Override
                        public void onResult(EndLiveResponse response, CallbackStatus code, String message) {
                            if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                                endLive(null);
                            }
                        }
                    });
                }
            }
        });

        // The id is cleared and the engine flushed right away, without waiting for the server's
        // reply.
        liveId = null;
        CameraLive.getInstance().flush();
    }

    /*
     * @brief 通过试播请求获取推流地址，并据此自动生成编码参数
     * @param roomId 业务服务器的直播房间标识
     * @param resultCallback 编码参数生成结果通知回调
     */
    public void generateEncodeParameters(long roomId, final LiveParametersGenerator.IEncodeParametersResultCallback resultCallback) {
        // Sends a trial start request (try flag 2) with empty media fields. Only the RTMP address
        // of a successful response is used, passed to LiveParametersGenerator, which reports to
        // resultCallback. A failed or null response reports null straight away.
        StartLiveRequest request = new StartLiveRequest();
        request.setRoomID(roomId);
        request.setTryFlag(2);
        request.setVideoBitrate("");
        request.setVideoDimension("");
        request.setVideoFormat("");
        request.setVideoFPS("");
        request.setAudioBitrate("");
        request.setAudioChannelCount("");
        request.setAudioFormat("");
        request.setAudioSampleRate("");

        serverApi.requestJson(ServerAPI.Service.startLive.toString(), request, StartLiveResponse.class, new ServerAPIService.ServerAPICallback() {
            Double cachedRatio = null;
            Long cachedId = null;

            @Override
            public void onResult(Object object, CallbackStatus code, String message) {
                onStartLiveResult((StartLiveResponse)object, code, message);
            }

            public void onStartLiveResult(final StartLiveResponse response, CallbackStatus code, String message) {
                if (response == null || response.getResult() != Const.ServiceResult.Succed.ordinal()) {
                    if (resultCallback != null) resultCallback.onResult(null);
                    return;
                }
                LiveParametersGenerator generator = new LiveParametersGenerator();
                generator.generateParameters(response.getRtmpAddress(), resultCallback);
            }
        });
    }
}
