/*
 * Each level method writes to logcat under one tag and then calls add. add appends a timestamped
 * line to the shared bounded list and posts LogEvent, so the log page can re-read getLogs.
 */
package com.prilavel.Utils;

import android.util.Log;

import com.prilavel.event.LogEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 运行日志：写入系统日志，并在内存中保留最近500行（供运行日志页面显示），每次记录后发送LogEvent。
 */
public class LogUtils {

    private static final String TAG = "prilavel";
    private static final int MAX_LINES = 500;
    private static final LinkedList<String> lines = new LinkedList<>();

    public static void w(String msg) {
        // String.valueOf logs a null message as "null" instead of throwing.
        Log.w(TAG, String.valueOf(msg));
        add("W", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        add("I", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        add("E", msg);
    }

    /** 已记录的日志行（"时间 级别 内容"），按时间先后排列，最新的在最后 */
    public static List<String> getLogs() {
        synchronized (lines) {
            // Returns a copy made under the lock, so callers can iterate while other threads keep
            // logging.
            return new ArrayList<>(lines);
        }
    }

    private static void add(String level, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (lines) {
            lines.add(time + " " + level + " " + msg);
            // Each add grows the list by one at most, so removing one oldest line keeps it at 500.
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
        // Posted outside the lock, once per line.
        EventBus.getDefault().post(new LogEvent());
    }
}
