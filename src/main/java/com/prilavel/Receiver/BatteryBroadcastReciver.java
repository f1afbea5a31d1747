/*
 * Turns each battery-change broadcast into up to three kinds of reminder: low level, high level
 * and plugged/unplugged. On every broadcast the level is scaled to a percentage and compared with
 * thresholds read fresh from preferences. The static state fields make each threshold fire only
 * once until the level crosses back. Every reminder goes through send, which fills the optional
 * templates and passes a "battery" message to MyUtils.sendMessage.
 */
package com.prilavel.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.Utils.MyUtils;
import com.prilavel.Utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 电量变化监听：低电量、满电量、充电状态变化时按电量提醒设置转发
 */
public class BatteryBroadcastReciver extends BroadcastReceiver {

    // 1 表示已提醒过，电量回到阈值另一侧时复位
    public static int low_battery_state = 0;
    public static int high_battery_state = 0;
    // 上次的充电状态，-1 未知
    private static int lastPlugged = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so this receiver only reacts to battery-change broadcasts.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level (-1) or a zero scale would give a wrong or divide-by-zero percentage, so
        // such broadcasts are skipped.
        if (level < 0 || scale <= 0) {
            return;
        }
        // Integer division rounds down, e.g. level 37 of scale 50 gives 74 and level 199 of scale
        // 200 gives 99.
        int battery = level * 100 / scale;
        // Any non-zero plug source (AC, USB, wireless) becomes 1, so switching between sources
        // does not count as a charge change.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;

        int low = PreferenceUtils.getInt("low_battery_value");
        // Being above the threshold re-arms the reminder, and being at or below it fires once.
        // With low = 20: 21 resets the state, 20 sends, and 19 stays silent until the level is
        // above 20 again.
        if (battery > low) {
            low_battery_state = 0;
        } else if (low_battery_state == 0 && PreferenceUtils.getBoolean("allow_battery_low_send")) {
            low_battery_state = 1;
            send(battery, "电量过低，当前电量：" + battery + "%");
        }

        int high = PreferenceUtils.getInt("high_battery_value");
        if (battery < high) {
            high_battery_state = 0;
        } else if (high > 0 && high_battery_state == 0 && PreferenceUtils.getBoolean("allow_battery_high_send")) {
            high_battery_state = 1;
            send(battery, "电量已充至：" + battery + "%");
        }

        // The -1 start value means the first broadcast after registration only records the plug
        // state and does not report a change.
        if (lastPlugged != -1 && lastPlugged != plugged && PreferenceUtils.getBoolean("allow_battery_charge_send")) {
            send(battery, (plugged == 1 ? "已接通电源" : "已断开电源") + "，当前电量：" + battery + "%");
        }
        lastPlugged = plugged;
    }

    private static void send(int battery, String content) {
        String title = "电量提醒";
        Map<String, String> vars = new HashMap<>();
        vars.put("title", title);
        vars.put("content", content);
        vars.put("battery_value", battery + "%");
        vars.put("msg_type", "battery");
        String titleTemplate = PreferenceUtils.getString("battery_title_template");
        String contentTemplate = PreferenceUtils.getString("battery_content_template");

        JSONObject msg = new JSONObject();
        msg.put("msg_type", "battery");
        // An empty template falls back to the fixed text. A template can use {{title}},
        // {{content}}, {{battery_value}}, {{msg_type}} and the common variables added by
        // fillTemplate.
        msg.put("title", titleTemplate.isEmpty() ? title : MyUtils.fillTemplate(titleTemplate, vars));
        msg.put("content", contentTemplate.isEmpty() ? content : MyUtils.fillTemplate(contentTemplate, vars));
        // Because this key ends in "_send_methods", sendMessage limits the channels to this
        // comma-separated on/off list.
        msg.put("battery_send_methods", PreferenceUtils.getString("battery_send_methods"));
        MyUtils.sendMessage(msg);
    }
}
