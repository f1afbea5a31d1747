/*
 * Queries the SMS inbox through the content resolver, newest first, and turns each row into a map
 * from column name to value, stopping once the requested number of messages is collected.
 */
package com.prilavel.Utils;

import android.database.Cursor;
import android.net.Uri;

import com.prilavel.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SMSUtils {

    /**
     * 收件箱中最新的count条短信，每条为全部字段的映射（字段名 -> 值）；没有权限或读取失败时返回空列表。
     */
    public static ArrayList<Map> getRecentSMS(int count) {
        ArrayList<Map> result = new ArrayList<>();
        try (Cursor cursor = MyApp.getInstance().getContentResolver().query(
                Uri.parse("content://sms/inbox"), null, null, null, "date DESC")) {
            // A count of zero or less, or a null cursor, gives an empty list.
            while (cursor != null && result.size() < count && cursor.moveToNext()) {
                Map<String, Object> item = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    int type = cursor.getType(i);
                    // Integer columns are stored as Long, blob columns are skipped, and every
                    // other type (text, float, null) goes through getString.
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        item.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (type != Cursor.FIELD_TYPE_BLOB) {
                        item.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                result.add(item);
            }
        } catch (Exception e) {
            // Any exception, such as a missing SMS permission, discards the rows already read and
            // returns an empty list.
            return new ArrayList<>();
        }
        return result;
    }
}
