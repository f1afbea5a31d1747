/*
 * Tests for the security screens: pattern lock, secure key, device list, device QR code and
 * password reset. draw turns dot ids into touch events at the centres of a 3x3 grid laid out in
 * the middle of the lock view. The pattern and its wrong-try count are kept in preferences, so the
 * lock test can set a pattern on the settings screen, then find MainActivity asking for it, and
 * check that the count carries over when the settings screen is reopened. Backend and socket work
 * is asynchronous, so the tests poll with AppHost.waitFor after a fresh login.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.andrognito.patternlockview.PatternLockView;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.prilavel.Activity.*;
import com.prilavel.Utils.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /** Draws a pattern (dot ids row*3+col) on the lock view with touch events. */
    private static void draw(PatternLockView v, int... dots) {
        // Each cell is a third of the shorter side, so the grid is square; a 300x450 view gives
        // cells of 100.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        // A zero size means the view was never laid out, and every point would collapse onto one
        // spot.
        assertTrue(cell > 0);
        for (int i = 0; i < dots.length; i++) {
            // The first term centres the grid on the longer axis. For dot 5 on a 300x450 view:
            // column 5%3 = 2 gives x = 0 + 100*2.5 = 250, and row 5/3 = 1 gives y = 75 + 100*1.5 =
            // 225.
            float x = (v.getWidth() - 3 * cell) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (v.getHeight() - 3 * cell) / 2 + cell * (dots[i] / 3 + 0.5f);
            // Only the first dot starts with ACTION_DOWN; the following dots are reached with
            // ACTION_MOVE, so the view sees one continuous drag through them.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the drag, so the view takes the pattern drawn so far; the point it is
        // sent at does not matter here.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void secureSettingEntriesOpenTheirScreens() throws Exception {
        // 设备管理 needs a logged-in user
        Activity panel = Robolectric.buildActivity(SecureSettingActivity.class).setup().get();
        // Row 2 is 设备管理, the third screen in the list below, and it is refused while logged out.
        shadowOf((ListView) panel.findViewById(R.id.lv)).performItemClick(2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The refusal starts nothing, so no intent is queued.
        assertNull(shadowOf(panel).getNextStartedActivity());

        AppHost.loginNewUser();
        // Once logged in, every row, 设备管理 included, opens its screen.
        ScreensTest.openAll(SecureSettingActivity.class, PatternSettingActivity.class, SecureKeyActivity.class,
                ManageDeviceActivity.class, DeviceIDActivity.class, FindPasswordActivity.class);
    }

    @Test
    public void patternLockIsSetAndCheckedAtTheNextStart() throws Exception {
        Activity a = Robolectric.buildActivity(PatternSettingActivity.class).setup().get();
        PatternLockView lock = a.findViewById(R.id.patter_lock_view);
        TextView tip = a.findViewById(R.id.profile_name);
        // Three dots are one fewer than the four the screen requires.
        draw(lock, 0, 1, 2);
        assertEquals("至少连接4个节点", tip.getText().toString());
        // The first valid pattern is held while the screen asks for it again.
        draw(lock, 0, 3, 6, 7);
        assertEquals("请再次确认密码", tip.getText().toString());
        // The second pattern differs only in its last dot, and that is enough to reject it.
        draw(lock, 0, 3, 6, 8);
        assertEquals("与第一次手势不一致", tip.getText().toString());
        draw(lock, 0, 3, 6, 7);
        // Repeating the first pattern stores it, which is checked through the saved preference.
        assertEquals("密码设置成功", tip.getText().toString());
        assertFalse(PreferenceUtils.getString("pattern_password").isEmpty());

        // the next start of MainActivity asks for the pattern
        AppHost.installCertificate();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Running the posted tasks on the main looper lets MainActivity show its lock dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog check = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a visible dialog whose text includes 应用锁 counts; if several match, the last one
            // is kept.
            if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains("应用锁")) {
                check = d;
            }
        }
        assertNotNull(check);
        // The dialog's custom view is held in androidx.appcompat's custom frame; its first child
        // holds the tip text and the lock view.
        ViewGroup box = (ViewGroup) ((ViewGroup) check.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        PatternLockView view = (PatternLockView) box.getChildAt(1); // under the tip text
        draw(view, 0, 1, 2, 5);
        // A single wrong pattern leaves three tries.
        assertTrue(AppHost.texts(check.getWindow().getDecorView()).contains("手势密码不正确\n还有3次机会"));
        draw(view, 0, 3, 6, 7);
        // The stored pattern closes the lock dialog.
        assertFalse(check.isShowing());

        // wrong tries on the settings screen count on after it is reopened
        for (int open = 0; open < 2; open++) {
            Activity s = Robolectric.buildActivity(PatternSettingActivity.class).setup().get();
            draw(s.findViewById(R.id.patter_lock_view), 0, 1, 2, 5);
            assertEquals("手势密码不正确\n还有" + (3 - open) + "次机会", ((TextView) s.findViewById(R.id.profile_name)).getText().toString());
        }
    }

    @Test
    public void secureKeyIsGeneratedAndSaved() {
        Activity a = Robolectric.buildActivity(SecureKeyActivity.class).setup().get();
        a.findViewById(R.id.btn_generate).performClick();
        String key = ((EditText) a.findViewById(R.id.et_secure_key)).getText().toString();
        // The generated key must be exactly 16 ASCII letters or digits.
        assertTrue(key.matches("[A-Za-z0-9]{16}"));
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(key, PreferenceUtils.getString("secure_key"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving closes the screen as well as storing the key.
        assertTrue(a.isFinishing());
    }

    @Test
    public void devicesAreListedOverTheSocketAndRemoteLogoutLogsOut() throws Exception {
        String user = AppHost.loginNewUser();
        // another device of the same user
        IO.Options o = new IO.Options();
        // forceNew makes the socket.io client open its own connection instead of sharing one
        // already made to the same address.
        o.forceNew = true;
        // The query makes this connection another device of the same user; device=wx and
        // device_name=phone2 show up as the row label asserted below.
        o.query = "username=" + user + "&client_id=other1&device=wx&device_name=phone2";
        Socket other = IO.socket(Constant.SOCKET, o);
        AtomicReference<Object> received = new AtomicReference<>();
        // Keeps the first argument of any remote-control event so the test can see the forced
        // logout arrive.
        other.on("remote-control", args -> received.set(args[0]));
        other.connect();
        try {
            AppHost.waitFor(other::connected);
            Activity a = Robolectric.buildActivity(ManageDeviceActivity.class).setup().get();
            // Advances the main looper's clock by 200 ms so the list's automatic refresh runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // auto refresh
            ListView lv = a.findViewById(R.id.listView);
            // the stand-in adds a client just after telling it it is connected: pull again until both show
            in.srain.cube.views.ptr.PtrFrameLayout ptr = a.findViewById(R.id.ptr);
            // Each poll that does not yet see two rows triggers another pull-to-refresh and tries
            // again.
            AppHost.waitFor(() -> {
                if (lv.getAdapter() != null && lv.getCount() == 2) return true;
                ptr.autoRefresh();
                return false;
            });
            String own = "本设备\ncid：" + WebSockerUtils.getClientId();
            // Row order is not fixed, so the other device's row is found from where this device's
            // own row is.
            int otherRow = own.equals(lv.getItemAtPosition(0)) ? 1 : 0;
            assertEquals(own, lv.getItemAtPosition(1 - otherRow));
            assertEquals("微信小程序：phone2\ncid：other1", lv.getItemAtPosition(otherRow));

            // 强制下线 on the other device's row reaches it
            shadowOf(lv).performItemClick(otherRow);
            // Entry 1 of the row menu is 强制下线.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            // Both the local success toast and the event at the other socket must arrive.
            AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && received.get() != null);

            // the other device logs this one out
            other.emit("remote-control", new JSONObject().put("type", "user-logout")
                    .put("client_id", WebSockerUtils.getClientId()));
            // A user-logout naming this device's client id clears the current user.
            AppHost.waitFor(() -> HLUser.getCurrentUser() == null);
        } finally {
            // The extra socket is closed even on failure, so no connection is left for later
            // tests.
            other.close();
        }
    }

    @Test
    public void deviceQrCodeEncodesTheDeviceId() throws Exception {
        Activity a = Robolectric.buildActivity(DeviceIDActivity.class).setup().get();
        // The QR image is read back from the ImageView's drawable as a bitmap.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        // The pixels are copied out as ARGB ints for ZXing's RGBLuminanceSource.
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // Decoding with ZXing must give back exactly the device id.
        assertEquals(CommonUtils.getUDID(), new MultiFormatReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
    }

    @Test
    public void passwordIsResetWhenLoggedInAndWeakOnesRefused() throws Exception {
        String user = AppHost.loginNewUser();
        Activity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        EditText pwd = a.findViewById(R.id.new_password);
        // "ab1" is too short and "12345678" is all digits; both give the same refusal.
        for (String weak : new String[]{"ab1", "12345678"}) {
            pwd.setText(weak);
            a.findViewById(R.id.btn_reset).performClick();
            assertEquals("密码至少6位，不能是纯数字", ShadowToast.getTextOfLatestToast());
        }
        pwd.setText("newpass99");
        a.findViewById(R.id.btn_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> "修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset logs the user out and closes the screen.
        assertNull(HLUser.getCurrentUser());
        assertTrue(a.isFinishing());

        // the new password logs in
        HLUser.login(user, CommonUtils.MD5("newpass99"), (ok, r) -> { });
        AppHost.waitFor(() -> HLUser.getCurrentUser() != null);
    }
}
