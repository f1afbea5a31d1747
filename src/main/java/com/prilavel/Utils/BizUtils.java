package com.prilavel.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prilavel.MyApp;
import com.prilavel.Receiver.BatteryBroadcastReciver;

public class BizUtils {

    // 已注册电量监听的 Application（每个 Application 只启动一次）
    private static Context startedOn;

    /**
     * 同意隐私政策后启动后台功能：IP检测、电量监听、长连接
     */
    public static void initService() {
        Context context = MyApp.getInstance();
        if (startedOn != context) {
            startedOn = context;
            IPCheckRunner.init();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(new BatteryBroadcastReciver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(new BatteryBroadcastReciver(), filter);
            }
        }
        WebSockerUtils.registerIfNeed();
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
