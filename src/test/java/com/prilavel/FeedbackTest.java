/*
 * Logs in a fresh user, stores a qq_id preference and drives FeedbackActivity. An empty submit
 * shows a toast and keeps the screen open. A filled submit finishes the screen. The stored backend
 * row is then found by its content through sent and checked for username, contact, settings
 * snapshot and version.
 */
package com.prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.prilavel.Activity.FeedbackActivity;
import com.prilavel.Utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback is refused when empty, otherwise sent to the backend with the settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static JSONObject sent(String content) throws Exception {
        // Scans every feedback row AppHost holds and returns the first whose content matches, or
        // null when none does. The content embeds the new username, so it picks this run's row.
        JSONArray rows = AppHost.rows("feedback");
        for (int i = 0; i < rows.length(); i++) {
            if (content.equals(rows.getJSONObject(i).optString("content"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void feedback() throws Exception {
        String user = AppHost.loginNewUser();
        // The qq_id carries the username so the check on the row's config field can find it.
        PreferenceUtils.putString("qq_id", "qq-" + user);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // empty: refused, the screen stays
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写您的反馈", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        String text = "feedback of " + user;
        ((EditText) a.findViewById(R.id.et_suggest)).setText(text);
        ((EditText) a.findViewById(R.id.et_contact)).setText("me@example.com");
        a.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous; the screen finishing is the success signal the test polls
        // for.
        AppHost.waitFor(a::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        JSONObject row = sent(text);
        assertNotNull(row);
        assertEquals(user, row.getString("username"));
        assertEquals("me@example.com", row.getString("contact"));
        assertTrue(row.getString("config").contains("qq-" + user));
        assertFalse(row.getString("version").isEmpty());
    }
}
