/*
 * Robolectric tests for the donate menu and the activation screen. donationList opens the menu and
 * checks where its two entries lead. It then seeds the backend's "donate" rows through AppHost and
 * starts the list screen with the intent the menu produced. On that screen it checks the first
 * page ordered by amount, the page a pull-up loads, and the reload when the order switches to
 * time. activation checks the local refusal of an empty code and the toast the backend's reply
 * produces, and row flattens one list row into text for comparison.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.Activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    /** The donate menu, the seeded donations by amount with paging, then by time. */
    @Test
    public void donationList() throws Exception {
        DonateActivity menu = Robolectric.buildActivity(DonateActivity.class).setup().get();
        ListView items = menu.findViewById(R.id.lv);
        // Adapter position 0 is the records label; clicking position 1 opens ActivationActivity
        // and clicking position 0 opens DonateListActivity.
        assertEquals("捐赠记录", items.getAdapter().getItem(0));
        items.performItemClick(null, 1, 1);
        assertEquals(ActivationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        items.performItemClick(null, 0, 0);
        // This captured intent is reused to build the list activity, so the list starts with
        // whatever extras the menu put in.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DonateListActivity.class.getName(), next.getComponent().getClassName());

        // 16 donations above any earlier amount, the older the larger; far-future dates come first by time
        long base = System.currentTimeMillis() * 100, time = 4102444800000L + System.currentTimeMillis();
        StringBuilder seed = new StringBuilder("[");
        for (int i = 0; i < 16; i++) {
            // Donor i gets amount base+i and createdAt time−i·1000, so donor15 has the largest
            // amount of the sixteen and donor0 the newest time.
            seed.append(String.format("{\"name\":\"donor%d\",\"amount\":\"%d\",\"createdAt\":%d,\"content\":\"msg%d\"},",
                    i, base + i, time - i * 1000L, i));
        }
        // the largest: masked mobile contact; then no name, no content, non-mobile contact; then hidden nick
        seed.append(String.format("{\"name\":\"star\",\"amount\":\"%d\",\"contact\":\"13812345678\",\"content\":\"thanks\"},"
                + "{\"name\":\"\",\"amount\":\"%d\",\"contact\":\"a@b.c\"},"
                + "{\"name\":\"shy\",\"amount\":\"%d\",\"contact\":\"13812345678\",\"isNickShow\":true}]", base + 99, base + 98, base + 97));
        // The three extra rows have amounts base+99, base+98 and base+97, above all sixteen
        // donors, so by amount they fill rows 0 to 2.
        AppHost.seed("donate", seed.toString());

        DonateListActivity a = Robolectric.buildActivity(DonateListActivity.class, next).setup().get();
        // Running 200 ms of main-looper work lets posted startup tasks finish before the adapter
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView lv = a.findViewById(R.id.listView);
        // The first page holds 15 rows: star, the nameless row, shy, then donor15 down to donor4.
        // That is 3+12 rows, which is why row 14 is donor4.
        AppHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 15);
        // row yields the list form "[a, b, …]". The mobile contact appears after the name with its
        // middle four digits masked.
        assertTrue(row(lv, 0).startsWith("[star(138****5678), thanks, 捐赠金额：￥" + (base + 99)));
        // A blank name shows as 匿名用户 and a missing content shows as the no-message text.
        assertTrue(row(lv, 1).startsWith("[匿名用户, 该用户没有留言。, 捐赠金额：￥" + (base + 98)));
        // With isNickShow set, shy also appears as 匿名用户, and its missing content gets the same
        // no-message text.
        assertTrue(row(lv, 2).startsWith("[匿名用户, 该用户没有留言。, 捐赠金额：￥" + (base + 97)));
        assertTrue(row(lv, 14).startsWith("[donor4, msg4"));

        // pull up: the next page follows
        PtrFrameLayout ptr = a.findViewById(R.id.ptr);
        // No drag gesture is simulated; the private handler field is read by reflection so
        // onLoadMoreBegin can be called directly.
        java.lang.reflect.Field f = PtrFrameLayout.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((PtrDefaultHandler2) f.get(ptr)).onLoadMoreBegin(ptr);
        AppHost.waitFor(() -> lv.getAdapter().getCount() > 15);
        // The second page continues the amount order, so donor3 follows donor4 at position 15.
        assertTrue(row(lv, 15).startsWith("[donor3, msg3"));

        // 按时间: reloads from the start, newest first
        TextView more = a.findViewById(R.id.tv_more);
        // The toggle flips its own label to 按金额 and the title to 时间排序.
        more.performClick();
        assertEquals("按金额", more.getText().toString());
        assertEquals("时间排序", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Switching order reloads the first page, so the count returns to 15. donor0 has the
        // latest createdAt and donor1 the next, 1000 ms earlier.
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 15 && row(lv, 0).startsWith("[donor0,"));
        assertTrue(row(lv, 1).startsWith("[donor1,"));
    }

    /** Activation: an empty code is refused locally; a code gets the backend's refusal. */
    @Test
    public void activation() throws Exception {
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_key)).setText("ABCD-1234");
        a.findViewById(R.id.btn_submit).performClick();
        // The backend answers asynchronously, so the test polls the latest toast.
        AppHost.waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The helper builds a fresh row view and returns AppHost.texts of it as text; the list's
     * toString explains the leading "[" in the assertions.
     */
    private static String row(ListView lv, int i) {
        return AppHost.texts(lv.getAdapter().getView(i, null, lv)).toString();
    }
}
