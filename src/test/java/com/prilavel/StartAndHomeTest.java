/*
 * Tests for app start and the home screen: the splash, the policy dialog, the home tiles, the copy
 * button, the global forwarding switch, the warning dialog and the floating button. startMain
 * installs the certificate, builds MainActivity and runs the main looper so dialogs and adapters
 * posted at startup are in place. Started intents are read from the application's queue, so starts
 * from any activity are seen in order. Policy acceptance, stop_send and the intro text live in
 * PreferenceUtils, so tests set them before starting MainActivity to choose which path it takes.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavel.Activity.*;
import com.prilavel.Utils.AppConfigUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    private static MainActivity startMain() throws Exception {
        AppHost.installCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during startup, such as showing dialogs and filling lists.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent next() {
        // Reads the application's queue, which also records starts made outside the tested
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsVersionAndIntroThenOpensMain() throws Exception {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("转发助手(V1.0.1)", text(splash, R.id.tv_version));
        assertEquals("曾经我有一个梦\n人们能单卡出行勇闯天下\n转发助手\n因为用心所以好用", text(splash, R.id.tv_intro));
        // The Timer is real, so the test sleeps on the wall clock; the looper then jumps 3 s of
        // virtual time to finish the animation.
        Thread.sleep(1000); // real 800 ms Timer, then a 1.5 s animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // a custom intro gets the same {{APPNAME}} substitution
        PreferenceUtils.putString("launch_intro_text", "欢迎使用{{APPNAME}}");
        splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The placeholder in a stored intro is replaced by the app name, as in the default intro.
        assertEquals("欢迎使用转发助手", text(splash, R.id.tv_intro));
    }

    @Test
    public void policyDialogAcceptStartsServicesAndDeclineCloses() throws Exception {
        MainActivity main = startMain();
        RecyclerView json = main.findViewById(R.id.rv_json);
        // The status list stays empty until the policy is accepted.
        assertEquals(0, json.getAdapter().getItemCount());
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        click(policy, DialogInterface.BUTTON_POSITIVE, "同意并继续");
        assertTrue(PreferenceUtils.getBoolean("has_agree_policy"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        // The status list gets one item per entry of the config description.
        assertEquals(AppConfigUtils.getConfigDesc().length(), json.getAdapter().getItemCount());

        // 不同意 closes the screen and leaves the policy unaccepted
        PreferenceUtils.putBoolean("has_agree_policy", false);
        main = startMain();
        // A fresh MainActivity asks again because the flag was reset above.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE, "不同意");
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("has_agree_policy"));
    }

    private static void click(AlertDialog d, int which, String label) {
        // The button's label is checked before clicking, so a swapped dialog button fails here.
        assertEquals(label, d.getButton(which).getText().toString());
        d.getButton(which).performClick();
        // Runs the follow-up work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTilesCopyAndGlobalSwitch() throws Exception {
        PreferenceUtils.putBoolean("has_agree_policy", true);
        AppHost.loginNewUser(); // 云端信息 needs a user
        MainActivity main = startMain();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // Null marks the 常见问题 tile, which opens a web page instead of a screen.
        Class<?>[] screens = {SettingActivity.class, ServerSMSActivity.class, SecureSettingActivity.class,
                LabActivity.class, SendHistoryActivity.class, null};
        // All six tiles must be laid out as children for the clicks below.
        assertEquals(6, tiles.getChildCount());
        for (int i = 0; i < 6; i++) {
            tiles.getChildAt(i).findViewById(R.id.item_btn).performClick();
            Intent started = next();
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            } else { // 常见问题
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(Constant.FAQ_URL, started.getDataString());
            }
        }

        main.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the whole config description.
        assertEquals(AppConfigUtils.getConfigDesc().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // the action-bar switch (onCreateOptionsMenu, on the Toolbar) writes stop_send inverted
        SwitchCompat sw = (SwitchCompat) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.switch_global).getActionView();
        // Checked means forwarding is on, so stop_send is stored as the opposite of the switch.
        assertTrue(sw.isChecked());
        sw.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getBoolean("stop_send"));
        assertEquals("已关闭转发总开关", ShadowToast.getTextOfLatestToast());
        // The status list shows the new state as soon as the switch changes.
        assertTrue(AppHost.texts(main.findViewById(R.id.rv_json)).contains("转发状态 : 关闭"));
        sw.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getBoolean("stop_send"));
        assertTrue(AppHost.texts(main.findViewById(R.id.rv_json)).contains("转发状态 : 开启"));
    }

    @Test
    public void copyProtectionWarningStaysAndVipButtonOnlyForLoggedInNonDonor() throws Exception {
        PreferenceUtils.putBoolean("has_agree_policy", true);
        AppHost.installCertificate();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets a second of virtual time pass so delayed startup work, such as the warning, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View fab = c.get().findViewById(R.id.fab);
        // Logged out, the floating button is not visible.
        assertNotEquals(View.VISIBLE, fab.getVisibility()); // logged out
        // The warning is the first dialog shown, and it cannot be cancelled.
        Dialog warning = ShadowDialog.getShownDialogs().get(0);
        assertTrue(AppHost.texts(warning.getWindow().getDecorView()).contains("严重警告!"));
        assertFalse(shadowOf(warning).isCancelable());

        AppHost.loginNewUser(); // never a donor on the stand-in
        // Pausing and resuming makes MainActivity check again for the user that is now logged in.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Logging in and resuming does not close the warning, and the activity keeps running.
        assertTrue(warning.isShowing()); // never dismissed
        assertFalse(c.get().isFinishing());
    }
}
