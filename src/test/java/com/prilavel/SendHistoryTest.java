/*
 * Tests for the send history list and the log screen. Send records are saved directly with dates
 * out of order, then the history must list them newest first, and its long-press menu is driven
 * through menu() to copy, delete one row, open the log and delete everything. titles() reads the
 * first text of each row view built straight from the adapter. The log test writes lines through
 * LogUtils and checks that an open LogActivity shows the newest first and reloads when a new line
 * is logged.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Activity.LogActivity;
import com.prilavel.Activity.SendHistoryActivity;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.common.Send;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendHistoryTest {

    private static List<String> titles(ListView lv) {
        List<String> t = new ArrayList<>();
        // Each row view is built from the adapter with no recycled view, so the titles do not
        // depend on which rows the ListView has laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            t.add(AppHost.texts(lv.getAdapter().getView(i, null, lv)).get(0));
        }
        return t;
    }

    /** Long-presses row `row` and picks menu entry `which` (复制信息, 删除本条, 删除所有, 运行日志). */
    private static void menu(ListView lv, int row, int which) {
        // The long-click listener is called directly with a null view; both position and id are
        // set to the row index.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index picks the entry in the menu order given above.
        d.getListView().performItemClick(null, which, which);
    }

    @Test
    public void historyListsNewestFirstAndCopiesDeletesAndOpensTheLog() throws Exception {
        // Dates are inserted out of order, so newest-first sorting gives a different order from
        // insertion.
        for (String[] r : new String[][]{{"2024-01-02 08:00:00", "中间"}, {"2024-03-01 09:00:00", "最新"},
                {"2023-12-31 23:59:59", "最早"}}) {
            Send s = new Send();
            s.setDate(r[0]);
            s.setTitle(r[1]);
            s.setContent(r[1] + "内容");
            s.setSMSStatus(1);
            DbUtils.getDbManager().save(s);
        }
        SendHistoryActivity a = Robolectric.buildActivity(SendHistoryActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(List.of("最新", "中间", "最早"), titles(lv));

        menu(lv, 1, 0); // 复制信息
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the content, not the title, on the clipboard.
        assertEquals("中间内容", cm.getPrimaryClip().getItemAt(0).getText().toString());

        menu(lv, 0, 1); // 删除本条
        // Deleting row 0 removes 最新, both from the list and from the database.
        assertEquals(List.of("中间", "最早"), titles(lv));
        assertEquals(2, DbUtils.getDbManager().selector(Send.class).findAll().size());

        // The log entry is tried before deleting everything, while a row still exists to
        // long-press.
        menu(lv, 0, 3); // 运行日志
        assertEquals(LogActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        menu(lv, 0, 2); // 删除所有
        assertEquals(0, lv.getAdapter().getCount());
        // With no rows left, the empty-list tip is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
        List<Send> left = DbUtils.getDbManager().selector(Send.class).findAll();
        // findAll may return null on an empty table, so both null and empty pass.
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void logActivityShowsLogLinesNewestFirstAndReloadsOnLogEvent() {
        // The nanoTime suffix keeps these lines apart from any earlier log lines.
        String tag = "log" + System.nanoTime();
        LogUtils.i(tag + "-1");
        LogUtils.w(tag + "-2");
        LogActivity a = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // The level letter sits between spaces before the message; the warning logged last shows
        // first.
        assertTrue(lv.getAdapter().getItem(0).toString().endsWith(" W " + tag + "-2"));
        assertTrue(lv.getAdapter().getItem(1).toString().endsWith(" I " + tag + "-1"));

        LogUtils.e(tag + "-3"); // posts LogEvent: the open screen reloads
        // The reload runs on the main looper, so it must be idled before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lv.getAdapter().getItem(0).toString().endsWith(" E " + tag + "-3"));
        assertEquals("运行日志", AppHost.texts(a.findViewById(R.id.tv_title)).get(0));
    }
}
