/*
 * Keeps one notice as a row of the Notify table: title and content start as "", while type and
 * date stay null until set. The accessors neither check nor convert anything.
 */
package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A notice in the notification centre.
 */
@Table(name = "Notify")
public class Notify {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //标题
    @Column(name = "title")
    private String title = "";

    //内容
    @Column(name = "content")
    private String content = "";

    //类型：0账号通知（退出登录时删除），1系统通知
    @Column(name = "type")
    private String type;

    //时间，格式yyyy-MM-dd HH:mm:ss，可排序
    @Column(name = "date")
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The fixed-width, zero-padded, largest-unit-first format lets plain string comparison give
     * time order, but only if every writer uses exactly that format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
