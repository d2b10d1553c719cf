package com.eltaria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltaria.utils.SpHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (`mvn -B -Pstart test`): starts the replacement server, launches the
 * manifest's launcher activity as a tap on the app icon would, follows the screens it opens, and
 * writes what each shows (its visible texts, and a PNG; a screen with a side drawer also with it open)
 * under target/start/.
 * `-Dstart.seconds=N` sets how long each screen runs before it is captured (default 6).
 * `-Dstart.accept=true` starts with the agreement accepted, as a previous run's accept stores it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.accept")) {
            SpHelper.INSTANCE.setAcceptAgreement(true);
            // what the application's start does when the flag is stored
            ((EltariaApplication) app).initSDK();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File dir = new File("target/start");
        dir.mkdirs();
        long millis = Long.getLong("start.seconds", 6) * 1000;
        Intent next = launcher;
        for (int screen = 1; next != null && screen <= 3; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            Screens.idle(millis);
            String name = screen + "-" + type.getSimpleName();
            Files.write(new File(dir, name + ".txt").toPath(),
                    String.join("\n", Screens.visibleTexts(activity)).getBytes(StandardCharsets.UTF_8));
            Screens.png(activity, new File(dir, name + ".png"));
            System.out.println("start: " + name + " shows " + Screens.visibleTexts(activity));
            View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (root instanceof DrawerLayout) {
                // a screen with a side drawer is also captured with its drawer open
                ((DrawerLayout) root).openDrawer(GravityCompat.START, false);
                Screens.idle(500);
                Files.write(new File(dir, name + "-drawer.txt").toPath(),
                        String.join("\n", Screens.visibleTexts(activity)).getBytes(StandardCharsets.UTF_8));
                Screens.png(activity, new File(dir, name + "-drawer.png"));
                System.out.println("start: " + name + " drawer shows " + Screens.visibleTexts(activity));
            }
            next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
        }

    }
}
