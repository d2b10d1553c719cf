/*
 * Application entry point that sets up shared services for each process the app runs in and offers
 * static hooks for login, logout and exit. onCreate asks isMainProcess whether this is the main
 * process. The main process sets up toasts, properties, image loading, user state and logging,
 * while any other process starts only push. The third-party SDKs (MobSDK, the X5 web core, push
 * and page analytics) start only once SpHelper records that the user accepted the agreement. Push
 * registration stores the device token in SpHelper and binds it to the logged-in user, and
 * onLogin/onLogout keep UserManager and subscribers in step through LoginStateEvent.
 */
package com.eltaria;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.bean.UserBo;
import com.eltaria.events.LoginStateEvent;
import com.eltaria.utils.CacheCleanUtils;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.PageAnalyticsHelper;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.PushJumpHelper;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.network.NetworkManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.velneria.baseblock.util.App;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.baseblock.util.image.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velneria.network.SilentObserver;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class EltariaApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so it stays null until the framework has created the Application
     * object.
     */
    public static EltariaApplication instance;

    static {
        // Runs once, when this class is initialised as the process creates the Application, so
        // every SmartRefreshLayout built afterwards gets this light-grey classic header by
        // default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                ClassicsHeader header = new ClassicsHeader(context);
                header.setPrimaryColor(Color.parseColor("#FFEEEEEE"));
                header.setAccentColor(Color.parseColor("#FF666666"));
                header.setTextSizeTitle(15.0F);
                header.setTextSizeTime(8.0F);
                return header;
            }
        });
    }

    /**
     * Clears any stored user before saving the new one, so no fields from an earlier account
     * survive, then posts LoginStateEvent so subscribers refresh.
     */
    public static void onLogin(Context context, UserBo bean) {
        UserManager.clear(context);
        UserManager.save(context, bean);
        EventBusManager.post(new LoginStateEvent());
    }

    public static void onLogout(Context context) {
        // The user id and push token are read as arguments here, before UserManager.clear below,
        // so the request still names the user and device being logged out; SilentObserver drops
        // the result, and the local clearing does not wait for it.
        NetworkManager.INSTANCE.getRmctodoApi().logout(UserManager.getUserId(context), SpHelper.INSTANCE.getPushToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SilentObserver<>(null));
        UserManager.clear(context);
        CacheCleanUtils.clearWebViewCookies(context);
        UseUtil.clearFavorites(context);
        // Posted last, after the user, cookies and favourites are gone, so subscribers that react
        // to the event see the logged-out state.
        EventBusManager.post(new LoginStateEvent());
    }

    public static void onExit(Context context) {
        // Only forwards to the analytics helper; no user state is touched.
        PageAnalyticsHelper.exit(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the process check, so App is configured in every process.
        App.INSTANCE.init(this, "3.1.1", 40, "com.gmedia.dayooapp", false, "eltaria", "release");

        // Assigned in every process, including those that skip the rest of the setup.
        instance = this;
        if (isMainProcess()) {
            ToastUtil.init(this);
            PropertiesUtil.init(false, "com.gmedia.dayooapp");
            initImageLoader();

            // Consent gate: with no recorded acceptance, none of the SDKs in initSDK start at
            // launch.
            if (SpHelper.INSTANCE.isAcceptAgreement()) {
                initSDK();
            }

            // UserManager is initialised only in the main process.
            UserManager.init(getApplicationContext());
            LogUtil.INSTANCE.init(false, true);
        } else {
            // Non-main processes start only push, behind the same consent check.
            if (SpHelper.INSTANCE.isAcceptAgreement()) {
                initUmengPush();
            }
        }
    }

    /**
     * 同意协议后才初始化
     */
    public void initSDK() {
        Log.d("cpd", "初始化");
        // MobSDK.init runs only from the completion callback, after the policy grant has been
        // submitted; on failure the SDK stays uninitialised and only a log line is written.
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                onInitSuccess(aVoid);
            }

            public void onInitSuccess(Void aVoid) {
                Log.d("cpd", "初始化成功");
                MobSDK.init(EltariaApplication.this);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d("cpd", "初始化失败");
            }
        });

        // These start right after the grant is submitted, without waiting for its callback, so
        // their order relative to MobSDK.init is not fixed.
        initX5Environment();
        initUmengPush();
        PageAnalyticsHelper.init(this, false);
    }

    private void initX5Environment() {
        // The callback only logs whether the X5 view finished initialising; the core-finished hook
        // does nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private void initUmengPush() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "eltaria", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");

        UMConfigure.setLogEnabled(true);

        PushAgent pushAgent = PushAgent.getInstance(this);

        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        HuaWeiRegister.register(this);
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {

            // The token is saved before the user check so that a later login can bind it through
            // loadUserInfo; if a user is already logged in it is bound right away. Either way the
            // token is bound by whichever happens last, registration or login.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                SpHelper.INSTANCE.setPushToken(deviceToken);

                //绑定token
                String userId = UserManager.getUserId(EltariaApplication.this);
                if (!TextUtils.isEmpty(userId)) {
                    NetworkManager.INSTANCE.getRmctodoApi().submitPushToken(userId, deviceToken)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new SilentObserver<>(null));
                }

                LogUtil.INSTANCE.log("uPush", "uPush register success,device_token:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failed registration is only logged: no token is stored and nothing here
                // retries.
                LogUtil.INSTANCE.log("uPush", "uPush register fail." + s + "." + s1);
            }
        });

        // 消息显示的个数
        pushAgent.setDisplayNotificationNumber(10);

        // 检查先前是否已经开启推送
        boolean enable = SpHelper.INSTANCE.isPushEnable();
        // The saved flag is read on the calling thread and captured, and the enable or disable
        // call runs on a new thread; its outcome shows up only in the callback logs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    pushAgent.enable(new IUmengCallback() {

                        @Override
                        public void onSuccess() {
                            LogUtil.INSTANCE.log("uPush", "uPush enable success");
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtil.INSTANCE.log("uPush", "uPush enable fail," + s + "," + s1);
                        }
                    });
                } else {
                    pushAgent.disable(new IUmengCallback() {

                        @Override
                        public void onSuccess() {
                            LogUtil.INSTANCE.log("uPush", "uPush disable success");
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtil.INSTANCE.log("uPush", "uPush disable fail," + s + "," + s1);
                        }
                    });
                }
            }
        }).start();

        String packageName = pushAgent.getResourcePackageName();
        LogUtil.INSTANCE.log("uPush", "resourcePackageName:" + packageName);

        // launchApp and dealWithCustomAction both pass the message's "datas" extra to
        // PushJumpHelper, so tapping either kind of notification follows the same jump path.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                PushJumpHelper.handleJump(context, msg.extra.get("datas"));
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // 跳转至指定界面
                PushJumpHelper.handleJump(context, msg.extra.get("datas"));
            }
        };

        // 使用自定义的NotificationHandler处理消息通知
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        pushAgent.setPushCheck(false);
    }

    private void initImageLoader() {
        // One drawable fills all three resource slots, so each of those image states shows the
        // same placeholder.
        ImageLoaderConfig.INSTANCE.configureResIds(R.drawable.image_default_21, R.drawable.image_default_21, R.drawable.image_default_21);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The main process is the one whose name equals the package name. An extra process declared
     * with android:process has a different name, for example the package plus a ':' suffix, and
     * gets false. If anything throws, the method returns true, so the full main-process setup
     * still runs.
     */
    protected boolean isMainProcess() {
        try {
            String processName = readProcessName();
            // When /proc yields nothing and the API level is below 28, the name stays null and the
            // comparison returns false.
            if (processName == null && android.os.Build.VERSION.SDK_INT >= 28) {
                // no /proc entry for this pid (as on a host that runs the app in its own JVM)
                processName = android.app.Application.getProcessName();
            }
            return TextUtils.equals(processName, getApplicationId(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取当前app的进程名称
     */
    public static String getAppProcessName(Context context) {
        // Scans the running processes for one whose pid matches this process. Returns an empty
        // string, never null, when none matches or the lookup throws.
        try {
            //当前应用pid
            int pid = android.os.Process.myPid();
            //任务管理类
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //遍历所有应用
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid)//得到当前应用
                    return info.processName;//返回进程名
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取当前应用程序的包名
     *
     * @param context
     * @return 返回包名
     */
    public static String getApplicationId(Context context) {
        Context appContext = context;
        PackageManager pm = appContext.getPackageManager();
        try {
            // Asks PackageManager for this context's own package; the hard-coded name below is
            // returned only if that lookup throws.
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            return pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "com.gmedia.dayooapp";
    }

    // 从 /proc/<pid>/cmdline 读取当前进程名，失败时返回 null
    private static String readProcessName() {
        BufferedReader reader = null;
        try {
            String path = "/proc/" + android.os.Process.myPid() + "/cmdline";
            // ISO-8859-1 maps each byte to exactly one char, so the bytes are copied through
            // unchanged.
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            // cmdline holds NUL-separated arguments, so reading stops at the first 0 byte, or at
            // -1 at end of file, and keeps only the process name. For example, the bytes of
            // "com.gmedia.dayooapp" followed by 0 yield "com.gmedia.dayooapp".
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any failure to open or read ends here with null, which isMainProcess then tries to
        // replace with the platform's process name.
        return null;
    }

}
