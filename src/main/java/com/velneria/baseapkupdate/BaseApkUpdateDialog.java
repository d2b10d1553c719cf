/*
 * Shows an update prompt whose texts, theme color and behaviour come from abstract hooks over a
 * business object T, and drives the download through a separately running service over two binder
 * interfaces. Constructing the dialog builds the view and, unless the APK is already present,
 * starts the service and binds a progress connection. On that connection it asks for any progress
 * already recorded for the download URL and, if there is some, attaches a callback to the running
 * download. The confirm button either launches the installer for the finished file or starts the
 * download, and progress callbacks rewrite the confirm button's text until the service reports
 * completion. Detaching from the window unbinds both connections, and attaching again binds the
 * progress connection again.
 */
package com.velneria.baseapkupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Apk下载更新弹出对话框
 */
public abstract class BaseApkUpdateDialog<T> extends Dialog {
    private static final String TAG = "BaseApkUpdateDialog";
    private Activity activity;
    private TextView okButton;
    private CheckBox noUpdateCheckBox;
    //点击监听
    private UpdateClickListener<T> clickListener;
    //业务逻辑提供的bean数据
    private T data;
    //no update 选择框
    private boolean showNoUpdateOption;
    //下载的后台服务
    private Class serviceClass;
    //远程接口设置
    private IMyAidlInterface aidlInterface;
    //进度服务连接
    private ServiceConnection progressConnection;
    //下载服务连接
    private ServiceConnection downloadConnection;

    /**
     * The activity is kept as the context for binding, starting the service, launching the
     * installer and posting UI work. initView runs at the end of this constructor, so the subclass
     * hooks it calls run before any subclass field initializers.
     */
    public BaseApkUpdateDialog(Activity context, boolean showNoUpdateOption, T data, UpdateClickListener<T> listener, Class<? extends BaseDownUpdateService> serviceClass) {
        super(context, R.style.ApkUpdateDialog);
        this.activity = context;
        this.serviceClass = serviceClass;
        this.clickListener = listener;
        this.data = data;
        this.showNoUpdateOption = showNoUpdateOption;
        initView();
    }

    /**
     * Null until the progress connection's onServiceConnected runs, and set back to null by
     * unbindServices.
     */
    public IMyAidlInterface getAidlInterface() {
        return aidlInterface;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initView has already bound the service and set progressConnection, so this only binds
        // again after a detach has cleared it. An APK that is already downloaded needs no service.
        if (null == progressConnection && !isApkDownloaded(data)) {
            bindDownloadService();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Both connections are released here so the activity keeps no binding to the service after
        // the dialog leaves the window.
        unbindServices();
        super.onDetachedFromWindow();
    }

    /**
     * Each field is nulled after unbinding, so no connection is unbound twice; the cached binder
     * goes together with the progress connection.
     */
    private void unbindServices() {
        if (null != progressConnection) {
            activity.unbindService(progressConnection);
            progressConnection = null;
            aidlInterface = null;
        }
        if (null != downloadConnection) {
            activity.unbindService(downloadConnection);
            downloadConnection = null;
        }
    }

    /**
     * 设置按钮文本
     */
    public void setOkText(String okText) {
        if (null != okButton) {
            okButton.setText(okText);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);

        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the title's top corners are rounded; at density 2.0, 5 dp becomes 10 px.
        GradientDrawable gradientDrawable = new GradientDrawable();
        int radius = dpToPx(5);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setColor(getThemeColor());

        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.tv_dialogTitle).setBackground(gradientDrawable);
        } else {
            view.findViewById(R.id.tv_dialogTitle).setBackgroundDrawable(gradientDrawable);
        }

        // A forced update can be closed neither with back nor by touching outside. The same flag
        // later decides whether the cancel button dismisses the dialog or calls onCancelClick.
        final boolean dismissOnTouch = !isForceUpdate(data);
        setCancelable(dismissOnTouch);
        setCanceledOnTouchOutside(dismissOnTouch);

        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_message);
        okButton = (TextView) view.findViewById(R.id.dialog_ok);
        okButton.setTextColor(getThemeColor());
        TextView noButton = (TextView) view.findViewById(R.id.dialog_no);
        noUpdateCheckBox = (CheckBox) view.findViewById(R.id.cb_versionNoUpdate);
        noUpdateCheckBox.setVisibility(showNoUpdateOption ? View.VISIBLE : View.GONE);

        String message = getMessage(data);
        String buttonText = getButtonText(data);
        messageTextView.setText(message);
        okButton.setText(buttonText);
        // For a forced update the cancel button is relabelled, because pressing it calls
        // onCancelClick instead of closing the dialog.
        if (!dismissOnTouch) {
            noButton.setText("退出");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经下载，直接安装
                if (isApkDownloaded(data)) {
                    // The installer intent gets read and write grants on the URI from getApkUri,
                    // and NEW_TASK opens it in its own task. Returning here skips onConfirm.
                    Uri apkUri = getApkUri(data);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivity(i);
                    return;
                } else {
                    // aidlInterface is still null if the progress connection has not connected
                    // yet; in that case startDownload binds its own connection.
                    if (checkPermission(activity, data)) {
                        startDownload(activity, data, aidlInterface);
                    } else {
                        onUpdateClick(activity, data);
                    }
                }

                // onConfirm runs after a download was started, or after onUpdateClick was called
                // when permission was missing, but not after the installer was launched.
                if (null != clickListener) {
                    clickListener.onConfirm(BaseApkUpdateDialog.this, data);
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener learns whether the dialog was cancelable before the dialog closes
                // or onCancelClick runs.
                if (null != clickListener) {
                    clickListener.onCancel(BaseApkUpdateDialog.this, data, dismissOnTouch);
                }
                if (dismissOnTouch) {
                    dismiss();
                } else {
                    onCancelClick();
                }
            }
        });

        setContentView(view);

        // Runs on every dismissal, including back and outside touches, so a checked box reaches
        // onNoUpdateChecked however the dialog was closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (noUpdateCheckBox.isChecked()) {
                    onNoUpdateChecked(data);
                }
            }
        });
        // Binding starts during construction, so a download already running in the service can
        // show its progress as soon as the dialog appears.
        if (!isApkDownloaded(data)) {
            bindDownloadService();
        }
    }

    /**
     * 绑定进度服务回调
     */
    private void bindDownloadService() {
        // The service is started as well as bound, so it keeps running when the dialog unbinds and
        // a download can outlive the dialog.
        activity.startService(new Intent(activity, serviceClass));
        progressConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected: ");
                aidlInterface = IMyAidlInterface.Stub.asInterface(service);
                try {
                    // The service returns null when it has no entry for this URL, and a formatted
                    // percentage such as "45.60%" while a download is running.
                    String progres = aidlInterface.getDownloadProgress(getDownloadUrl(data));
                    // A non-empty answer other than the text "null" means a download is already
                    // running. The button then shows the percentage and is disabled, and
                    // startDownload registers a fresh callback; the service does not start the
                    // same URL a second time.
                    if (!TextUtils.isEmpty(progres) && !"null".equals(progres)) {
                        setOkText(progres);
                        okButton.setEnabled(false);
                        startDownload(activity, data, aidlInterface);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        activity.bindService(new Intent(activity, serviceClass), progressConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Multiplies by 100 and keeps two decimals, so 0.456 gives "45.60%". The "#.00" pattern drops
     * the leading zero: 0.005 formats as ".50" and becomes "0.50%", and -0.003 formats as "-.30"
     * and becomes "-0.30%".
     */
    protected String formatPercent(double downloadPercent) {
        DecimalFormat df = new DecimalFormat("#.00");
        df.setGroupingUsed(false);
        String result = df.format(downloadPercent * 100);
        if (result.startsWith(".")) {
            result = "0" + result;
        } else if (result.startsWith("-.")) {
            result = "-0" + result.substring(1, result.length());
        }
        return result + "%";
    }

    /**
     * Permission is checked here as well because the progress connection calls this method without
     * going through the confirm button.
     */
    protected void startDownload(Activity activity, T data, IMyAidlInterface aidlInterface) {
        if (!checkPermission(activity, data)) {
            showError("权限不足");
            return;
        }
        // Progress values rewrite the button text. Any onComplete call is handled as a failure:
        // its message is shown and the file from getApkFile is deleted.
        final IProgresssAidlInterface callback = new IProgresssAidlInterface.Stub() {
            @Override
            public void onProgress(double progress) throws RemoteException {
                Log.i(TAG, "onProgerss: " + progress);
                updateProgress(progress);
            }

            @Override
            public void onComplete(String error) throws RemoteException {
                showError(error);
                Log.i(TAG, "下载更新失败，删除下载的文件: " + getApkFile(data).delete());
            }
        };
        // Without a connected binder, a separate download connection is bound and the request is
        // sent once the service connects. Any earlier download connection is unbound first, so
        // only one is held at a time.
        if (null == aidlInterface) {
            activity.startService(new Intent(activity, serviceClass));
            if (null != downloadConnection) {
                BaseApkUpdateDialog.this.activity.unbindService(downloadConnection);
            }
            downloadConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    IMyAidlInterface aidl = IMyAidlInterface.Stub.asInterface(service);
                    try {
                        aidl.startDownload(getDownloadUrl(data), getApkFile(data).getAbsolutePath(), callback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        showError("未知错误");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // A lost connection is shown on the button, which also makes the button
                    // clickable again.
                    showError("下载服务断开");
                }
            };
            BaseApkUpdateDialog.this.activity.bindService(new Intent(activity, serviceClass), downloadConnection, Context.BIND_AUTO_CREATE);

        } else {
            try {
                // When a binder is already connected, the request is sent at once on the current
                // thread.
                aidlInterface.startDownload(getDownloadUrl(data), getApkFile(data).getAbsolutePath(), callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                showError("未知错误");
            }
        }
    }

    protected void showError(final String message) {
        // Does nothing once the dialog is hidden. Otherwise the update is posted to the UI thread,
        // because callbacks may arrive on another thread; the message replaces the button text and
        // the button is enabled again.
        if (isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    okButton.setEnabled(true);
                    setOkText(message);
                }
            });
        }
    }

    protected void updateProgress(final double progress) {
        if (isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a value of exactly 1 restores the normal button text and enables the
                    // button. The service sends 1 only from notifyFinished and lowers ordinary
                    // progress of 1 to 0.9999, which shows as "99.99%".
                    if (progress == 1) {
                        okButton.setEnabled(true);
                        setOkText(getButtonText(data));
                    } else {
                        setOkText(formatPercent(progress));
                    }
                }
            });
        }
    }

    private int dpToPx(float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5, which becomes 8 px.
        return (int) (dpVal * (activity.getResources().getDisplayMetrics().density) + 0.5f);
    }

    protected abstract int getThemeColor();

    protected abstract String getButtonText(T data);

    protected abstract void onUpdateClick(Activity activity, T data);

    protected abstract String getMessage(T data);

    protected abstract void onCancelClick();

    protected abstract boolean checkPermission(Activity activity, T data);

    protected abstract void onNoUpdateChecked(T data);

    /**
     * Optional observer for the two buttons; when no listener was passed, these calls are skipped.
     */
    public interface UpdateClickListener<T> {
        public void onConfirm(BaseApkUpdateDialog dialog, T data);

        public void onCancel(BaseApkUpdateDialog dialog, T data, boolean isCancelable);
    }


    protected abstract Uri getApkUri(T data);

    protected abstract File getApkFile(T data);

    /**
     * Called at construction, on each attach and on each confirm click, so its answer decides
     * install versus download at every one of those points.
     */
    protected abstract boolean isApkDownloaded(T data);

    protected abstract boolean isForceUpdate(T data);

    protected abstract String getDownloadUrl(T data);
}
