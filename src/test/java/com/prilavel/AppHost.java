package com.prilavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.HLUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the device does for the app under Robolectric: an installed app always has a signing
 * certificate (a self-signed test one here, never the release key), plus screenshots and the texts
 * a screen shows; and the tester's side of the backend stand-in (seeding what other clients would
 * create, reading what it holds).
 */
public class AppHost {
    public static final String PASSWORD = "pass1234";
    private static int users;

    /** Registers a new user through HLUser (as the login dialog does) and waits until logged in. */
    public static String loginNewUser() throws Exception {
        String name = "user" + System.nanoTime() + "_" + (users++);
        HLUser.register(name, CommonUtils.MD5(PASSWORD), 0, (ok, result) -> { });
        waitFor(() -> HLUser.getCurrentUser() != null);
        return name;
    }

    /** Gives the stand-in what only other clients of the real server would create. */
    public static void seed(String collection, String jsonArray) throws Exception {
        call("POST", "/stub/seed/" + collection, jsonArray);
    }

    /** What the stand-in holds in a collection (user, sms, feedback, webfilter, backup, ...). */
    public static JSONArray rows(String collection) throws Exception {
        return call("GET", "/stub/rows/" + collection, null).getJSONArray("data");
    }

    /** What a relay of the stand-in (email, qq, wxpusher, mp, mipush, runjs) was asked to send. */
    public static JSONArray relayed(String name) throws Exception {
        return call("GET", "/stub/relayed/" + name, null).getJSONArray("data");
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.API + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void installCertificate() throws Exception {
        byte[] der;
        try (InputStream in = AppHost.class.getResourceAsStream("/test_cert.der")) {
            der = in.readAllBytes();
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(der)};
    }

    /** Runs the main looper until the condition holds (background network answers), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000; // slow, loaded machines
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Draws a window's root view into target/screens/name.png. */
    public static void screenshot(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(Dialog dialog, String name) throws Exception {
        screenshot(dialog.getWindow().getDecorView(), name);
    }

    /** The texts of the shown TextViews (buttons included) under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
