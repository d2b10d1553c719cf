/*
 * Checks what is on screen: which app is in the foreground, whether it is a home screen, and
 * whether the keyguard is showing. isForegroundAppTrusted first collects every installed package
 * flagged as a system app. It then finds the top package, through getTopProcessName on SDK 21 and
 * above or through the top running task below that. It returns true only when the top package is
 * this app or one of the system packages. isLauncherForeground compares the top task's package
 * with the packages returned by getLauncherPackages. Every method is static and stateless, so
 * there is no required call order.
 */
package com.eltaria.utils;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 防劫持,是否在前台<br>
 */
public class AntiHijackingUtil {

    public static final String TAG = "AntiHijackingUtil";

    /**
     * 是否是系统应用或本应用
     *
     * @param context
     * @return
     */
    public static boolean isForegroundAppTrusted(Context context) {
        // GET_UNINSTALLED_PACKAGES also lists packages removed but with data kept. Sorting by
        // display name has no effect on the result, because the list is only checked for
        // membership.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
        List<String> trustedPackages = new ArrayList<String>();
        for (ApplicationInfo info : apps) {
            // 判断系统/非系统应用
            if ((ApplicationInfo.FLAG_SYSTEM & info.flags) != 0) {
                // 系统应用
                trustedPackages.add(info.packageName);
            }
        }

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // If Build.VERSION.SDK fails to parse, sdkVersion stays 0 and the running-tasks branch
        // below is taken.
        int sdkVersion = 0;
        String runningPackage = null;
        try {
            // 获取系统版本
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        // On API 21 and above the process list is used. Below that, the single entry requested
        // from getRunningTasks(1) is taken as the top task.
        if (sdkVersion >= 21) {
            runningPackage = getTopProcessName(context);
        } else {
            List<RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
            RunningTaskInfo info = tasks.get(0);
            ComponentName topActivity = info.topActivity;
            runningPackage = topActivity.getPackageName();
        }
        // A null result means no process matched in getTopProcessName, so the check reports
        // untrusted.
        if (runningPackage == null) {
            return false;
        } else if (runningPackage.equals(context.getPackageName())) {
            return true;
        } else {
            // Linear scan of the system packages collected above; the first equal name returns
            // true.
            for (String trusted : trustedPackages) {
                if (trusted.equals(runningPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the non-public processState field of RunningAppProcessInfo by reflection. It returns
     * the processName of the first process whose importance is IMPORTANCE_FOREGROUND and whose
     * processState equals 2, or null when none matches. The caller compares this process name
     * directly with package names.
     */
    private static String getTopProcessName(Context context) {
        String processName = null;
        Field processStateField = null;
        try {
            // If the field lookup fails, processStateField stays null. Each getInt call below then
            // throws, the exception is caught, processState stays null, no process matches, and
            // the method returns null.
            processStateField = RunningAppProcessInfo.class
                    .getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> plist = mActivityManager
                .getRunningAppProcesses();
        RunningAppProcessInfo target = null;
        for (int i = 0; i < plist.size(); i++) {
            RunningAppProcessInfo pInfo = plist.get(i);
            Integer processState = null;
            if (pInfo.importance == IMPORTANCE_FOREGROUND) {
                try {
                    processState = processStateField.getInt(pInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The null check comes first because processState is a boxed Integer and would
                // throw when unboxed for the comparison.
                if (processState != null && processState == 2) {
                    target = pInfo;
                    break;
                }
            }
        }
        if (target != null) {
            processName = target.processName;
        }
        return processName;
    }

    /**
     * Returns true when the package of the top running task is one of the packages that can handle
     * the home intent.
     */
    public static boolean isLauncherForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        RunningTaskInfo info = tasks.get(0);
        ComponentName topActivity = info.topActivity;
        String currentPackageName = topActivity.getPackageName();
        List<String> tempPackageList = getLauncherPackages(context);
        return tempPackageList.contains(currentPackageName);
    }

    /**
     * Lists the packages that resolve ACTION_MAIN with CATEGORY_HOME. MATCH_DEFAULT_ONLY keeps
     * only activities that also accept CATEGORY_DEFAULT. A package appears once per matching
     * activity.
     */
    private static List<String> getLauncherPackages(Context context) {
        List<String> tempPackageList = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> localList = pm.queryIntentActivities(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : localList) {
            tempPackageList.add(resolveInfo.activityInfo.packageName);
        }
        return tempPackageList;
    }

    /**
     * Returns true while the keyguard is restricting input, as reported by
     * inKeyguardRestrictedInputMode.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
}
