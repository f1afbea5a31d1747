/*
 * Keeps app settings in one private SharedPreferences file, reached through the application
 * instance on every call. Typed getters return the stored value or "", false or 0 when the key is
 * absent. At class load, three key arrays are merged into SETTINGS, which maps each editable key
 * to its expected type. alterConfig checks values from outside against that map and writes them
 * with the matching typed setter. Each write uses apply(), so it is queued asynchronously and may
 * not be on disk when the method returns.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavel.MyApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置存储：一个SharedPreferences文件。未设置的键返回 "" / false / 0。
 */
public class PreferenceUtils {

    /**
     * Every value lives under this file name, so renaming it leaves earlier settings unreachable
     * and every getter falls back to its default.
     */
    private static final String FILE_NAME = "prilavel_config";

    private static final String[] BOOLEAN_KEYS = {
            "close_check_update", "hide_in_recent", "stop_send", "clear_app_notify", "copy_notify_content",
            "allow_notify_replace", "show_raw_content_in_push", "allow_cheap_mode", "email_ssl_on",
            "user_default_email", "allow_web_proxy", "add_full_sign", "wx_auto_login", "qq_auto_login",
            "jump_broadcast_app", "allow_battery_low_send", "allow_battery_high_send", "allow_battery_charge_send",
            "allow_wifi_off_send", "allow_wifi_on_send", "allow_mobile_off_send", "allow_mobile_on_send",
            "clear_money_notify", "allow_system_update_msg", "allow_system_feedback_msg", "allow_system_donate_msg",
            "allow_system_notice_msg", "allow_ip_send", "allow_ipv4_send", "allow_ipv6_send", "allow_save_power"};

    /**
     * Keys stored with putInt; alterConfig accepts an Integer or a Long for them and narrows the
     * value to int.
     */
    private static final String[] INT_KEYS = {
            "smshelper.notify_mode", "notify_title_filter_mode", "notify_content_filter_mode",
            "sms_number_filter_mode", "sms_content_filter_mode", "sms_send_slot", "day_max_sms_count",
            "month_max_sms_count", "low_battery_value", "high_battery_value", "network_content_filter_mode",
            "custom_heart_beat_interval", "ip_check_interval"};

    private static final String[] STRING_KEYS = {
            "app_list_info", "notify_send_methods", "notify_title_filter_reg", "notify_content_filter_reg",
            "app_notify_title_template", "app_notify_content_template", "sms_number_filter_reg",
            "sms_content_filter_reg", "email_service_type", "email_account", "email_password", "email_host",
            "email_port", "email_subject", "email_sender", "full_sign_key", "web_script_language", "qq_id",
            "wx_username", "battery_send_methods", "battery_title_template", "battery_content_template",
            "network_send_methods", "network_title_template", "network_content_template",
            "network_content_filter_reg", "receive_money_types", "receive_money_send_methods", "system_msg_send_methods",
            "receive_money_title_template", "receive_money_content_template", "custom_heart_beat_url",
            "launch_intro_text", "send_time_section"};

    /** 可修改的已知配置项及其类型（Boolean / Integer / String），登录信息、应用锁等不在其中 */
    static final Map<String, Class<?>> SETTINGS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so iterating SETTINGS yields the boolean keys, then
        // the int keys, then the string keys. A key listed in two arrays would keep the type of
        // the later loop.
        for (String key : BOOLEAN_KEYS) SETTINGS.put(key, Boolean.class);
        for (String key : INT_KEYS) SETTINGS.put(key, Integer.class);
        for (String key : STRING_KEYS) SETTINGS.put(key, String.class);
    }

    /**
     * Requires the application instance to exist, so these helpers cannot run before it is
     * created.
     */
    private static SharedPreferences prefs() {
        return MyApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static Map<String, ?> getAll() {
        // SharedPreferences documents that the map from getAll() must not be modified, so callers
        // get a new HashMap they may change; the values inside it are the same objects.
        return new HashMap<>(prefs().getAll());
    }

    /**
     * 修改一项已知配置（远程推送、配置导入）。键未知或值的类型不符时返回false。
     */
    public static Boolean alterConfig(String key, Object value) {
        // An unknown key yields null here, so no branch matches and the method returns false
        // without writing.
        Class<?> type = SETTINGS.get(key);
        if (type == Boolean.class && value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (type == Integer.class && (value instanceof Integer || value instanceof Long)) {
            // intValue() keeps only the low 32 bits of a Long, e.g. 4294967297L is stored as 1.
            putInt(key, ((Number) value).intValue());
        } else if (type == String.class && value instanceof String) {
            putString(key, (String) value);
        } else {
            // Reached for an unknown key, a null value or a wrong type, e.g. the String "5" sent
            // for an int key.
            return false;
        }
        // True means the write was queued by apply(), not that it has reached disk.
        return true;
    }
}
