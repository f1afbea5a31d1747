package com.prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prilavel.Activity.DonateActivity;
import com.prilavel.Activity.FeedbackActivity;
import com.prilavel.Activity.MainActivity;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.common.Notify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The drawer of MainActivity (login / register / logout, links, share, feedback, donate). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity main;
    private NavigationView nav;

    @Before
    public void start() throws Exception {
        AppHost.installCertificate();
        PreferenceUtils.putBoolean("has_agree_policy", true);
        PreferenceUtils.putBoolean("close_check_update", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = main.findViewById(R.id.nav_view);
    }

    /** Picks a drawer entry; returns the dialog shown last. */
    private AlertDialog select(int item) {
        nav.getMenu().performIdentifierAction(item, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens 登录 from the drawer, fills the login dialog and presses one of its buttons. */
    private void loginDialog(String name, String password, int button) {
        AlertDialog d = select(R.id.nav_manage);
        ((EditText) d.findViewById(R.id.et_username)).setText(name);
        ((EditText) d.findViewById(R.id.et_password)).setText(password);
        press(d, button);
    }

    /** Presses a dialog button; its listener runs through the main looper. */
    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String header() {
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_username)).getText().toString();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawer() throws Exception {
        assertEquals("未登录", header());
        // back with the drawer open closes it
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the frame that ends the closing slide
        assertFalse(layout.isDrawerVisible(GravityCompat.START));
        // register through the dialog: the header shows the new user
        String name = "drawer" + System.nanoTime();
        loginDialog(name, AppHost.PASSWORD, DialogInterface.BUTTON_NEUTRAL);
        AppHost.waitFor(() -> name.equals(header()));
        assertEquals("退出登录", nav.getMenu().findItem(R.id.nav_manage).getTitle().toString());

        // logout clears the account notices (type 0) and keeps the others
        CommonUtils.saveNotify("t", "account", "", null, "0");
        CommonUtils.saveNotify("t", "system", "", null, "1");
        press(select(R.id.nav_manage), DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> "未登录".equals(header()));
        List<Notify> left = DbUtils.getDbManager().selector(Notify.class).findAll();
        assertEquals(1, left.size());
        assertEquals("system", left.get(0).getContent());

        // log in again through the dialog
        loginDialog(name, AppHost.PASSWORD, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> name.equals(header()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // agreement / policy links, feedback, donate
        select(R.id.nav_camera);
        assertEquals(Constant.URL_AGREEMENT, next().getDataString());
        select(R.id.nav_slideshow);
        assertEquals(Constant.URL_POLICY, next().getDataString());
        select(R.id.nav_send);
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        select(R.id.nav_donate);
        assertEquals(DonateActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Share text of 分享邀请 -> 去邀请 (the chooser's inner intent). */
    private String shareText() {
        press(select(R.id.nav_share), DialogInterface.BUTTON_POSITIVE);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void share() throws Exception {
        // logged out: no invite sentence, no placeholder left
        assertTrue(shareText().startsWith("我发现了一款不错的短信转发工具，你可以试试。下载地址："));
        // logged in: the invite code is the user id + INVITE_BASE_NUMBER
        AppHost.loginNewUser();
        String text = shareText();
        int code = Integer.parseInt(HLUser.getCurrentUser().getId()) + Constant.INVITE_BASE_NUMBER;
        assertTrue(text.contains("注册时填写邀请码" + code));
    }

    @Test
    public void loginRefusals() throws Exception {
        // empty username or password: refused before the backend, for login and register
        loginDialog("", AppHost.PASSWORD, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        loginDialog("someone", "", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        // wrong password: the backend's message, still logged out
        String name = AppHost.loginNewUser();
        HLUser.logOut();
        loginDialog(name, "wrong" + AppHost.PASSWORD, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, HLUser.getCurrentUser());
        assertEquals("未登录", header());
    }

    /**
     * HLUser.refreshInBackground: an account login refreshes, a device login on this device does
     * not; a held user outlives logout.
     */
    @Test
    public void refreshAndHeldUserAfterLogout() throws Exception {
        String name = AppHost.loginNewUser();
        AtomicInteger refreshed = new AtomicInteger();
        HLUser.getCurrentUser().refreshInBackground((ok, r) -> refreshed.incrementAndGet());
        AppHost.waitFor(() -> refreshed.get() == 1);

        HLUser.deviceLogin((ok, r) -> { });
        AppHost.waitFor(() -> CommonUtils.getUDID().equals(HLUser.getCurrentUser().getUdid()));
        HLUser held = HLUser.getCurrentUser();
        held.refreshInBackground((ok, r) -> refreshed.incrementAndGet());
        HLUser.logOut();
        assertEquals(name, held.getUsername());
        held.refreshInBackground((ok, r) -> refreshed.incrementAndGet());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshed.get());
    }
}
