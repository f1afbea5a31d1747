/*
 * Exports and imports settings and builds the configuration summary shown on the home page. Export
 * walks every stored preference and keeps only keys allowed by exportable. It writes them as JSON,
 * encrypts that with DesUtils under EncodeKey and puts ConfigPrefix in front. Import applies the
 * same key filter to a JSONObject and then posts ConfigChangedEvent. The summary combines
 * preference flags, the current user and database counts of enabled SMS, email and URL targets.
 */
package com.prilavel.Utils;

import com.google.gson.Gson;
import com.prilavel.common.EmailSendItem;
import com.prilavel.common.SMSSendItem;
import com.prilavel.common.UrlItem;
import com.prilavel.event.ConfigChangedEvent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 配置的导出、导入和首页的配置概要。导出内容为 ConfigPrefix + DES(EncodeKey, 配置JSON)。
 */
public class AppConfigUtils {

    public static final String ConfigPrefix = "#转发配置#";
    public static final String EncodeKey = "prilavel";

    // 出于安全考虑不导出、不导入的配置项（登录信息、应用锁、云端密钥本就不在PreferenceUtils.SETTINGS中）
    private static final List<String> NOT_EXPORTED = Arrays.asList("email_password");

    /**
     * Export and import both use this, so they accept exactly the same keys. A key outside
     * PreferenceUtils.SETTINGS, or listed in NOT_EXPORTED, is skipped in both directions.
     */
    private static boolean exportable(String key) {
        return PreferenceUtils.SETTINGS.containsKey(key) && !NOT_EXPORTED.contains(key);
    }

    public static String getOutputConfig() {
        JSONObject config = new JSONObject();
        for (Map.Entry<String, ?> entry : PreferenceUtils.getAll().entrySet()) {
            if (exportable(entry.getKey())) {
                // A value that JSONObject rejects is dropped on its own instead of stopping the
                // whole export.
                try {
                    config.put(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        // To read this back, the caller must strip ConfigPrefix and DES-decode with EncodeKey
        // before calling putConfig. If encryption fails, DesUtils returns "" and only the prefix
        // remains.
        return ConfigPrefix + DesUtils.encode(EncodeKey, config.toString());
    }

    public static void putConfig(JSONObject config) {
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (exportable(key)) {
                // opt passes the raw JSON value (boolean, number, string) straight to alterConfig.
                PreferenceUtils.alterConfig(key, config.opt(key));
            }
        }
        // Posted even when no key was applied, so listeners always reload after an import.
        EventBus.getDefault().post(new ConfigChangedEvent());
    }

    /** 首页显示的配置概要 */
    public static JSONObject getConfigDesc() {
        JSONObject desc = new JSONObject();
        try {
            desc.put("转发状态", PreferenceUtils.getBoolean("stop_send") ? "关闭" : "开启");
            HLUser user = HLUser.getCurrentUser();
            desc.put("登录状态", user == null ? "未登录" : "已登录");
            if (user != null) {
                desc.put("用户名", user.getUsername());
            }
            String section = PreferenceUtils.getString("send_time_section");
            desc.put("转发时段", section.isEmpty() ? "全天" : section);
            desc.put("短信号码", enabledCount(SMSSendItem.class) + "个");
            desc.put("邮箱", enabledCount(EmailSendItem.class) + "个");
            desc.put("网络", enabledCount(UrlItem.class) + "个");
            String apps = PreferenceUtils.getString("app_list_info");
            // app_list_info holds a JSON object whose entry count is shown as the number of apps.
            // Spaces are removed before parsing. If parsing throws, the catch below leaves out
            // this entry and every entry after it.
            desc.put("应用通知", (apps.isEmpty() ? 0 : new Gson().fromJson(apps.replace(" ", ""), Map.class).size()) + "个应用");
            desc.put("电量提醒", anyOn("allow_battery_low_send", "allow_battery_high_send", "allow_battery_charge_send"));
            desc.put("网络切换提醒", anyOn("allow_wifi_off_send", "allow_wifi_on_send", "allow_mobile_off_send", "allow_mobile_on_send"));
        } catch (Exception ignored) {
        }
        // Entries put before a failure stay in the result, so a failure gives a partial summary
        // rather than an empty one.
        return desc;
    }

    private static String anyOn(String... keys) {
        for (String key : keys) {
            if (PreferenceUtils.getBoolean(key)) {
                return "开启";
            }
        }
        return "关闭";
    }

    // 已启用的转发目标个数
    private static int enabledCount(Class<?> type) {
        int count = 0;
        try {
            List<?> items = DbUtils.getDbManager().selector(type).findAll();
            if (items != null) {
                for (Object item : items) {
                    if (item instanceof SMSSendItem && ((SMSSendItem) item).getEnable()
                            || item instanceof EmailSendItem && ((EmailSendItem) item).getEnable()
                            || item instanceof UrlItem && ((UrlItem) item).getEnable()) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return count;
    }
}
