package com.prilavel;

import android.app.Application;

import com.prilavel.Utils.BizUtils;
import com.prilavel.Utils.PreferenceUtils;

import org.xutils.x;

/**
 * The application: keeps the one instance for the utilities that have no Context parameter,
 * initialises the database layer, and starts the background work once the policy was accepted.
 */
public class MyApp extends Application {

    private static MyApp instance;

    public MyApp() {
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // 同意隐私政策之后才启动后台服务（首次同意时由MainActivity启动）
        if (PreferenceUtils.getBoolean("has_agree_policy")) {
            BizUtils.initService();
        }
    }
}
