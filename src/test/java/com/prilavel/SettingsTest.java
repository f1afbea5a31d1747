/*
 * Tests for the forwarding settings screens. Panels are checked with ScreensTest.openAll; channel
 * screens add rows that are stored in the DbUtils database and edited through row menus whose
 * entries are picked by index. URL rows are backed up to the backend and recovered, app choices
 * are read back after reopening, and config is exported to the clipboard and imported into cleared
 * preferences. Per-event channel choices are stored as strings of ten comma-separated 0/1 flags
 * under one key per event, and each checkbox writes its preference as soon as it changes.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Activity.*;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.NetWork.Api;
import com.prilavel.common.AppInfo;
import com.prilavel.common.EmailSendItem;
import com.prilavel.common.SMSSendItem;
import com.prilavel.common.UrlItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static AlertDialog dialog() {
        // Most actions here open an AlertDialog; this returns the latest one ShadowDialog
        // recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void check(Activity a, int id, boolean on) {
        ((CheckBox) a.findViewById(id)).setChecked(on);
    }

    @Test
    public void panelAndSmsSettingsOpenTheirScreens() {
        // Classes follow the panel's row order; the second call checks the SMS settings sub-panel.
        ScreensTest.openAll(SettingActivity.class, SMSSettingActivity.class, SMSSendActivity.class,
                EmailSendActivity.class, WebSendActivity.class, QQSendActivity.class, WXPusherSendActivity.class,
                BroadcastSendActivity.class, MiniAppSendActivity.class, NotifySettingActivity.class,
                ReceiveMoneySettingActivity.class, BatterySettingActivity.class, NetworkSettingActivity.class,
                SystemMsgSettingActivity.class, ConfigureActivity.class, PermissionSettingActivity.class);
        ScreensTest.openAll(SMSSettingActivity.class, SMSFilterActivity.class, AddFilterActivity.class,
                SMSReplaceActivity.class, SMSParamActivity.class);
    }

    @Test
    public void smsNumberIsAddedAndItsFilterSaved() throws Exception {
        // opened without a row to edit: it closes
        assertTrue(Robolectric.buildActivity(SMSSendFilterActivity.class).setup().get().isFinishing());
        Activity a = Robolectric.buildActivity(SMSSendActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.edit_phone);
        // A blank number is refused before anything is stored.
        phone.setText("   ");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入有效的电话号码", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed: the stored phone is 13800138000, enabled by default.
        phone.setText(" 13800138000 ");
        a.findViewById(R.id.btn_add).performClick();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(1, lv.getCount());
        SMSSendItem item = DbUtils.getDbManager().selector(SMSSendItem.class).findFirst();
        assertEquals("13800138000", item.getPhone());
        assertTrue(item.getEnable());

        // row menu -> 过滤规则 opens the filter screen for this row, which saves the content rule
        shadowOf(lv).performItemClick(0);
        // Entry 1 of the row menu is 过滤规则.
        shadowOf(dialog().getListView()).performItemClick(1);
        // The filter screen is built from the intent the menu started, so it edits this row.
        Activity f = Robolectric.buildActivity(SMSSendFilterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((RadioGroup) f.findViewById(R.id.radioGroup)).check(R.id.rb_content);
        ((EditText) f.findViewById(R.id.et_reg)).setText("验证码");
        ((Spinner) f.findViewById(R.id.spinner_mode)).setSelection(2);
        f.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        item = DbUtils.getDbManager().selector(SMSSendItem.class).findFirst();
        assertEquals("验证码", item.getContentReg());
        assertEquals(2, item.getContentFilterMode());
        // Only the content rule changes; the title filter mode stays 0.
        assertEquals(0, item.getTitleFilterMode());
    }

    @Test
    public void webUrlIsAddedBackedUpAndRecovered() throws Exception {
        String url = "http://127.0.0.1:9/hook?t={{title}}";
        Activity a = Robolectric.buildActivity(WebSendActivity.class).setup().get();
        a.findViewById(R.id.btn_backup).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        EditText et = a.findViewById(R.id.edit_url);
        // An ftp: address is refused with a format message.
        et.setText("ftp://host/hook");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("网络地址格式不正确", ShadowToast.getTextOfLatestToast());
        et.setText(url);
        a.findViewById(R.id.btn_add).performClick();
        ListView lv = a.findViewById(R.id.lv);
        // A GET address is listed under the name 自定义GET.
        assertEquals("自定义GET", ((UrlItem) lv.getItemAtPosition(0)).getName());

        // backup to the backend, logged in; delete the row through its menu; recover it
        AppHost.loginNewUser();
        a.findViewById(R.id.btn_backup).performClick();
        // Backup and recovery each ask for confirmation; the positive button goes ahead.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(lv).performItemClick(0);
        // Entry 4 of the row menu deletes the row.
        shadowOf(dialog().getListView()).performItemClick(4);
        assertEquals(0, lv.getCount());
        a.findViewById(R.id.btn_recovery).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Recovery is asynchronous; the row count is polled until the backed-up URL is back.
        AppHost.waitFor(() -> lv.getCount() == 1);
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(url, ((UrlItem) lv.getItemAtPosition(0)).getUrl());
        assertTrue(((UrlItem) lv.getItemAtPosition(0)).getEnable());

        // a cloud backup without the list: recovering it keeps the local rows
        com.alibaba.fastjson.JSONObject empty = new com.alibaba.fastjson.JSONObject();
        // A websend backup whose extra is an empty object carries no URL list.
        empty.put("type", "websend");
        empty.put("extra", "{}");
        Api.backupConfig(empty, (ok, r) -> { });
        // Waits until the backend's backup rows hold the empty extra, so the next recovery reads
        // it.
        AppHost.waitFor(() -> AppHost.rows("backup").toString().contains("\"extra\":{}"));
        a.findViewById(R.id.btn_recovery).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The last toast was 恢复成功, so this waits for a different toast.
        AppHost.waitFor(() -> !"恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Recovering a backup with no list leaves the one local row in place.
        assertEquals(1, DbUtils.getDbManager().selector(UrlItem.class).findAll().size());
    }

    @Test
    public void recycledEmailRowDoesNotSaveAnotherRulesSwitch() throws Exception {
        for (boolean on : new boolean[]{true, false}) {
            EmailSendItem e = new EmailSendItem();
            // The address starts with the enabled flag, so each row's expected state can be read
            // from its address.
            e.setEmail(on + "@example.com");
            e.setEnable(on);
            DbUtils.getDbManager().save(e);
        }
        Activity a = Robolectric.buildActivity(EmailSendActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // Row 0's view is passed back in as the recycled view for row 1, the way ListView reuses
        // rows on scroll.
        lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        for (EmailSendItem e : DbUtils.getDbManager().selector(EmailSendItem.class).findAll()) {
            // Binding row 1 into that view must not change any stored flag; the address is the
            // failure message.
            assertEquals(e.getEmail(), e.getEmail().startsWith("true"), e.getEnable());
        }
    }

    @Test
    public void notifiedAppsAreCheckedAndReadBackWhateverTheirNames() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.mail";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        // The label is full of punctuation, and the checked state must still be read back by
        // package name.
        p.applicationInfo.nonLocalizedLabel = "Mail: Inbox #1 [work]/home;";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        // The first opening checks the app; the second, a new instance, checks that the choice was
        // kept.
        for (int open = 0; open < 2; open++) {
            Activity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
            ListView lv = a.findViewById(R.id.mylist);
            AppHost.waitFor(() -> lv.getAdapter() != null);
            int row = 0;
            while (!"com.example.mail".equals(((AppInfo) lv.getItemAtPosition(row)).getPackname())) row++;
            if (open == 0) {
                shadowOf(lv).performItemClick(row);
            } else {
                // Checked apps are sorted to the top, so the app moves to row 0.
                assertEquals(0, row); // checked apps come first
                assertTrue(((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_checked)).isChecked());
            }
        }
    }

    @Test
    public void configExportImportsOnAFreshAppAndCorruptTextIsRefused() {
        PreferenceUtils.putBoolean("allow_cheap_mode", true);
        // The first flag is 0 here, the same value the battery screen writes in the last test.
        PreferenceUtils.putString("battery_send_methods", "0,1,1,1,1,1,1,1,1,1");
        PreferenceUtils.putString("email_password", "secret");
        Activity a = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
        a.findViewById(R.id.btn_encode).performClick();
        assertEquals("配置信息已拷贝到剪切板", ShadowToast.getTextOfLatestToast());
        String config = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();

        // a fresh app: no settings
        RuntimeEnvironment.getApplication().getSharedPreferences("prilavel_config", 0).edit().clear().commit();
        Activity b = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
        EditText et = b.findViewById(R.id.et_secure_key);
        // Dropping the last four characters must make the import fail and write nothing.
        et.setText(config.substring(0, config.length() - 4));
        b.findViewById(R.id.btn_generate).performClick();
        assertEquals("导入失败，配置信息损坏", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.getBoolean("allow_cheap_mode"));

        et.setText(config);
        b.findViewById(R.id.btn_generate).performClick();
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
        // A full import restores the boolean and the flag string and closes the screen.
        assertTrue(PreferenceUtils.getBoolean("allow_cheap_mode"));
        assertEquals("0,1,1,1,1,1,1,1,1,1", PreferenceUtils.getString("battery_send_methods"));
        // The email password was set before exporting, but comes back empty after the import.
        assertEquals("", PreferenceUtils.getString("email_password")); // never exported
    }

    @Test
    public void batteryAndChannelSettingsStoreTheirOwnKeys() {
        Activity bat = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        check(bat, R.id.cb_low, true);
        // Unchecking SMS sets the first flag of the battery string to 0.
        check(bat, R.id.cb_sms, false);
        ((SeekBar) bat.findViewById(R.id.batterySeekBar)).setProgress(15);
        assertTrue(PreferenceUtils.getBoolean("allow_battery_low_send"));
        assertFalse(PreferenceUtils.getBoolean("allow_battery_high_send"));
        assertEquals(15, PreferenceUtils.getInt("low_battery_value"));
        assertEquals("0,1,1,1,1,1,1,1,1,1", PreferenceUtils.getString("battery_send_methods"));

        // system messages and payment notices keep separate channel settings
        Activity sys = Robolectric.buildActivity(SystemMsgSettingActivity.class).setup().get();
        // On the system-message screen email is the second flag, giving 1,0,1,... under its own
        // key.
        check(sys, R.id.cb_email, false);
        check(sys, R.id.cb_update, true);
        assertTrue(PreferenceUtils.getBoolean("allow_system_update_msg"));
        assertEquals("1,0,1,1,1,1,1,1,1,1", PreferenceUtils.getString("system_msg_send_methods"));
        // Payment notices have no stored string yet.
        assertEquals("", PreferenceUtils.getString("receive_money_send_methods"));
        Activity money = Robolectric.buildActivity(ReceiveMoneySettingActivity.class).setup().get();
        // With nothing stored, the payment screen shows email checked.
        assertTrue(((CheckBox) money.findViewById(R.id.cb_email)).isChecked());
        check(money, R.id.cb_sms, false);
        // Unchecking SMS here changes only the payment key, and the system-message string stays as
        // it was.
        assertEquals("0,1,1,1,1,1,1,1,1,1", PreferenceUtils.getString("receive_money_send_methods"));
        assertEquals("1,0,1,1,1,1,1,1,1,1", PreferenceUtils.getString("system_msg_send_methods"));
    }
}
