package com.prilavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The start command (README): runs the app in Robolectric as a phone would. The backend stand-in
 * is started by BackendListener. The launcher activity from the manifest is launched and hands over
 * to MainActivity; each screen reached and each dialog shown is saved under target/screens and its
 * texts are printed. No button of the copy-protection dialog is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.installCertificate();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        show(splash, "1_splash");

        Thread.sleep(1000); // the splash waits 800 ms on a timer thread, then animates 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "2_main");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            AppHost.screenshot(dialogs.get(i), "3_dialog_" + i);
            System.out.println("[dialog " + i + "] " + AppHost.texts(dialogs.get(i).getWindow().getDecorView()));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        AppHost.screenshot(activity, name);
        System.out.println("[" + activity.getClass().getSimpleName() + "] "
                + AppHost.texts(activity.getWindow().getDecorView()));
    }
}
