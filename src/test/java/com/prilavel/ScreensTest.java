/*
 * Robolectric tests that start real screens and check what they show and what they open. openAll
 * builds a list panel, clicks each row in turn, checks the activity each click starts, and builds
 * that activity from the same intent to see that it renders text; the other test classes reuse it.
 * Screens load backend data at startup, so AppHost seeds rows or logs a user in first, and waitFor
 * polls until asynchronous work lands. The filter test saves a rule through the UI and reads it
 * back from the seeded mpuser rows.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.*;

import com.prilavel.Activity.*;
import com.prilavel.Service.HeadlessSmsSendService;
import com.prilavel.Utils.WebSockerUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks each entry of a list panel; each must open the expected screen, which then starts. */
    static void openAll(Class<? extends Activity> panel, Class<?>... screens) {
        WebSockerUtils.registerIfNeed(); // the socket is static: drop one left by an earlier test
        // setup() takes the activity through create, start and resume, so the list adapter is
        // populated before the rows are counted.
        Activity a = Robolectric.buildActivity(panel).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // The row count must equal the number of classes passed, and the classes must be given in
        // row order, so a new panel row fails here until its screen is listed.
        assertEquals(screens.length, lv.getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(lv).performItemClick(i);
            // Each click should queue exactly one intent, and this pops it; a row that starts
            // nothing yields null and fails on getComponent.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Building from the captured intent passes the panel's extras on; asSubclass turns the
            // Class<?> varargs entry into an Activity class for buildActivity.
            Activity s = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // Non-empty text under the decor view is the check that the screen's layout inflated
            // and bound.
            assertFalse(AppHost.texts(s.getWindow().getDecorView()).isEmpty());
        }
    }

    @Test
    public void labEntriesOpenTheirScreens() throws Exception {
        // the temporary-number screen needs at least one number from the backend
        AppHost.seed("linshi_phone", "[{\"phone\":\"17000000001\"}]");
        // Classes are listed in LabActivity's row order.
        openAll(LabActivity.class, WXClickSendActivity.class, AutoLoginActivity.class,
                LinshiPhoneActivity.class, HeartBeatActivity.class);
    }

    @Test
    public void mpFilterScreenOpensByIntentAndSavesItsRule() throws Exception {
        // The open_id is built from the fresh username, so the seeded row cannot clash with rows
        // from another run.
        String user = AppHost.loginNewUser();
        String openId = "open_" + user;
        AppHost.seed("mpuser", "[{\"username\":\"" + user + "\",\"open_id\":\"" + openId + "\",\"nickname\":\"小明\","
                + "\"titleFilterMode\":0,\"titleReg\":\"\",\"contentFilterMode\":0,\"contentReg\":\"\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSendFilterActivity.class)
                .putExtra("open_id", openId).putExtra("nickname", "小明");
        // resolveActivity returns null unless the manifest declares the screen, so this checks it
        // can be opened by intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity a = Robolectric.buildActivity(MPSendFilterActivity.class, intent).setup().get();
        assertEquals("过滤规则-小明", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        Spinner mode = a.findViewById(R.id.spinner_mode);
        // The spinner selection is set only after the adapter exists.
        AppHost.waitFor(() -> mode.getAdapter() != null); // the user list has loaded

        ((RadioGroup) a.findViewById(R.id.radioGroup)).check(R.id.rb_content);
        ((EditText) a.findViewById(R.id.et_reg)).setText("验证码");
        // With rb_content checked, position 2 is saved as contentFilterMode 2, as asserted below.
        mode.setSelection(2);
        a.findViewById(R.id.btn_save).performClick();
        // Saving goes to the backend asynchronously; waiting for the success toast makes sure the
        // row is written before it is read.
        AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray rows = AppHost.rows("mpuser");
        JSONObject row = null;
        for (int i = 0; i < rows.length(); i++) {
            // Keeps the last row whose open_id matches; if none matches, row stays null and the
            // assertions below throw.
            row = openId.equals(rows.getJSONObject(i).optString("open_id")) ? rows.getJSONObject(i) : row;
        }
        assertEquals("验证码", row.getString("contentReg"));
        assertEquals(2, row.getInt("contentFilterMode"));

        // an open_id the backend does not know closes the screen
        Activity b = Robolectric.buildActivity(MPSendFilterActivity.class, intent.putExtra("open_id", "x")).setup().get();
        // The same intent is reused with open_id replaced by "x"; the screen finishes only after
        // its asynchronous lookup, hence the polling.
        AppHost.waitFor(b::isFinishing);
    }

    @Test
    public void composeScreenAndHeadlessServiceAreDeclaredAndOpen() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), ComposeSmsActivity.class);
        // A null result would mean the compose screen is not declared in the manifest.
        assertNotNull(pm.resolveActivity(compose, 0));
        // The compose screen must stay open when started with no extras.
        assertFalse(Robolectric.buildActivity(ComposeSmsActivity.class, compose).setup().get().isFinishing());

        // the service answers the system's quick-reply intent for an smsto: number
        Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:10086"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits resolution to this app, so only its own manifest entry can answer the
        // quick-reply action.
        assertEquals(HeadlessSmsSendService.class.getName(), pm.resolveService(reply, 0).serviceInfo.name);
        // onBind returns null, so the service can only be started, not bound.
        assertNull(Robolectric.buildService(HeadlessSmsSendService.class, reply).create().get().onBind(reply));
    }
}
