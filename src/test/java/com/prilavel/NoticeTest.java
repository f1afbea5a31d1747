/*
 * Robolectric tests of the notification centre (NotifyListActivity) and of pushed messages handled
 * by MiMessageUtils.settleData. shown joins the tv_content text of each adapter row with ";", or
 * returns "" when the list is hidden. menu long-presses a row, clicks an entry of the dialog that
 * appears, then runs pending main-looper work. notificationCentre saves notices through
 * CommonUtils.saveNotify and checks newest-first order, a live reload, copy, single delete and
 * delete-all. The push tests check settings written from a "setting" message and the stored notice
 * plus status-bar notification from a "refresh" message.
 */
package com.prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Activity.NoticeActivity;
import com.prilavel.Activity.NotifyListActivity;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.MiMessageUtils;
import com.prilavel.Utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The notification centre and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The contents the list shows, top to bottom. */
    private static String shown(NotifyListActivity a) {
        ListView lv = a.findViewById(R.id.lv);
        // The screen hides the list when it is empty, so a hidden list counts as no rows.
        if (lv.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            s.append(((TextView) row.findViewById(R.id.tv_content)).getText()).append(';');
        }
        return s.toString();
    }

    /** Long-presses a row and picks an entry of its menu (0 copy, 1 delete, 2 delete page). */
    private static void menu(NotifyListActivity a, int row, int which) {
        ListView lv = a.findViewById(R.id.lv);
        // The long-click listener is called directly with a null view; the row index serves as
        // both position and id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, which, which);
        // Running the main looper applies the UI work the chosen action posts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationCentre() {
        CommonUtils.saveNotify("t", "old", "", "2024-01-01 10:00:00", "1");
        CommonUtils.saveNotify("t", "new", "", "2024-01-02 10:00:00", "1");
        NotifyListActivity a = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
        // The notice with the later date is listed first.
        assertEquals("new;old;", shown(a));

        // a notice saved while the screen is open (NotifyEvent) reloads the list
        CommonUtils.saveNotify("t", "newest", "", "2024-01-03 10:00:00", "1");
        // Idling lets the posted reload run, after which the new notice is on top.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("newest;new;old;", shown(a));

        // Row 1 of "newest;new;old;" is "new", so that text reaches the clipboard.
        menu(a, 1, 0); // copy
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("new", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Deleting row 1 removes "new" and keeps the other two in order.
        menu(a, 1, 1); // delete one
        assertEquals("newest;old;", shown(a));

        // Entry 2 removes every shown row; the list is then hidden and the tip shown.
        menu(a, 0, 2); // delete all shown: the empty tip appears
        assertEquals("", shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void pushedSetting() throws Exception {
        // unset keys read as false / 0 ("" below)
        assertFalse(PreferenceUtils.getBoolean("stop_send"));
        // An unset int reads as 0.
        assertEquals(0, PreferenceUtils.getInt("low_battery_value"));

        // org.json accepts unquoted keys and single-quoted strings, so the pushed payload can be
        // written compactly.
        MiMessageUtils.settleData(new JSONObject("{type:'setting',data:"
                + "{stop_send:true,low_battery_value:15,qq_id:'12345'}}"));
        assertTrue(PreferenceUtils.getBoolean("stop_send"));
        assertEquals(15, PreferenceUtils.getInt("low_battery_value"));
        assertEquals("12345", PreferenceUtils.getString("qq_id"));
        assertEquals("修改配置成功", ShadowToast.getTextOfLatestToast());

        // an unknown key and a wrong type are not written, the known ones are; the failure is logged
        MiMessageUtils.settleData(new JSONObject("{type:'setting',data:"
                + "{no_such_key:'x',high_battery_value:'90',email_account:'a@b.c'}}"));
        // The unknown key was not written, so reading it yields "".
        assertEquals("", PreferenceUtils.getString("no_such_key"));
        // high_battery_value arrived as the string '90', so the key is not stored at all, while
        // email_account in the same push is.
        assertFalse(PreferenceUtils.getAll().containsKey("high_battery_value"));
        assertEquals("a@b.c", PreferenceUtils.getString("email_account"));
        List<String> logs = LogUtils.getLogs();
        assertTrue(logs.get(logs.size() - 1).endsWith("远程修改配置失败"));
        // Only the first push's success toast was shown; the partly failed push adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pushedRefresh() throws Exception {
        MiMessageUtils.settleData(new JSONObject("{type:'refresh',data:"
                + "{title:'更新公告',content:'新版本已发布',date:'刚刚'}}"));
        // the notice is in the notification centre (type 1, date of receipt) ...
        NotifyListActivity list = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
        // A pushed notice is listed as "#title#content".
        assertEquals("#更新公告#新版本已发布;", shown(list));
        // ... and its status-bar notification opens NoticeActivity, which shows it
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent targets NoticeActivity.
        assertEquals(NoticeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Though started with a plain intent rather than the notification's, NoticeActivity still
        // shows the pushed title and content.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("更新公告", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertEquals("新版本已发布", ((TextView) notice.findViewById(R.id.content)).getText().toString());
    }
}
