/*
 * Refreshes the remote control settings and the logged-in user's profile, at most once per ten
 * minutes when called through checkIfNeed. check stamps lastCheckTime before starting both
 * requests, so repeated checkIfNeed calls stay quiet even while the first request is still
 * running.
 */
package com.prilavel.Utils;

import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.event.UserInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BaseFunctionHelper {

    private static final long CHECK_INTERVAL = 10 * 60 * 1000L;
    private static long lastCheckTime = 0;

    /**
     * 拉取远程控制配置，并刷新用户信息
     */
    public static void check() {
        lastCheckTime = System.currentTimeMillis();
        Api.getControl(new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                // The response is only checked for failure and logged; nothing is stored here.
                if (!success || !result.optBoolean("status", false)) {
                    LogUtils.w("获取远程配置失败");
                }
            }
        });
        refreshUserInfo();
    }

    /**
     * 距上次检查超过10分钟才检查
     */
    public static void checkIfNeed() {
        // lastCheckTime starts at 0, so the first call in each process always runs check.
        if (System.currentTimeMillis() - lastCheckTime >= CHECK_INTERVAL) {
            check();
        }
    }

    public static void refreshUserInfo() {
        HLUser user = HLUser.getCurrentUser();
        if (user == null) {
            return;
        }
        user.refreshInBackground(new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject result) {
                // UserInfoChangedEvent is posted only after a successful refresh, so listeners
                // never reload after a failed one.
                if (success) {
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }
            }
        });
    }
}
