/*
 * Starts the background features after the policy is accepted and supplies the device name used in
 * forwarded messages. initService starts the IP check, the battery receiver and the custom
 * heartbeat once per Application instance. It registers the WebSocket on every call. The heartbeat
 * is a self-rescheduling Runnable on the main looper that sends GET requests and posts
 * CustomHeartBeatEvent on success.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.prilavel.MyApp;
import com.prilavel.NetWork.HttpUtilsNormal;
import com.prilavel.Receiver.BatteryBroadcastReciver;
import com.prilavel.event.CustomHeartBeatEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class BizUtils {

    // 已注册电量监听的 Application（每个 Application 只启动一次）
    private static Context startedOn;

    /**
     * 同意隐私政策后启动后台功能：IP检测、电量监听、自定义心跳、长连接
     */
    public static void initService() {
        Context context = MyApp.getInstance();
        // Comparing against the current Application rather than using a flag means repeated calls
        // do not register a second battery receiver or heartbeat loop. Examples are MyApp.onCreate
        // and the first policy acceptance.
        if (startedOn != context) {
            startedOn = context;
            IPCheckRunner.init();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From Android 13 on, receivers registered at runtime must declare whether they are
            // exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(new BatteryBroadcastReciver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(new BatteryBroadcastReciver(), filter);
            }
            startCustomHeartBeat();
        }
        // This line is outside the guard, so it runs on every call.
        WebSockerUtils.registerIfNeed();
    }

    /**
     * 自定义心跳（启动时读取设置）：每隔 custom_heart_beat_interval 秒 GET custom_heart_beat_url（支持网络转发变量），成功后通知心跳页
     */
    private static void startCustomHeartBeat() {
        final int interval = PreferenceUtils.getInt("custom_heart_beat_interval");
        final String url = PreferenceUtils.getString("custom_heart_beat_url");
        // The interval and URL are read once here, so a changed setting takes effect only when the
        // process restarts. An interval of 0 or an empty URL disables the heartbeat.
        if (interval <= 0 || url.isEmpty()) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the request starts, so the period does not
                // depend on how long the request takes. An interval of 60 schedules the next run
                // 60000 ms later.
                handler.postDelayed(this, interval * 1000L);
                // An empty map means only the common variables (device, user, IP, time) can appear
                // in the URL. They are URL-encoded.
                HttpUtilsNormal.request("GET", MyUtils.fillUrl(url, new HashMap<>()), null, null, (success, result) -> {
                    if (success) {
                        EventBus.getDefault().post(new CustomHeartBeatEvent());
                    } else {
                        LogUtils.w("自定义心跳失败：" + url);
                    }
                });
            }
        });
    }

    /**
     * 设备名称：自定义名称优先，否则为手机型号
     */
    public static String getDeviceIdentifier() {
        String custom = PreferenceUtils.getString("custom_model");
        if (!custom.isEmpty()) {
            return custom;
        }
        String model = CommonUtils.getSystemModel();
        return model == null ? "" : model;
    }
}
