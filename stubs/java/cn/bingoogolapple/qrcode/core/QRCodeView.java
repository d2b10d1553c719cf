// Stand-in for BGAQRCode-Android: the scanner view. startCamera opens the device's camera (none:
// onScanQRCodeOpenCameraError); while spotting, each preview frame is decoded (processData) and a
// found code is handed to the delegate once; the scan frame is drawn.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate mDelegate;
    private boolean mShowRect;
    private Camera mCamera;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            if (Camera.getNumberOfCameras() == 0) throw new RuntimeException("no camera");
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mShowRect || mDelegate == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Decoding runs right here on the preview callback, whereas the library hands each frame
        // to a background task and reports the result later.
        String result = processData(data, size.width, size.height);
        if (result != null) {
            mShowRect = false;
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /** The text of the code found in a preview frame (NV21), or null. */
    protected abstract String processData(byte[] data, int width, int height);

    public void startSpotAndShowRect() {
        mShowRect = true;
        invalidate();
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mShowRect = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
