/*
 * Persists one text-replacement rule in the ReplaceItem table, with only name defaulting to "",
 * and enable false on a new instance. Nothing here checks that type is one of the two values in
 * the field comment, or that from is non-empty.
 */
package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A text-replacement rule for SMS (type "sms") or notifications (type "notify").
 */
@Table(name = "ReplaceItem")
public class ReplaceItem {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //备注名称
    @Column(name = "name")
    private String name = "";

    //匹配内容
    @Column(name = "from")
    private String from;

    //替换内容
    @Column(name = "to")
    private String to;

    //规则类型：sms短信，notify通知
    @Column(name = "type")
    private String type;

    //是否启用
    @Column(name = "enable")
    private boolean enable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as stored; whether it is matched literally or as a pattern is not decided
     * in this class.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A primitive boolean, so a rule read back without this column set counts as disabled, not
     * null.
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
