package com.eltaria;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/** Test helpers: the replacement server for the app, the main looper, and what a screen shows. */
public final class Screens {
    private Screens() {
    }

    private static ReplacementServer server;

    private static final String[] PUSH_SERVICES = {"com.taobao.accs.ChannelService",
            "com.taobao.accs.ChannelService$KernelService", "com.taobao.accs.data.MsgDistributeService",
            "com.taobao.accs.internal.AccsJobService", "org.android.agoo.accs.AgooService",
            "com.umeng.message.UmengIntentService", "com.umeng.message.XiaomiIntentService",
            "com.umeng.message.UmengMessageIntentReceiverService",
            "com.umeng.message.UmengMessageCallbackHandlerService", "com.umeng.message.UmengDownloadResourceService"};

    /**
     * Starts the replacement server on a free port, once for all tests of a run (the app reads
     * some addresses only once), and points the app's base URLs at it.
     */
    public static synchronized ReplacementServer startServer() throws IOException {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        System.setProperty("com.gmedia.dayooapp.host", "http://127.0.0.1:" + server.port());
        // the push SDK's services are not in the app's manifest, so binding to them fails, as on a device
        Application app = RuntimeEnvironment.getApplication();
        for (String service : PUSH_SERVICES) {
            Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
        return server;
    }

    /** Lets the main looper run for the given time, with the app's network replies arriving on the way. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The texts of the shown text views of an activity, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

}
