/*
 * Measures and removes the app's cache and files storage, and clears cookies for two WebView
 * stacks. getCacheSize adds up the results of the recursive getFolderSize over the internal cache,
 * the files directory and the external cache directories, then formatSize turns the byte total
 * into a two-decimal KB/MB/GB/TB string. clearAppCache passes the same kinds of directories to the
 * recursive deleteDir. clearWebViewCookies clears cookies in both the com.tencent.smtt.sdk cookie
 * manager and the platform android.webkit cookie manager.
 */
package com.eltaria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.velneria.baseblock.util.LogUtil;

import java.io.File;
import java.math.BigDecimal;

public class CacheCleanUtils {

    /**
     * 计算应用缓存及文件目录的总大小
     *
     * @param context
     * @return 格式化后的缓存大小
     */
    public static String getCacheSize(Context context) {

        // Below KITKAT, only the single external cache directory is counted, and only when storage
        // is mounted. From KITKAT on, every non-null entry of getExternalCacheDirs is counted
        // instead, so the two branches never both run.
        long cacheSize = getFolderSize(context.getCacheDir());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }

        // The files directory is included, so the reported figure covers more than the cache
        // directories.
        cacheSize += getFolderSize(context.getFilesDir());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] fileDirs = context.getExternalCacheDirs();

            // getExternalCacheDirs can return null entries for unavailable volumes, and these are
            // skipped.
            for (File file : fileDirs) {
                if (file != null)
                    cacheSize += getFolderSize(file);
            }
        }


        return formatSize(cacheSize);

    }

    /**
     * 本方法不推荐删除其他应用私有外部存储相关缓存，谨慎操作
     *
     * @param context
     */
    public static void clearAppCache(Context context) {
        // deleteDir removes each directory itself after its contents, so the cache and files
        // directories are gone afterwards, not just emptied.
        deleteDir(context.getCacheDir());
        deleteDir(context.getFilesDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        // On KITKAT and above, the primary external cache directory also appears in
        // getExternalCacheDirs. It can therefore be visited a second time after it was deleted,
        // and deleteDir then just returns false from delete().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] fileDirs = context.getExternalCacheDirs();

            for (File file : fileDirs) {
                if (file != null)
                    deleteDir(file);
            }
        }
    }

    /**
     * Deletes depth-first and treats null as success. It stops at the first child that fails to
     * delete and returns false, leaving the remaining entries in place. The directory is deleted
     * last, because File.delete removes only empty directories.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return true;

        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean b = deleteDir(new File(dir, child));
                if (!b) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    //    获取文件
    //Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/ 目录，一般放一些长时间保存的数据
//Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
    private static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;



    }


    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    private static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString gives BigDecimal the short decimal form of the double rather than
            // its exact binary expansion, before rounding half up to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * createInstance runs before getInstance on both stacks because the sync manager must exist
     * before the cookie manager is used on older platforms.
     */
    public static void clearWebViewCookies(final Context context) {
        com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookie();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeExpiredCookie();

        android.webkit.CookieSyncManager.createInstance(context);
        // From LOLLIPOP on, the asynchronous removal methods are used, with a callback that
        // ignores the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上记得使用removeSessionCookies（ValueCallback<Boolean> callback）和
            //removeAllCookies (ValueCallback<Boolean> callback)方法
            android.webkit.ValueCallback vc = new android.webkit.ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {

                }
            };
            android.webkit.CookieManager.getInstance().removeSessionCookies(vc);
            android.webkit.CookieManager.getInstance().removeAllCookies(vc);
        } else {
            android.webkit.CookieManager.getInstance().removeSessionCookie();
            android.webkit.CookieManager.getInstance().removeAllCookie();

        }
        android.webkit.CookieManager.getInstance().removeExpiredCookie();

        // Second pass on LOLLIPOP and above, using a callback that logs each removal result. flush
        // writes the current cookie state to persistent storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.ValueCallback cv = new com.tencent.smtt.sdk.ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    Boolean result = (Boolean) value;
                    LogUtil.e("cleanWebViewCookies:" + result);
                }
            };
            android.webkit.CookieManager.getInstance().removeSessionCookies(cv);
            android.webkit.CookieManager.getInstance().removeAllCookies(cv);
            android.webkit.CookieManager.getInstance().flush();

            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(cv);
            com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookies(cv);
        }

        // The X5 cookie store is flushed on every SDK level, after all the removals above.
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    }

}
