package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Activity.MainActivity;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.UpdateUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    // what the stand-in answers by default (the app's own version); restored after each seed
    private static final String CURRENT = "[{\"version\":\"1.0\",\"build\":1,\"message\":\"\",\"url\":\"\",\"force\":false,\"blacklist\":[]}]";
    /**
     * The dialog's positive button must open exactly this address; press() followed by
     * getNextStartedActivity compares the Intent's data string with it.
     */
    private static final String URL = Constant.API + "/page/download";

    @Before
    public void agreed() throws Exception {
        PreferenceUtils.putBoolean("has_agree_policy", true); // the launch check runs
        AppHost.installCertificate();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for an update dialog (the copy-protection one is shown first). */
    private static AlertDialog dialogWith(String text) throws Exception {
        // getLatestDialog holds only the last dialog shown. Polling on its text therefore skips
        // the copy-protection dialog until the update dialog replaces it.
        AppHost.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog d) {
        // Idling the main looper after the click runs the work the click posted, such as starting
        // the download Intent or finishing the activity, before the caller asserts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(Dialog d) {
        return AppHost.texts(d.getWindow().getDecorView()).toString();
    }

    @Test
    public void menuAndLaunchCheckAgainstBackendVersion() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_1); // 检查更新, same version
        // waitFor is needed because the check answers asynchronously, so the toast is not there
        // right after the click.
        AppHost.waitFor(() -> "您使用的是最新版本v1.0.1".equals(ShadowToast.getTextOfLatestToast()));
        try {
            AppHost.seed("version", "[{\"version\":\"1.1\",\"build\":5,\"message\":\"修复问题\",\"url\":\"" + URL
                    + "\",\"force\":false,\"blacklist\":[]}]");
            // The seeded item has build 5 against the app's build 1. The title joins the version
            // and the build: "1.1" and 5 give "1.1.5".
            start(); // launch check finds the newer build
            AlertDialog d = dialogWith("发现新版本1.1.5");
            assertTrue(texts(d).contains("修复问题"));
            assertEquals("暂不更新", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            press(d);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(URL, open.getDataString());
            // With "force" false, the check leaves the force_update preference false.
            assertFalse(PreferenceUtils.getBoolean("force_update"));
        } finally {
            AppHost.seed("version", CURRENT);
        }
    }

    @Test
    public void versionWithoutBlacklistOrWithAnUnreadableValue() throws Exception {
        try {
            AppHost.seed("version", "[{\"version\":\"1.3\",\"build\":7,\"message\":\"\",\"url\":\"" + URL
                    + "\",\"force\":false}]");
            start();
            dialogWith("发现新版本1.3.7");
        } finally {
            AppHost.seed("version", CURRENT);
        }

        // a server whose version value is not JSON: the reason is shown, no update dialog
        PreferenceUtils.putBoolean("close_check_update", true);
        MainActivity main = start();
        // Port 0 lets the system pick a free port. getAddress() then gives the real one, which is
        // used as the proxy.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            // The setting's value is "<html>" rather than a version array. The test expects the
            // toast to carry that text.
            byte[] b = "{\"status\":true,\"data\":{\"key\":\"update\",\"value\":\"<html>\"}}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        odd.start();
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(through(odd.getAddress()));
        try {
            // The selector must be in place while checkLatestVersion builds its request. The
            // finally block restores it even if the call throws.
            new UpdateUtils(main).checkLatestVersion(true);
        } finally {
            ProxySelector.setDefault(saved);
        }
        try {
            // String.valueOf keeps the check from failing on null while no toast has been shown
            // yet.
            AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("<html>"));
        } finally {
            // The server is stopped only after the toast has arrived, because the request runs
            // after the selector has already been restored.
            odd.stop(0);
        }
    }

    /** Sends every request through an HTTP proxy at the given address. */
    private static ProxySelector through(InetSocketAddress proxy) {
        return new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
            }
            // Failures are ignored, so a refused connection simply fails the app's request.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        };
    }

    @Test
    public void forcedUpdateThenUnreachableBackendBlocksTheApp() throws Exception {
        MainActivity main;
        try {
            AppHost.seed("version", "[{\"version\":\"1.2\",\"build\":6,\"message\":\"\",\"url\":\"" + URL
                    + "\",\"force\":true,\"blacklist\":[]}]");
            main = start();
            AlertDialog d = dialogWith("发现新版本1.2.6");
            assertFalse(shadowOf(d).isCancelable());
            // Neither a cancel nor a negative button is offered, so the forced update cannot be
            // dismissed.
            assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown()); // no way around it
            assertTrue(PreferenceUtils.getBoolean("force_update"));
            press(d);
            // Pressing the positive button on a forced update closes the activity.
            assertTrue(main.isFinishing());
        } finally {
            AppHost.seed("version", CURRENT);
        }

        // next start with the backend unreachable: every request goes through a dead proxy
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(through(new InetSocketAddress("127.0.0.1", 1)));
        try {
            main = start();
        } finally {
            ProxySelector.setDefault(saved); // OkHttp took the selector when the request was built
        }
        // force_update stays true from the first part. With the backend unreachable, the app shows
        // a blocking dialog instead of starting normally.
        AlertDialog d = dialogWith("当前版本不可用，请联网获取最新版本");
        assertFalse(shadowOf(d).isCancelable());
        press(d);
        assertTrue(main.isFinishing());
    }
}
