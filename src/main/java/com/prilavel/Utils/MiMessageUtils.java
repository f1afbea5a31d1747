/*
 * Acts on push payloads by their "type": "setting" writes each key of data through
 * PreferenceUtils.alterConfig, and "refresh" stores an announcement, records it as a notification
 * and shows it. Other types are ignored, and a missing required field surfaces as a
 * RuntimeException wrapping the JSONException.
 */
package com.prilavel.Utils;

import com.prilavel.Activity.NoticeActivity;
import com.prilavel.MyApp;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageUtils {

    /**
     * data
     * {
     *     "type": "xxxx",
     *     "data": {}
     * }
     *
     * type
     * setting：修改配置，data中为映射表 { Key: Value }
     * refresh：刷新首页的应用通知，data数据示例：{
     *   title: '更新公告',
     *   content: '...',
     *   date: '刚刚',
     * }
     */
    public static void settleData(JSONObject contentData) {
        try {
            String type = contentData.optString("type");
            if ("setting".equals(type)) {
                JSONObject config = contentData.getJSONObject("data");
                Iterator<String> iterator = config.keys();
                Boolean allSuccess = true;
                String failedKeys = "";
                // Every key is attempted even after one fails, so a partly failed update still
                // applies the keys that succeeded; only the summary log and toast depend on
                // allSuccess.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Boolean success = PreferenceUtils.alterConfig(key, config.get(key));
                    allSuccess = success && allSuccess;
                    if (!success) {
                        failedKeys += "[" + key + "]";
                    }
                }
                if (allSuccess) {
                    LogUtils.i("远程修改配置成功");
                    // A change that includes allow_save_power ends the process after the toast, so
                    // the setting takes effect on the next start.
                    if (config.opt("allow_save_power") != null) {
                        ToastUtils.show("修改配置成功，重启应用配置");
                        System.exit(0);
                    } else {
                        ToastUtils.show("修改配置成功");
                    }
                } else {
                    LogUtils.i("远程修改配置失败");
                }
            } else if ("refresh".equals(type)) {
                BaseFunctionHelper.check();
                JSONObject data = contentData.getJSONObject("data");
                String title = data.getString("title");
                String content = data.getString("content");
                String date = data.getString("date");
                PreferenceUtils.putString("notification_title", title);
                PreferenceUtils.putString("notification_content", content);
                // A title of "Update" with content "v2" is saved as "#Update#v2", while the
                // notification that is shown carries only the title.
                String fullContent = "#" + title + "#" + content;
                String appName = CommonUtils.appName(MyApp.getInstance());
                CommonUtils.saveNotify(appName, fullContent, "", date, "1");
                CommonUtils.showNotification(appName, title, NoticeActivity.class);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
