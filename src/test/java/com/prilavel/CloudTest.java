package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.Activity.*;
import com.prilavel.NetWork.Api;
import com.prilavel.Utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Shared key: cloudSms encodes with it, and undecodableContent sets it so that the third row
     * there is encoded with the right key yet still fails.
     */
    private static final String KEY = "k3y-0001";

    /** Logged out it asks to log in; logged in it lists (decoded), pages, deletes one, deletes all. */
    @Test
    public void cloudSms() throws Exception {
        String user = AppHost.loginNewUser();
        // Eleven plain rows plus the encoded send below make twelve. With ten rows on the first
        // page, load-more then has exactly two left to add.
        for (int i = 0; i < 11; i++) {
            create("plain " + i, 0);
        }
        // createSMS returns at once and its callback does nothing, so the only way to know the
        // rows exist is to poll the backend.
        AppHost.waitFor(() -> mine(user) == 11);
        // the forwarding step's cloud channel encodes with secure_key
        PreferenceUtils.putString("secure_key", KEY);
        JSONObject msg = new JSONObject();
        msg.put("title", "10086");
        msg.put("content", "secret text");
        // Ten comma-separated flags with only the third set, and the count check below expects
        // exactly one stored row from this send.
        msg.put("battery_send_methods", "0,0,1,0,0,0,0,0,0,0");
        MyUtils.sendMessage(msg);
        AppHost.waitFor(() -> mine(user) == 12);
        // The backend's rows, as JSON text, must not contain the plain text, which shows the text
        // was stored encoded.
        assertFalse(AppHost.rows("sms").toString().contains("secret text"));
        // Logging out before the activity starts makes it show the not-logged-in toast instead of
        // loading.
        HLUser.logOut();

        ServerSMSActivity a = Robolectric.buildActivity(ServerSMSActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // tapping the empty view opens the login dialog; log in through it
        View empty = ((ViewGroup) a.findViewById(R.id.main_multiplestatusview)).getChildAt(1);
        empty.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(AppHost.PASSWORD);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> HLUser.getCurrentUser() != null);
        // The first tap only opened the login dialog, so a second tap after login is needed to
        // reload the list.
        empty.performClick();
        ListView lv = a.findViewById(R.id.listView);
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 10);
        // Rows are newest first, so the encoded send is row 0 and shows its decoded text, and
        // plain 10 is row 1.
        assertTrue(row(lv, 0).contains("secret text"));
        assertTrue(row(lv, 1).contains("plain 10"));

        // pull up: the frame's handler loads the next page
        PtrFrameLayout ptr = a.findViewById(R.id.ptr);
        // The pull-up gesture is not simulated, so reflection reaches the frame's private handler
        // field and calls onLoadMoreBegin directly.
        java.lang.reflect.Field f = PtrFrameLayout.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((PtrDefaultHandler2) f.get(ptr)).onLoadMoreBegin(ptr);
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 12);
        // After the second page, row 11 is the oldest row, plain 0.
        assertTrue(row(lv, 11).contains("plain 0"));

        // Entry 1 deletes row 0, the encoded row, so both the list and the backend count drop from
        // 12 to 11.
        choose(lv, 1); // 删除本条
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 11);
        assertEquals(11, mine(user));
        assertTrue(row(lv, 0).contains("plain 10"));
        // Entry 2 removes all of this user's rows. The list must empty, and the empty view must be
        // shown again.
        choose(lv, 2); // 删除所有
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals(0, mine(user));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** SMS.setContent: wrong key, undecodable text and an encoded empty text all show the failure marker. */
    @Test
    public void undecodableContent() throws Exception {
        String user = AppHost.loginNewUser();
        // All three rows are flagged as encoded (1): one encoded with another key, one that is not
        // Base64, and one that is an encoded empty string.
        create(DesUtils.encode("otherkey", "hello"), 1);
        create("%%not-base64%%", 1);
        create(DesUtils.encode(KEY, ""), 1);
        AppHost.waitFor(() -> mine(user) == 3);
        // Set before the activity starts, so its list loads with KEY in place.
        PreferenceUtils.putString("secure_key", KEY);
        ServerSMSActivity a = Robolectric.buildActivity(ServerSMSActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView lv = a.findViewById(R.id.listView);
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(row(lv, i).contains("***解密失败***"));
        }
    }

    /** Web filters: empty name refused, add, rename, filter rules, delete, against the backend. */
    @Test
    public void cloudForwarding() throws Exception {
        String user = AppHost.loginNewUser();
        ServerSendActivity a = Robolectric.buildActivity(ServerSendActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // With the name empty, the add is refused locally with a toast, and no row is created.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("home");
        a.findViewById(R.id.btn_add).performClick();
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertTrue(row(lv, 0).contains("链接名称：home"));

        pick(lv, 1); // 修改名称
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_text)).setText("office");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> row(lv, 0).contains("链接名称：office"));
        assertEquals("office", filter(user).getString("name"));

        pick(lv, 2); // 过滤规则
        Intent intent = shadowOf(a).getNextStartedActivity();
        ServerSendFilterActivity fa = Robolectric.buildActivity(ServerSendFilterActivity.class, intent).setup().get();
        Spinner mode = fa.findViewById(R.id.spinner_mode);
        // The mode spinner gets its adapter only after the activity has started, so setSelection
        // must wait for it.
        AppHost.waitFor(() -> mode.getAdapter() != null);
        ((EditText) fa.findViewById(R.id.et_reg)).setText("验证码");
        // Index 2 is stored as titleFilterMode 2, which the row later shows as 允许模式.
        mode.setSelection(2);
        ((EditText) fa.findViewById(R.id.et_text)).setText("您的验证码1234");
        fa.findViewById(R.id.btn_test).performClick();
        // The pattern 验证码 matches 您的验证码1234, and in allow mode a match means the message is
        // forwarded.
        assertEquals("允许模式下，命中规则，将会转发", ShadowToast.getTextOfLatestToast());
        fa.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(() -> filter(user).getInt("titleFilterMode") == 2);
        ((RadioButton) fa.findViewById(R.id.rb_content)).setChecked(true);
        ((EditText) fa.findViewById(R.id.et_reg)).setText("广告");
        mode.setSelection(1);
        fa.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(() -> filter(user).getInt("contentFilterMode") == 1);
        assertEquals("验证码", filter(user).getString("titleReg"));
        assertEquals("广告", filter(user).getString("contentReg"));
        // Delivering the result back to the list activity is what makes it show the saved rules.
        shadowOf(a).receiveResult(intent, 0, null);
        AppHost.waitFor(() -> row(lv, 0).contains("内容过滤[禁止模式]：广告"));
        assertTrue(row(lv, 0).contains("标题过滤[允许模式]：验证码"));

        // a switched-off filter stays off when its row is shown again
        ((CompoundButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.switch_url)).setChecked(false);
        AppHost.waitFor(() -> "停用成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(filter(user).getBoolean("enable"));
        assertFalse(((CompoundButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.switch_url)).isChecked());

        // An empty count is refused locally. idle() runs the listener before the toast is checked.
        pick(lv, 6); // 设置查询条数 with the field cleared
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_text)).setText("");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入查询条数", ShadowToast.getTextOfLatestToast());

        pick(lv, 8); // 删除, then confirm
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 0);
        // filter returns null once no webfilter row has this username.
        assertNull(filter(user));
    }

    /**
     * Fixed sender fields, and is_encode flags whether content holds encoded text. The callback is
     * empty, so callers poll with mine().
     */
    private static void create(String content, int encoded) {
        JSONObject p = new JSONObject();
        p.put("from", "10010");
        p.put("from_name", "客服");
        p.put("content", content);
        p.put("is_encode", encoded);
        Api.createSMS(p, (ok, r) -> { });
    }

    /**
     * Counts the backend's sms rows whose username equals user, ignoring rows of other users.
     */
    private static int mine(String user) throws Exception {
        int n = 0;
        org.json.JSONArray rows = AppHost.rows("sms");
        for (int i = 0; i < rows.length(); i++) {
            n += user.equals(rows.getJSONObject(i).optString("username")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first webfilter row owned by user, or null if there is none.
     */
    private static org.json.JSONObject filter(String user) throws Exception {
        org.json.JSONArray rows = AppHost.rows("webfilter");
        for (int i = 0; i < rows.length(); i++) {
            if (user.equals(rows.getJSONObject(i).optString("username"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Builds a fresh row view and joins its visible texts as a list string, so contains can match
     * text from any TextView in the row.
     */
    private static String row(ListView lv, int i) {
        return AppHost.texts(lv.getAdapter().getView(i, null, lv)).toString();
    }

    /** Long-presses the first cloud SMS and picks an entry of its menu. */
    private static void choose(ListView lv, int which) {
        // Calls the long-click listener directly for position 0, with a null view, and then clicks
        // the chosen entry of the resulting dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** Taps the first web filter and picks an entry of its menu. */
    private static void pick(ListView lv, int which) {
        // Taps position 0, which opens the filter's option dialog, and then clicks the chosen
        // entry by index.
        lv.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }
}
