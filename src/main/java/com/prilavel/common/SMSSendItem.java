/*
 * Describes one SMS forwarding target, stored in the SMSSendItem table, with fields mapped
 * one-to-one to columns and id as the key. It has the same filter fields as the e-mail and URL
 * targets: for each of title and content, an int mode paired with a regex string. The class itself
 * never reads the mode or uses the regex. A new instance has name "", phone and both regexes null,
 * both modes 0 and enable false.
 */
package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A phone number that messages are forwarded to by SMS, with its own title and content filters.
 */
@Table(name = "SMSSendItem")
public class SMSSendItem {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //名称
    @Column(name = "name")
    private String name = "";

    //转发到的号码
    @Column(name = "phone")
    private String phone;

    //是否启用
    @Column(name = "enable")
    private boolean enable;

    //标题过滤模式：0不过滤，1匹配时不转发，2仅匹配时转发
    @Column(name = "titleFilterMode")
    private int titleFilterMode;

    //标题过滤正则
    @Column(name = "titleReg")
    private String titleReg;

    //内容过滤模式：0不过滤，1匹配时不转发，2仅匹配时转发
    @Column(name = "contentFilterMode")
    private int contentFilterMode;

    //内容过滤正则
    @Column(name = "contentReg")
    private String contentReg;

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
     * Stored as given, so any formatting or validation of the number is up to the caller.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * An int with no range check, so a value outside 0 to 2 is stored unchanged.
     */
    public int getTitleFilterMode() {
        return titleFilterMode;
    }

    public void setTitleFilterMode(int titleFilterMode) {
        this.titleFilterMode = titleFilterMode;
    }

    /**
     * Can be null even when the mode is non-zero, because the two fields are set independently.
     */
    public String getTitleReg() {
        return titleReg;
    }

    public void setTitleReg(String titleReg) {
        this.titleReg = titleReg;
    }

    public int getContentFilterMode() {
        return contentFilterMode;
    }

    public void setContentFilterMode(int contentFilterMode) {
        this.contentFilterMode = contentFilterMode;
    }

    public String getContentReg() {
        return contentReg;
    }

    public void setContentReg(String contentReg) {
        this.contentReg = contentReg;
    }
}
