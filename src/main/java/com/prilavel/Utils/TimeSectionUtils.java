/*
 * Decides from the stored send_time_section preference whether the current local time falls in any
 * allowed window. The preference lists windows separated by an ASCII or full-width bar. Each
 * window is written as H:M-H:M, with ASCII or full-width colons and either "-" or "——" between its
 * ends. checkIfShouldSend splits the list and returns true if isValidTimeSection accepts any
 * entry.
 */
package com.prilavel.Utils;

import java.util.Calendar;
import java.util.Date;

public class TimeSectionUtils {
    public static boolean checkIfShouldSend() {
        String tmpSection = PreferenceUtils.getString("send_time_section").trim();

        String[] tmpSectionArray = tmpSection.split("\\|");
        if (tmpSectionArray.length <= 1) {
            // The full-width bar is tried only when the ASCII bar produced at most one piece.
            tmpSectionArray = tmpSection.split("｜");
        }
        Boolean shouldSend = false;
        for (int i = 0; i < tmpSectionArray.length; i++) {// 任一时间段有效即可发送
            shouldSend = shouldSend || isValidTimeSection(tmpSectionArray[i]);
        }
        return shouldSend;
    }

    public static boolean isValidTimeSection(String send_time_section) {
        boolean ret = true;
        // An empty entry fails at tmpStrings[1], and the catch leaves ret true, so an empty
        // preference allows sending.
        try {
            String[] tmpStrings = send_time_section.split("-");

            if (tmpStrings.length != 2) {
                tmpStrings = send_time_section.split("——");
            }

            String startStr = tmpStrings[0];
            String endStr = tmpStrings[1];

            String[] startStrToList = startStr.split(":");
            if (startStrToList.length != 2) {
                startStrToList = startStr.split("：");
            }

            String[] endStrToList = endStr.split(":");
            if (endStrToList.length != 2) {
                endStrToList = endStr.split("：");
            }

            int start_h = Integer.parseInt(startStrToList[0].trim());
            int start_m = Integer.parseInt(startStrToList[1].trim());

            int end_h = Integer.parseInt(endStrToList[0].trim());
            int end_m = Integer.parseInt(endStrToList[1].trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int current_h = calendar.get(Calendar.HOUR_OF_DAY);
            int current_m = calendar.get(Calendar.MINUTE);

            // Both ends are inclusive. For window 08:30-22:15, 08:20 gives false (start hour,
            // minute below 30) and 22:15 gives true. A window whose end hour is before its start
            // hour, such as 22:00-06:00, never matches.
            if (current_h >= start_h && current_h <= end_h) {
                if (current_h == start_h && current_m < start_m) {
                    ret = false;
                }
                if (current_h == end_h && current_m > end_m) {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            // 无法解析的时间段不限制发送
        }
        return ret;
    }
}
