package com.prilavel.common;

import android.text.TextUtils;

import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.DesUtils;
import com.prilavel.Utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMS {
    private String id;
    private String time;
    private String from;
    private String content;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * Stores only the formatted text, e.g. 2024/03/05 14:07:09; the Date itself is not kept.
     */
    public void setTime(Date createdAt) {
        this.time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(createdAt);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from, String name) {
        // Stores number and display name on two lines; an empty or null name falls back to a
        // contact lookup by number.
        this.from = from + "\n" + (TextUtils.isEmpty(name) ? CommonUtils.contactNameByNumber(from) : name);
    }

    public String getContent() {
        return content;
    }

    /**
     * A null flag is treated as plain text; with no stored key, encoded content is replaced by the
     * failure marker.
     */
    public void setContent(String content, Boolean isEncode) {
        if(isEncode != null && isEncode){
            String encryptKey = PreferenceUtils.getString("secure_key");
            if(!encryptKey.isEmpty()) {
                content = DesUtils.decode(encryptKey, content);
                // An empty decode result is shown as a failure, so encoded content that was itself
                // empty also shows that marker.
                if(content.isEmpty()){
                    content = "***解密失败***";
                }
            }else{
                content = "***解密失败***";
            }
        }

        this.content = content;
    }
}
