package com.eltaria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /**
     * Starts the replacement server on a free port, once for all tests of a run (the app reads
     * some addresses only once), and points the app's base URLs at it. Also lets the push SDK bind
     * its service as on a device: the service (from the SDK's own manifest) answers with a
     * messenger that drops what it gets, and unbinding reports no disconnect.
     */
    public static synchronized ReplacementServer startServer() throws IOException {
        if (server == null) {
            server = ReplacementServer.start(0);
            endStrayShells();
        }
        System.setProperty("com.gmedia.dayooapp.host", "http://127.0.0.1:" + server.port());
        System.setProperty("com.gmedia.dayooapp.mapApiUrl", server.url());
        System.setProperty("com.gmedia.dayooapp.fdaUrl", "http://127.0.0.1:" + server.port());
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, "com.taobao.accs.ChannelService"),
                new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper())).getBinder());
        org.robolectric.Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return server;
    }

    /**
     * The push SDK may ask a shell for the process name; it writes the shell's "exit" into the
     * JVM's buffered pipe without a flush (a device's pipe is unbuffered), so the shell would wait
     * for ever with the SDK's lock held. A shell child left for two seconds is ended.
     */
    private static void endStrayShells() {
        Thread reaper = new Thread(() -> {
            while (true) {
                java.time.Instant old = java.time.Instant.now().minusSeconds(2);
                ProcessHandle.current().children()
                        .filter(p -> p.info().command().orElse("").endsWith("sh"))
                        .filter(p -> p.info().startInstant().map(old::isAfter).orElse(true))
                        .forEach(ProcessHandle::destroy);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stray-shell-reaper");
        reaper.setDaemon(true);
        reaper.start();
    }

    /** Lets the main looper run for the given time, with the app's network replies arriving on the way. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Lets the main looper run until the condition holds (a server reply has arrived and been
     * shown), for at most sixty seconds of real time; the assertion that follows tells what is missing.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(100);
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
