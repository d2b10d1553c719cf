/*
 * Exposes one shared live-capture facade that keeps an AppSettings object and a StreamController
 * built on it, and forwards lifecycle, parameter and frame calls to that controller. Callers get
 * the instance from getInstance, call init with a context, and may call checkLicense, which
 * answers synchronously and again later through a callback. Native engine events reach the
 * registered ILiveEventListener through an internal adapter. Encoding works only after
 * setEncodeEnabled(true), which installs a FrameSourceEngine as the controller's source; feedData
 * then passes raw frames to it.
 */
package com.renravia.cameralive;

import android.content.Context;
import android.hardware.Camera;

import com.renravia.cameralive.core.EngineConstants;
import com.renravia.cameralive.core.FrameSourceEngine;
import com.renravia.cameralive.core.LicenseChecker;
import com.renravia.cameralive.core.NativeEngine;
import com.renravia.cameralive.core.StreamController;
import com.renravia.cameralive.core.stream.MediaSource;
import com.renravia.cameralive.entity.AppSettings;
import com.renravia.cameralive.entity.CameraParameters;
import com.renravia.cameralive.entity.EncodeInfo;
import com.renravia.cameralive.entity.EncodeParameters;
import com.renravia.cameralive.entity.LiveParameters;

public class CameraLive {
    public static String engineKeyPrimary = EngineConstants.engineKeyPrimary;
    public static String engineKeySecondary = EngineConstants.engineKeySecondary;

    protected FrameSourceEngine activeSender = null;



    protected EncodeInfo encodeInfo = new EncodeInfo();

    /**
     * Adapter registered with the engine by setEventListener; it forwards each native event to the
     * current eventListener and returns that listener's answer, or 0 when no listener is set.
     */
    NativeEngine.IEventListener nativeListener = new NativeEngine.IEventListener() {
        @Override
        public int onEvent(int position, String eventDescription, Object extra) {
            if (eventListener != null) {
                return eventListener.onLiveEvent(position, eventDescription, extra);
            } else {
                return 0;
            }
        }
    };

    ILiveEventListener eventListener;

    ISetupResultCallback setupCallback = null;

    protected AppSettings liveConfig = new AppSettings();

    protected StreamController engine = new StreamController(liveConfig);

    /**
     * Callback for the result of setup.
     */
    public interface ISetupResultCallback {
        enum SetupResult {LicenseValid, LicenseNotValid, LicenseExpired}
        void onSetupResult(SetupResult setupResult);
    }

    /**
     * Returns the result of the local key check straight away. The callback later gets
     * LicenseNotValid if that local check failed, LicenseExpired if it passed but
     * LicenseChecker.isLicenseInvalid() reports true once the remote check has run, and
     * LicenseValid otherwise. A null callback only skips the notification.
     */
    public Boolean checkLicense(Context context, String licenseKey, final ISetupResultCallback callback) {
        Boolean valid = false;

        // Queries preview sizes for both the back and front cameras before any license work; the
        // returned values are not kept here.
        EncodeParameters.getPreviewSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        EncodeParameters.getPreviewSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);

        valid = LicenseChecker.verifyLicenseKey(licenseKey);
        final Boolean licenseValid = valid;

        LicenseChecker licenseChecker = new LicenseChecker();
        licenseChecker.requestLicenseCheck(licenseKey, false, new Runnable() {
            @Override
            public void run() {
                ISetupResultCallback.SetupResult result;
                if (!licenseValid) {
                    result = ISetupResultCallback.SetupResult.LicenseNotValid;
                } else if (LicenseChecker.isLicenseInvalid()) {
                    result = ISetupResultCallback.SetupResult.LicenseExpired;
                } else {
                    result = ISetupResultCallback.SetupResult.LicenseValid;
                }
                if (callback != null) {
                    callback.onSetupResult(result);
                }
            }
        });

        return valid;
    }

    private static CameraLive instance = null;
    public static Object lock = new Object();

    /**
     * Creates the instance lazily under the shared lock, so concurrent first calls build only one
     * CameraLive.
     */
    public static CameraLive getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CameraLive();
            }
        }
        return instance;
    }

    private CameraLive() {
    }

    public Boolean init(Context context) {
        liveConfig.context = context;
        return start();
    }

    /**
     * start live engine
     */
    public Boolean start() {
        // Returns whatever engine.isSourceReady() reports.
        return engine.isSourceReady();
    }

    /**
     * Stop the running live engine
     */
    public void stop() {
        engine.flushSource();
    }

    /**
     * Pause the running live engine
     */
    public void pause() {
        engine.isSourceRunning();
    }

    /**
     * if live engine is running
     */
    public Boolean isRunning() {
        return engine.start2();
    }

    /**
     * Flush the live engine.
     */
    public void flush() {
        engine.stop();
    }

    public interface ILiveEventListener {
        /**
         * event callback
         */
        int onLiveEvent(int event, String detail, Object o);
    }

    public void setEventListener(ILiveEventListener liveEventListener) {
        eventListener = liveEventListener;
        // The engine is given the adapter rather than the caller's listener, so a later call only
        // swaps the target while the engine keeps the same adapter.
        engine.setEventListener(nativeListener);
    }

    public EncodeInfo getEncodeInfo() {
        // Refills the same EncodeInfo object on each call, so every caller holds one shared,
        // mutable instance.
        engine.updateEncodeInfo(encodeInfo);
        return encodeInfo;
    }

    public void setLiveParameters(LiveParameters params) {
        liveConfig.liveParams = params;
    }

    public LiveParameters getLiveParameters() {
        return liveConfig.liveParams;
    }

    public void setCameraParameters(CameraParameters params) {
        liveConfig.cameraParams = params;
        // Storing new camera parameters also calls pauseNativeSource on the engine.
        engine.pauseNativeSource();
    }

    public CameraParameters getCameraParameters() {
        return liveConfig.cameraParams;
    }

    public byte[] getFrame(int position) {
        return engine.readFrame(position);
    }

    /**
     * Set encoder enable/disable
     *
     * @param enable enabled or disabled
     */
    public void setEncodeEnabled(Boolean enable) {
        if (enable) {
            // Each enable call builds a fresh FrameSourceEngine from the current settings and
            // makes it the engine's source, replacing any earlier one.
            activeSender = new FrameSourceEngine(liveConfig);
            engine.setSource(activeSender);
        } else {
            activeSender = null;
            engine.setSource((MediaSource) null);
        }
    }

    /**
     * Feed video data
     *
     * @param frm buffer of frame data
     * @return 0
     */
    public int feedData(byte[] frm) {
        // Reads the field once into a local so that a concurrent disable cannot clear it between
        // the null check and the call. Frames fed while encoding is off are dropped, and the
        // return value is 0 in every case.
        FrameSourceEngine sender = activeSender;
        if (sender != null) {
            sender.encodeFrame(frm);
        }
        return 0;
    }
}
