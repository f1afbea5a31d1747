/*
 * General helpers for device details, dates, validation, notifications and the pattern lock. Most
 * of them use the Application instance from MyApp instead of a passed Context. saveNotify stores
 * notification-centre entries and posts NotifyEvent. showNotification posts status-bar
 * notifications on one channel. Dates use "yyyy-MM-dd HH:mm:ss", which todayMarker here and the
 * SMS counters in MyUtils cut by position. The pattern-lock state lives in the "data" and
 * "pattern_wrong_count" preferences.
 */
package com.prilavel.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.prilavel.MyApp;
import com.prilavel.R;
import com.prilavel.common.Notify;
import com.prilavel.event.NotifyEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class CommonUtils {

    private static final String CHANNEL_ID = "prilavel_notice";
    /**
     * Each notification gets the next id, so earlier ones are not replaced. The counter restarts
     * at 1 in every process.
     */
    private static int notificationId = 1;

    /**
     * Returns the instance stored by MyApp's constructor, so this is usable anywhere after the
     * Application is created.
     */
    private static Context app() {
        return MyApp.getInstance();
    }

    // 32位小写MD5
    public static String MD5(String text) {
        try {
            // String.valueOf turns null into "null", so MD5(null) hashes those four letters
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending. Each byte becomes
                // two hex digits, e.g. byte -1 gives "ff", for 32 characters in total.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // 设备标识：ANDROID_ID，取不到时用保存在配置中的随机UUID
    public static String getUDID() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is empty, a 32-hex-character random id is created once and saved under
        // "udid", so later calls return the same value.
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.getString("udid");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.putString("udid", id);
            }
        }
        return id;
    }

    /**
     * Any lookup failure gives null. The two version helpers then return "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int currentVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 保存一条通知中心消息并通知列表刷新。extra 为附加信息（不入库）；date 不是
     * "yyyy-MM-dd HH:mm:ss" 格式时（如"刚刚"）使用当前时间，以便按时间排序。
     */
    public static void saveNotify(String title, String content, String extra, String date, String type) {
        Notify notify = new Notify();
        notify.setTitle(title);
        notify.setContent(content);
        notify.setType(type);
        // The check is only on the pattern's shape. Any non-null date with digits in that layout
        // is kept as given.
        notify.setDate(date != null && date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? date : getReceiveDateTime());
        try {
            // A failed save is only logged. NotifyEvent is still posted, so the list refreshes
            // either way.
            DbUtils.getDbManager().save(notify);
        } catch (Exception e) {
            LogUtils.e("保存通知失败：" + e.getMessage());
        }
        EventBus.getDefault().post(new NotifyEvent());
    }

    // 状态栏通知，点击打开activity
    public static void showNotification(String title, String content, Class<?> activity) {
        Context context = app();
        // Notification channels exist from Android 8. Creating the same id again keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, activity);
        // NEW_TASK is needed because the Intent is started from the Application context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
        // PendingIntent, whose Intent is replaced by the latest. FLAG_IMMUTABLE is required for
        // PendingIntents from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        try {
            // Without the notification permission (Android 13 and later) notify can throw
            // SecurityException. Only a warning is logged.
            NotificationManagerCompat.from(context).notify(notificationId++, builder.build());
        } catch (SecurityException e) {
            LogUtils.w("没有通知权限");
        }
    }

    public static String getReceiveDateTime() {
        // Uses the device's default time zone and locale, and creates a new formatter per call
        // because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getTimestamp() {
        return getReceiveDateTime();
    }

    /**
     * 解析服务器的ISO-8601时间（如 2024-01-02T03:04:05.678Z），也接受毫秒数；无法解析时返回当前时间。
     */
    public static Date iso2Date(String iso) {
        if (iso == null || iso.trim().isEmpty()) {
            return new Date();
        }
        String text = iso.trim();
        // An all-digit string is taken as epoch milliseconds.
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text));
        }
        // SimpleDateFormat's Z accepts "+0000" but not "Z" or "+08:00". A trailing Z becomes
        // +0000, and "+08:00" becomes "+0800".
        text = text.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The patterns are tried in order and the first that parses wins. Text without
        // milliseconds fails the first pattern and matches the second. The third pattern has no
        // zone, so it uses the device zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (Exception ignored) {
            }
        }
        // Unparsable text gives the current time rather than null, so callers always get a Date.
        return new Date();
    }

    public static void openWebUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A URL that no app can open lands in the catch and shows a toast instead of crashing.
            app().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("无法打开链接");
        }
    }

    public static void openAppSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 联系我们：打开后端的联系页面（加群方式）
    public static void joinQQGroup(Context context) {
        // The Context argument is not used here; openWebUrl starts the page from the Application
        // context.
        openWebUrl(Constant.API + "/page/contact");
    }

    public static void copyClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String systemInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "，Android " + Build.VERSION.RELEASE
                + "（API " + Build.VERSION.SDK_INT + "）";
    }

    // 本应用的无障碍服务是否已开启
    public static boolean hasAccessibilityPermission(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting lists "package/class" entries separated by ':'. Matching "package/" finds
        // any accessibility service of this app.
        return services != null && services.contains(context.getPackageName() + "/");
    }

    public static boolean notificationListenerEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void hideInRecent(boolean hide) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks returns only this app's tasks, so only this app is hidden from or shown in
        // recents.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.setExcludeFromRecents(hide);
        }
    }

    /**
     * 设置了应用锁（pattern_password）时，弹出不可取消的手势验证框。与手势设置页面一致：
     * 3次错误后再错即锁定到当天结束（data记为日期标记），验证通过清除锁定标记；
     * 错误次数存于pattern_wrong_count，重新打开不会重置。
     */
    public static void showPasswordViewIfNeed(final Activity activity) {
        final String password = PreferenceUtils.getString("pattern_password");
        // An empty stored pattern means the lock is off, and nothing is shown.
        if (password.isEmpty()) {
            return;
        }
        final int todayResult = todayMarker();
        // A stored marker equal to today's means the user was locked out today. The next day the
        // marker differs, so the dialog returns.
        if (PreferenceUtils.getInt("data") == todayResult) {
            showLockedAlert(activity);
            return;
        }
        final TextView tvTip = new TextView(activity);
        tvTip.setText("请绘制手势密码");
        tvTip.setGravity(Gravity.CENTER);
        final PatternLockView lockView = new PatternLockView(activity);
        // 280 dp converted to pixels, e.g. density 3.0 gives an 840-pixel square.
        int size = (int) (280 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, 30, 0, 30);
        layout.addView(tvTip);
        layout.addView(lockView, new LinearLayout.LayoutParams(size, size));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("应用锁")
                .setView(layout)
                .setCancelable(false)
                .create();
        lockView.addPatternLockListener(new PatternLockViewListener() {
            // Chances left, from the saved wrong count. From 0 wrong it is 3, and wrong tries show
            // 3, 2 and 1 left. The fourth wrong try locks. Reopening after three wrong tries
            // starts at 0, so the next wrong try locks at once.
            private int count = 3 - PreferenceUtils.getInt("pattern_wrong_count"); // 剩余次数

            public void onStarted() {
            }

            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Compares the drawn pattern's string form with the stored one. A match clears
                // both the lock marker and the wrong count.
                if (password.equals(PatternLockUtils.patternToString(lockView, pattern))) {
                    PreferenceUtils.putInt("data", 0);
                    PreferenceUtils.putInt("pattern_wrong_count", 0);
                    dialog.dismiss();
                } else if (count > 0) {
                    tvTip.setText("手势密码不正确\n还有" + count + "次机会");
                    lockView.clearPattern();
                    count--;
                    // The wrong count is saved on every miss, so closing and reopening the dialog
                    // does not restore chances.
                    PreferenceUtils.putInt("pattern_wrong_count", 3 - count);
                } else {
                    // Locking stores today's marker and resets the wrong count, so the first
                    // unlock on a later day starts with full chances.
                    PreferenceUtils.putInt("data", todayResult);
                    PreferenceUtils.putInt("pattern_wrong_count", 0);
                    dialog.dismiss();
                    showLockedAlert(activity);
                }
            }

            public void onCleared() {
            }
        });
        dialog.show();
    }

    /** 应用锁的锁定标记：当天日期 yyyyMMdd，只在锁定当天匹配 */
    public static int todayMarker() {
        // The first ten characters ("yyyy-MM-dd") with the dashes removed give an eight-digit
        // yyyyMMdd number. The marker changes at local midnight.
        return Integer.parseInt(getReceiveDateTime().substring(0, 10).replace("-", ""));
    }

    private static void showLockedAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("安全提示")
                .setMessage("错误次数已达到上限，请明天再试")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(startMain);
                        // The process exits after the home screen is launched, so the locked app
                        // cannot be used again until it restarts.
                        System.exit(0);
                    }
                }).create().show();
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void openAppStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("未找到应用市场");
        }
    }

    // 11位、以1开头的手机号
    public static boolean isMobilephone(String number) {
        // Exactly 11 digits starting with 1. Spaces, dashes or a country-code prefix make the
        // check fail.
        return number != null && number.matches("1\\d{10}");
    }

    // 应用是否已安装
    public static boolean checkPackage(String packageName) {
        try {
            app().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 密码至少6位，不能是纯数字
    public static boolean isPasswordValid(String password) {
        // "123456" is rejected (digits only), "12345" is rejected (too short), and "abc123" is
        // accepted.
        return password != null && password.length() >= 6 && !password.matches("\\d+");
    }

    // 通讯录中号码对应的联系人名称，没有找到或没有权限时返回 ""
    public static String contactNameByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // The number is URI-encoded so characters such as '+' or '#' stay part of the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // try-with-resources closes the cursor on every path. Only the first match's name is
        // returned.
        try (Cursor cursor = app().getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            // 没有读取联系人权限
        }
        return "";
    }
}
