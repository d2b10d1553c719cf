/*
 * Captures Android camera preview frames for a media source, using the SurfaceHolder in
 * config.cameraParams.h as the preview display. The camera is opened either at once by
 * openWhenReady, when the surface is already valid, or later by the SurfaceHolder callbacks:
 * surfaceCreated opens, surfaceChanged opens if needed and starts the preview, and
 * surfaceDestroyed releases. startPreview applies the focus, flash and zoom settings, starts a
 * FrameTimer at the configured frame rate and registers a buffer-backed preview callback.
 * onPreviewFrame keeps a copy of each frame for compressFrame, offers the frame to the timer and
 * returns the buffer to the camera. The methods share the camera, previewing and frameMonitor
 * state, and the ones that open, set up, start or stop the camera are synchronized.
 */
package com.renravia.cameralive.core;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renravia.cameralive.core.stream.MediaSource;
import com.renravia.cameralive.entity.AppSettings;
import com.renravia.cameralive.entity.CameraParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CameraCapturer extends MediaSource implements Camera.PreviewCallback, SurfaceHolder.Callback,
		FrameTimer.FrameConsumer {
	static final String LOGTAG = "VideoCapturer";

	/**
	 * Null while closed; openCamera sets it and releaseCamera clears it, so most methods test it
	 * before use.
	 */
	Camera camera;
	AppSettings config;
	int cameraId;

	/**
	 * True only between a successful startPreview and stopPreview.
	 */
	Boolean previewing = false;
	FrameBufferPool bufferPool = null;
	FrameTimer frameMonitor = null;
	byte[] buffer = null;

	/**
	 * Copy of the newest preview frame, read by compressFrame and cleared by stopPreview.
	 */
	byte[] latestFrame = null;

	public CameraCapturer(AppSettings appSettings) {
		this.config = appSettings;
	}

	@Override
	public Boolean isRunning() {
		openWhenReady();
		return true;
	}

	@Override
	public void release() {
		if (config.cameraParams.h != null) {
			config.cameraParams.h.removeCallback(this);
		}
		closeCamera();
	}

	@Override
	public Boolean isReady() {
		if (camera != null) {
			if (cameraId != config.liveParams.screenOrientation) {
				closeCamera();
				openWhenReady();
			} else {
				setupCamera();
			}
		}
		return true;
	}

	/**
	 * quolity is a size limit in KB. For example, with a limit of 50 and a first result of 120 KB
	 * at quality 80, the loop encodes again at 80, then 70, 60 and so on, down to 0 at the latest.
	 * The last result is returned even if it is still too large. The method returns null when no
	 * frame is held.
	 */
	public byte[] compressFrame(int quolity) {
		byte[] bytes = null;
		// The field is read once, so the null check and the encoding use the same array even if
		// stopPreview clears the field meanwhile.
		byte[] frame = latestFrame;
		if (frame != null) {
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			YuvImage yuvimage = new YuvImage(frame, ImageFormat.NV21, previewSize.width, previewSize.height, null);
			int q = 80;
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), q, outputstream);
			// lower the JPEG quality step by step until the result fits the size limit in KB
			while (outputstream.toByteArray().length / 1024 > quolity && q >= 0) {
				outputstream.reset();
				yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), q, outputstream);
				q -= 10;
			}
			bytes = outputstream.toByteArray();
		}
		return bytes;
	}

	/**
	 * Reconciles the requested settings with what the camera supports and writes back the value in
	 * effect, with null meaning the setting is unavailable.
	 */
	public void applyParameters() {
		if (this.camera == null)
			return;
		Camera.Parameters p = this.camera.getParameters();
		CameraParameters params = config.cameraParams;
		List<String> modes = null;
		Boolean focusChanged = false;

		modes = p.getSupportedFocusModes();
		// A null or true b prefers continuous video, which is skipped on two model names and below
		// API 14, then continuous picture, then auto.
		if (params.b == null || params.b) {
			if (Build.MODEL.toLowerCase(Locale.US).indexOf("i959") < 0 && Build.MODEL.toLowerCase(Locale.US).indexOf("c620") < 0 && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
					&& Build.VERSION.SDK_INT >= 14) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				params.b = true;
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				params.b = true;
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else {
				params.b = null;
			}
		} else {
			if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				params.b = false;
			} else {
				params.b = null;
			}
		}

		modes = p.getSupportedFlashModes();
		// Flash on is applied as torch mode. A null a becomes false when off is supported, and
		// every unmatched case, including null flash modes, clears a to null.
		if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON) && params.a != null
				&& params.a == true) {
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF) && params.a != null
				&& params.a == false) {
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if (modes != null && params.a == null) {
			if (modes.contains(Camera.Parameters.FLASH_MODE_OFF))
				params.a = false;
		} else {
			params.a = null;
		}

		// Zoom is clamped to 0..getMaxZoom, so 50 with a maximum of 30 becomes 30. A null value
		// becomes 0 when zoom is supported, and a value without zoom support becomes null.
		if (params.f != null && p.isZoomSupported()) {
			if (params.f > p.getMaxZoom()) {
				params.f = p.getMaxZoom();
			}
			if (params.f <= 0) {
				params.f = 0;
			}
			p.setZoom(params.f);
		} else if (params.f == null) {
			if (p.isZoomSupported()) {
				params.f = 0;
			}
		} else {
			params.f = null;
		}

		// The focus area in c is applied once and then set to null.
		if (Build.VERSION.SDK_INT >= 14 && params.c != null) {
			if (p.getMaxNumFocusAreas() > 0) {
				camera.cancelAutoFocus();
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(params.c);

				p.setFocusAreas(areas);
				if (p.getMaxNumMeteringAreas() > 0) {
					// metering area is the focus area enlarged by 1.5, clamped to the camera coordinate range
					Rect rect = new Rect(params.c.rect);
					// size is 1.5 times the half-width, used on both axes. A rect from -100 to 100
					// wide, centred at x 0 and y 20, gives a square from -150 to 150 across and
					// from -130 to 170 down.
					int size = (int) ((rect.centerX() - rect.left) * 1.5);
					int centerx = rect.centerX();
					int centery = rect.centerY();
					rect.left = clamp(centerx - size, -1000, 1000);
					rect.top = clamp(centery - size, -1000, 1000);
					rect.right = clamp(centerx + size, -1000, 1000);
					rect.bottom = clamp(centery + size, -1000, 1000);

					List<Camera.Area> list = new ArrayList<Camera.Area>();
					list.add(new Camera.Area(rect, 1000));
					p.setMeteringAreas(list);
				}
				focusChanged = true;
				params.c = null;
			}
		}

		// The parameters are set before autoFocus so that the new focus area is used.
		camera.setParameters(p);
		if (focusChanged) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					camera.cancelAutoFocus();
				}
			});
		}

		// Three seconds later the focus run is cancelled on whichever camera is open then; errors
		// such as a released camera are ignored.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					if (camera != null) {
						camera.cancelAutoFocus();
					}
				} catch (Exception e) {
				}

			}
		}.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The surface can change without surfaceCreated having opened the camera, so it is opened
		// here if needed.
		if (camera == null) {
			openCamera();
		}
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public int onFrame(byte[] buf) {
		return read(buf, 0);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Cloned because the same buffer goes back to the camera and is overwritten by the next
		// frame.
		latestFrame = data.clone();
		// While stopped, frames are not offered to the timer, but the buffer still goes back so
		// the callback keeps running.
		if (!previewing) {
			this.camera.addCallbackBuffer(data);
			return;
		}

		try {
			int result = frameMonitor.offerFrame(data);
			// Both results return the buffer, so the camera never runs out of it.
			if (result == 0) {
				this.camera.addCallbackBuffer(data);
			} else {
				this.camera.addCallbackBuffer(data);
			}
		} catch (Exception e) {
			Log.e("VideoCapture", "addCallbackBuffer error");
		}
	}

	synchronized Boolean openCamera() {
		// Without a surface holder the camera is not opened.
		if (config.cameraParams.h == null) {
			return false;
		}
		Log.d("camera", "open");
		if (camera != null) {
			return true;
		}
		try {
			// retry opening the camera a few times, it may still be held by another user
			int retries = 5;
			// With retries at 5 this makes at most six attempts, 100 ms apart, before the last
			// exception goes to the outer handler.
			while (true) {
				try {
					if (Build.VERSION.SDK_INT > 8)
						camera = Camera.open(config.liveParams.screenOrientation);
					else
						camera = Camera.open();
					break;
				} catch (RuntimeException e) {
					if (retries <= 0) {
						throw e;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
					}
					retries--;
				}
			}
			// Recorded so isReady can tell when liveParams.screenOrientation selects another camera.
			cameraId = config.liveParams.screenOrientation;
			setupCamera();

			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			Log.d(LOGTAG, "摄像头分辨率：" + previewSize.width + "x" + previewSize.height);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.v("videocapture", "Camera.open 打开摄像头失败");
			releaseCamera();
			return false;
		}

		return true;
	}

	synchronized Boolean setupCamera() {
		// Needs an open camera. reconnectDelay is used as a rotation index from 0 to 3.
		Camera.Parameters parameters = camera.getParameters();
		int rotationDegree = 0;

		switch (config.liveParams.reconnectDelay) {
		case 0:
			rotationDegree = 0;
			break;
		case 1:
			rotationDegree = 90;
			break;
		case 2:
			rotationDegree = 180;
			break;
		case 3:
			rotationDegree = 270;
			break;
		}
		// Display orientation is (90 - rotation + 360) % 360, so rotation 0 gives 90, 1 gives 0 and 3
		// gives 180; a value outside 0..3 is treated as 0.
		camera.setDisplayOrientation((90 - rotationDegree + 360) % 360);

		if (Build.VERSION.SDK_INT > 8) {
			// Ranges are in fps times 1000. Each range that contains the target overwrites the
			// previous one, and the loop stops at the first fixed range. For 15 fps, [7500,30000]
			// is set, then [15000,15000] replaces it and ends the loop.
			for (int[] fps : parameters.getSupportedPreviewFpsRange())
				if (fps[0] <= config.liveParams.frameRate * 1000 && fps[1] >= config.liveParams.frameRate * 1000) {
					parameters.setPreviewFpsRange(fps[0], fps[1]);
					if (fps[0] == fps[1]) {// 固定帧率时
						break;
					}
				}
		} else {
			// Each listed rate is set in turn, stopping at the first rate above frameRate; if none is
			// above frameRate, the last listed rate stays.
			for (Integer fps : parameters.getSupportedPreviewFrameRates()) {
				parameters.setPreviewFrameRate(fps);
				if (fps > config.liveParams.frameRate)
					break;
			}
		}

		// Camera id 0 takes its size from smallSize, other ids from smallSizeAlt; within each,
		// sourceWidth/sourceHeight are used when positive, otherwise width/height.
		if (config.liveParams.screenOrientation == 0) {
			parameters.setPreviewSize(config.liveParams.smallSize.sourceWidth > 0 ? config.liveParams.smallSize.sourceWidth : config.liveParams.smallSize.width, config.liveParams.smallSize.sourceHeight > 0 ? config.liveParams.smallSize.sourceHeight
					: config.liveParams.smallSize.height);
		} else {
			parameters.setPreviewSize(config.liveParams.smallSizeAlt.sourceWidth > 0 ? config.liveParams.smallSizeAlt.sourceWidth : config.liveParams.smallSizeAlt.width, config.liveParams.smallSizeAlt.sourceHeight > 0 ? config.liveParams.smallSizeAlt.sourceHeight
					: config.liveParams.smallSizeAlt.height);
		}
		Log.d("camera", "setParameters setupCamera");
		camera.setParameters(parameters);
		return true;
	}

	synchronized void releaseCamera() {
		// The preview and the timer are stopped before the display and callback are detached and
		// the camera is released.
		if (camera != null) {
			Log.d("camera", "stopPreview");
			if (previewing) {
				stopPreview();
			}

			try {
				camera.setPreviewDisplay(null);
			} catch (IOException e) {
			}

			camera.setPreviewCallbackWithBuffer(null);
			Log.d("camera", "release");
			camera.release();
			camera = null;
		}
	}

	synchronized void startPreview() {
		// No-op when closed or already previewing; a failure to attach the display or to start
		// leaves previewing false.
		if (camera != null && !previewing) {
			Log.d("camera", "startPreview");
			try {
				camera.setPreviewDisplay(config.cameraParams.h);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			try {
				camera.startPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
			// Run after startPreview because autoFocus is only valid while the preview is running.
			applyParameters();

			// The old timer is stopped and detached so that only one timer calls onFrame.
			if (frameMonitor != null) {
				frameMonitor.stop();
				frameMonitor.setConsumer(null);
				frameMonitor = null;
			}
			frameMonitor = new FrameTimer();
			frameMonitor.setFps(config.liveParams.frameRate);
			frameMonitor.setConsumer(this);
			frameMonitor.start();

			allocateBuffers();
			previewing = true;

			// Where continuous-video focus is supported and auto focus isn't requested, this
			// replaces the focus mode applyParameters just chose.
			if (!Boolean.FALSE.equals(config.cameraParams.b) && Build.MODEL.toLowerCase(Locale.US).indexOf("i959") < 0 && Build.MODEL.toLowerCase(Locale.US).indexOf("c620") < 0) {
				// autofocus
				Log.d("camera", "准备设置 FOCUS_MODE_CONTINUOUS_VIDEO");
				Camera.Parameters parameters = camera.getParameters();
				List<String> list = parameters.getSupportedFocusModes();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						Log.d("camera", "setParameters getSupportedFocusModes");
						camera.setParameters(parameters);
						Log.d("videocapture", "支持自动变焦");
						break;
					}
				}
				Log.d("camera", "设置完毕 FOCUS_MODE_CONTINUOUS_VIDEO");
			}
			Log.v("videocapture", "surfaceChangestartPreview ");
		}
	}

	synchronized void stopPreview() {
		// The timer stops before the camera does, and the cleared frame makes compressFrame return
		// null until new frames arrive.
		if (camera != null && previewing) {
			if (frameMonitor != null) {
				frameMonitor.stop();
				frameMonitor.setConsumer(null);
			}
			previewing = false;
			camera.stopPreview();
			latestFrame = null;
		}
	}

	void allocateBuffers() {
		// For 640x480 NV21 at 12 bits per pixel this gives 640 * 480 * 1.5 = 460800 bytes.
		Camera.Size cameraImageSize = camera.getParameters().getPreviewSize();
		int bufferSize = (int) (cameraImageSize.width * cameraImageSize.height
				* (ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8.0));
		int bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat());
		Log.v("videocapture", "摄像头buffer size：" + bufferSize + ";" + cameraImageSize.width + "x" + cameraImageSize.height + " bitsPerPixel:" + bitsPerPixel);
		Log.v("VideoCapture", "PreviewFormat" + Integer.toString(camera.getParameters().getPreviewFormat()));
		try {
			buffer = null;
			bufferPool = new FrameBufferPool(bufferSize, 3);
		} catch (Exception e2) {
			return;
		}

		Log.d("camera", "addCallbackBuffer");
		// One pool buffer is handed to the camera, and onPreviewFrame returns it after each frame.
		camera.addCallbackBuffer(bufferPool.takeBuffer());

		Log.d("camera", "setPreviewCallbackWithBuffer");
		camera.setPreviewCallbackWithBuffer(this);
	}

	void openWhenReady() {
		// Needs a non-null holder. If the surface is not valid yet, the registered callback opens
		// the camera later.
		config.cameraParams.h.addCallback(this);
		if (config.cameraParams.h.getSurface().isValid()) {
			Log.d(LOGTAG, "surface valid, open camera now");
			openCamera();
			startPreview();
		} else {
			Log.d(LOGTAG, "surface not valid, open camera later");
		}
	}

	void closeCamera() {
		releaseCamera();
	}

	/**
	 * Limits a to the range min..max; the focus code uses -1000..1000, the camera area coordinate
	 * range.
	 */
	private int clamp(int a, int min, int max) {
		if (a > max)
			return max;
		else if (a < min)
			return min;
		return a;
	}
}
