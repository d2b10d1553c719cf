/*
 * Runs downloads requested through a bound binder, at most one per URL, and passes progress to the
 * callbacks registered for that URL. Two maps share one lock: URL to registered callbacks, and URL
 * to last known progress, where a progress entry marks the download as running. startDownload
 * registers the callback and, if the URL has no progress entry, records 0 and calls doDownload.
 * Subclasses report back through the notify methods; the error and finished paths drop both
 * entries, so the URL can be started again.
 */
package com.velneria.baseapkupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Apk下载服务
 */
public abstract class BaseDownUpdateService extends Service {
    private static final String TAG = "DownUpdateService";
    //下载监听对象(bindservice)
    private HashMap<String, List<IProgresssAidlInterface>> downloadListeners = new HashMap<>();
    //下载链接映射进度,负责保存初始进度和进度
    private HashMap<String, Double> downloadProgress = new HashMap<>();
    //binder实现类
    private IMyAidlInterface.Stub binder;
    /**
     * At most three callbacks are kept per URL; when a fourth one registers, the oldest is
     * removed.
     */
    private final int maxListeners = 3;
    //保护下载监听和进度映射
    private final Object lock = new Object();

    public BaseDownUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created once and returned to every client, so all bindings share the same
        // two maps.
        if (binder == null) {
            binder = new IMyAidlInterface.Stub() {
                @Override
                public void startDownload(String downloadUrl, String apkPath, IProgresssAidlInterface callback) throws RemoteException {
                    synchronized (lock) {
                        List<IProgresssAidlInterface> listeners = downloadListeners.get(downloadUrl);
                        if (listeners == null) {
                            // Copy-on-write lists let the notify methods iterate outside the lock
                            // while new callbacks are being added.
                            listeners = new CopyOnWriteArrayList<>();
                        }
                        if (callback != null) {
                            listeners.add(callback);
                        }
                        // Index 0 holds the oldest registration, so trimming keeps the three most
                        // recent callbacks.
                        while (listeners.size() > maxListeners) {
                            listeners.remove(0);
                        }
                        downloadListeners.put(downloadUrl, listeners);
                    }
                    // Called outside the lock; startIfAbsent takes the lock again to check and
                    // mark the URL.
                    startIfAbsent(downloadUrl, apkPath);
                }


                @Override
                public String getDownloadProgress(String downloadUrl) throws RemoteException {
                    Double progress;
                    synchronized (lock) {
                        progress = downloadProgress.get(downloadUrl);
                    }
                    // Null means no download is running for the URL, and the dialog then has
                    // nothing to resume.
                    if (progress == null) {
                        return null;
                    }
                    return formatProgress(progress);
                }
            };
        }
        return binder;
    }

    /**
     * Uses the same format as the dialog: 0.25 gives "25.00%", and 0.9999 gives "99.99%".
     */
    private String formatProgress(Double downloadPercent) {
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

    protected void notifyStarted(String downloadUrl) {
        List<IProgresssAidlInterface> listeners;
        synchronized (lock) {
            listeners = downloadListeners.get(downloadUrl);
        }
        if (listeners == null) {
            return;
        }
        // The progress entry is reset to 0 inside the loop, so the map is written only when at
        // least one callback exists. A RemoteException from one callback does not stop the others.
        for (IProgresssAidlInterface listener : listeners) {
            try {
                synchronized (lock) {
                    downloadProgress.put(downloadUrl, 0d);
                }
                listener.onProgress(0d);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyProgress(String downloadUrl, double downloadPercent) {
        List<IProgresssAidlInterface> listeners;
        synchronized (lock) {
            listeners = downloadListeners.get(downloadUrl);
        }
        if (listeners != null) {
            for (IProgresssAidlInterface listener : listeners) {
                try {
                    // A value of exactly 1 is lowered to 0.9999 for the callbacks and for the
                    // stored entry, because the dialog reads 1 as completion and only
                    // notifyFinished sends it.
                    if (downloadPercent == 1) {
                        downloadPercent = 0.9999;
                    }
                    listener.onProgress(downloadPercent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stored even when no callback is registered, so getDownloadProgress can still report it.
        synchronized (lock) {
            downloadProgress.put(downloadUrl, downloadPercent);
        }
    }

    protected void notifySuccess(String downloadUrl, String apkPath) {
        List<IProgresssAidlInterface> listeners;
        synchronized (lock) {
            // Removing the progress entry lets the URL be started again. The callbacks stay
            // registered and receive the APK path through onComplete.
            downloadProgress.remove(downloadUrl);
            listeners = downloadListeners.get(downloadUrl);
        }
        if (listeners == null) {
            return;
        }
        for (IProgresssAidlInterface listener : listeners) {
            try {
                listener.onComplete(apkPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyError(String downloadUrl, Throwable ex) {
        List<IProgresssAidlInterface> listeners;
        synchronized (lock) {
            listeners = downloadListeners.get(downloadUrl);
            // Both the callbacks and the progress entry are dropped, so a later startDownload for
            // this URL begins a new download with a fresh callback list.
            downloadListeners.remove(downloadUrl);
        }
        for (IProgresssAidlInterface listener : listeners) {
            try {
                listener.onComplete(getErrorMessage(ex));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        synchronized (lock) {
            downloadProgress.remove(downloadUrl);
        }
    }

    protected void notifyFinished(String downloadUrl) {
        List<IProgresssAidlInterface> listeners;
        synchronized (lock) {
            listeners = downloadListeners.get(downloadUrl);
            downloadListeners.remove(downloadUrl);
        }
        for (IProgresssAidlInterface listener : listeners) {
            try {
                // Exactly 1 is the value the dialog treats as a finished download.
                listener.onProgress(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        synchronized (lock) {
            downloadProgress.remove(downloadUrl);
        }
    }

    private void startIfAbsent(String downloadUrl, String apkPath) {
        synchronized (lock) {
            // The check and the 0 entry happen under one lock, so two requests for the same URL
            // start only one download; doDownload itself runs outside the lock.
            if (downloadProgress.containsKey(downloadUrl)) {
                return;
            }
            downloadProgress.put(downloadUrl, 0d);
        }
        doDownload(downloadUrl, apkPath);
    }

    /**
     * Runs on whichever thread made the startDownload call. The notify methods are the hooks for
     * reporting back to registered callbacks.
     */
    protected abstract void doDownload(String downloadUrl, String apkPath);

    protected abstract String getErrorMessage(Throwable ex);
}
