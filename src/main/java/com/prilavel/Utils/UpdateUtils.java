/*
 * Fetches a server-side version record and prompts the user to update. checkLatestVersion
 * optionally shows a progress dialog and calls Api.getVersion. The callback parses the JSON string
 * held in data.value for build number, version name, message, url, force flag and a blacklist of
 * version names. A newer build produces an update dialog, which cannot be dismissed and finishes
 * the Activity when the update is forced or the local version name is blacklisted. The outcome is
 * stored in the force_update preference, which also decides whether a failed request blocks the
 * app on the next check.
 */
package com.prilavel.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUtils {

    /**
     * The dialog buttons cast this to Activity and call finish, so the context must be an
     * Activity.
     */
    private Context mContext;
    private String latestUrl;
    //下载更新文件保存位置
    private String mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SMSHelper" + File.separator;
    private String filename = "smshelper.apk";

    public UpdateUtils(Context context) {
        mContext = context;
    }

    public void checkLatestVersion(final boolean isshow) {

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("检查更新中...");

        // isshow separates a user-triggered check, which shows progress and an up-to-date toast,
        // from a silent one.
        if (isshow) {
            progressDialog.show();
        }

        Api.getVersion(new HttpUtils.Callback() {
            @Override
            public void done(final Boolean success, final JSONObject result) {

                {
                    if (isshow) {
                        progressDialog.dismiss();
                    }
                    if (!success) {
                        // The flag was stored by an earlier successful check, so an offline start
                        // after a forced update shows a dialog whose only button closes the
                        // Activity.
                        if (PreferenceUtils.getBoolean("force_update")) {
                            new AlertDialog.Builder(mContext)
                                    .setCancelable(false)
                                    .setTitle("提示")
                                    .setMessage("当前版本不可用，请联网获取最新版本")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) mContext).finish();
                                        }
                                    })
                                    .create().show();
                        }
                        return;
                    }
                    Boolean status = result.optBoolean("status", false);
                    // A response with status false ends the check silently and leaves force_update
                    // unchanged.
                    if (status == false) {
                        return;
                    }

                    // The version record arrives as a JSON string inside data.value, so it is
                    // parsed a second time below; a parse failure is shown as a toast and ends the
                    // check.
                    String data = result.optJSONObject("data").optString("value");

                    JSONObject versionObject = null;
                    try {
                        versionObject = new JSONObject(data);
                    } catch (Exception e) {
                        ToastUtils.show(e.getMessage());
                        return;
                    }

                    String message = versionObject.optString("message");
                    String url = versionObject.optString("url");
                    boolean forceUpdate = versionObject.optBoolean("force");
                    String versionNmae = versionObject.optString("version");
                    // The default of 0 means a record without build is never newer, because
                    // localVersionCode >= 0 takes the up-to-date branch.
                    int version = versionObject.optInt("build", 0);

                    JSONArray blacklistArray = versionObject.optJSONArray("blacklist");

                    String localVersionName = CommonUtils.versionName(mContext);
                    int localVersionCode = CommonUtils.currentVersionCode(mContext);

                    // For example, version "2.1" with build 15 gives a title ending in "2.1.15".
                    String title = "发现新版本" + versionNmae + "." + version;

                    // The url is kept in a field because the button listeners read it later, after
                    // this callback has returned.
                    latestUrl = url;
                    if (localVersionCode >= version) {
                        if (isshow) {
                            ToastUtils.showToast(mContext, "您使用的是最新版本v" + localVersionName + "." + localVersionCode);
                        }
                        PreferenceUtils.putBoolean("force_update", false);
                    } else {
                        boolean inBlackList = false;
                        // Every entry is compared by exact string equality with the local version
                        // name; a missing blacklist array means no match.
                        for (int i = 0; blacklistArray != null && i < blacklistArray.length(); i++) {
                            String v = blacklistArray.optString(i);
                            if (v.equals(localVersionName)) {
                                inBlackList = true;
                            }
                        }

                        if (forceUpdate || inBlackList) {
                            // Storing true makes a later failed request block the app as well.
                            PreferenceUtils.putBoolean("force_update", true);
                            new AlertDialog.Builder(mContext)
                                    .setCancelable(false)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonUtils.openWebUrl(latestUrl);
                                            ((Activity) mContext).finish();
                                        }
                                    })
                                    .create().show();
                        } else {
                            // An optional update clears the flag, so an earlier forced state no
                            // longer blocks offline starts.
                            PreferenceUtils.putBoolean("force_update", false);
                            new AlertDialog.Builder(mContext)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setNegativeButton("暂不更新", null)
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonUtils.openWebUrl(latestUrl);
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }
            }
        });
    }

}
