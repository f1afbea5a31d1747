/*
 * Polls the device's public IPv4 and IPv6 addresses on a one-minute timer and sends a message
 * whenever either changes. A lazily created singleton owns a Handler and a self-rescheduling
 * Runnable; init posts it, and check resets the shared counter so the next tick checks at once.
 * Each tick reads the settings again, so enabling, disabling or changing the interval takes effect
 * the following minute.
 */
package com.prilavel.Utils;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.HttpUtilsNormal;

public class IPCheckRunner {

    public static IPCheckRunner getInstance() {
        return SingletonClassInstance.instance;
    }

    private static class SingletonClassInstance {
        private static final IPCheckRunner instance = new IPCheckRunner();
    }

    private IPCheckRunner() {}

    private static Boolean hasRun = false;
    private static int counter = 0;

    public static void init() {
        if (!hasRun) {
            getInstance().mHandler.post(getInstance().runnable);
        }
    }

    public static void check() {
        counter = 0;
    }

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, and every tick
     * runs on that thread, so that thread needs a looper.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hasRun = true;
            // Rescheduled first, so the loop keeps its one-minute cadence whether or not this tick
            // checks.
            mHandler.postDelayed(this, 60000);

            boolean allowIpSend    = PreferenceUtils.getBoolean("allow_ip_send");
            int checkInterval = PreferenceUtils.getInt("ip_check_interval");
            boolean allowIpv4Send = PreferenceUtils.getBoolean("allow_ipv4_send");
            boolean allowIpv6Send = PreferenceUtils.getBoolean("allow_ipv6_send");
            // counter counts minutes since the last check, and the checkInterval > 0 test also
            // keeps the modulo from dividing by zero. With an interval of 5, counter 0 checks and
            // is reset to 1, counters 1 to 4 skip and counter 5 checks, so checks are five minutes
            // apart. If both address types are disabled, the counter just keeps growing.
            boolean willCheck = allowIpSend && checkInterval > 0 && counter % checkInterval == 0;
            counter++;

            if (willCheck && allowIpv4Send) {
                counter = 1;
                HttpUtilsNormal.request("GET", "https://ddns.oray.com/checkip", null, null, new HttpUtilsNormal.Callback() {
                    @Override
                    public void done(Boolean success, Object result) {
                        if (success) {
                            String lastIp = PreferenceUtils.getString("current_ipv4");
                            // The service's reply begins with "Current IP Address: "; stripping
                            // that prefix leaves the bare address to compare with the last one
                            // stored.
                            String newIp = ((String)result).replace("Current IP Address: ", "");
                            if (!TextUtils.equals(lastIp, newIp)) {
                                LogUtils.i("检测到IPv4更新：" + newIp);
                                PreferenceUtils.putString("current_ipv4", newIp);
                                JSONObject json = new JSONObject();
                                json.put("msg_type", "ip");
                                json.put("msg_time", CommonUtils.getReceiveDateTime());
                                json.put("ip_type", "ipv4");
                                json.put("ip", newIp);
                                MyUtils.sendMessage(json);
                            }
                        } else {
                            LogUtils.w("IPv4地址获取失败");
                        }
                    }
                });
            }

            if (willCheck && allowIpv6Send) {
                counter = 1;
                HttpUtilsNormal.request("GET", "https://6.ipw.cn", null, null, new HttpUtilsNormal.Callback() {
                    @Override
                    public void done(Boolean success, Object result) {
                        if (success) {
                            String lastIp = PreferenceUtils.getString("current_ipv6");
                            String newIp = (String)result;
                            if (!TextUtils.equals(lastIp, newIp)) {
                                LogUtils.i("检测到IPv6更新：" + newIp);
                                PreferenceUtils.putString("current_ipv6", newIp);
                                JSONObject json = new JSONObject();
                                json.put("msg_type", "ip");
                                json.put("msg_time", CommonUtils.getReceiveDateTime());
                                json.put("ip_type", "ipv6");
                                json.put("ip", newIp);
                                MyUtils.sendMessage(json);
                            }
                        } else {
                            LogUtils.w("IPv6地址获取失败");
                        }
                    }
                });
            }
        }
    };

}
