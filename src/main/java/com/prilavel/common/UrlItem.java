/*
 * Represents one HTTP forwarding target in the UrlItem table: an address, a method choice, request
 * templates and an optional extra value, plus the same title and content filter pairs as the other
 * targets. All fields are stored through the xUtils column mapping and reached only through plain
 * accessors, with no checks or conversion. The method flag is a boxed Boolean, so it has a third,
 * null state, while enable is a primitive and defaults to false. param, body and extra are
 * independent strings, and nothing here decides which of them a request uses.
 */
package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A web address that messages are forwarded to (GET or POST). The getters name the JSON keys that
 * BackupUtils backs up and restores.
 */
@Table(name = "UrlItem")
public class UrlItem {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //名称
    @Column(name = "name")
    private String name = "";

    //请求地址
    @Column(name = "url")
    private String url;

    //是否POST请求，null按GET处理
    @Column(name = "usePost")
    private Boolean usePost;

    //请求内容模板
    @Column(name = "param")
    private String param;

    //请求体
    @Column(name = "body")
    private String body;

    //附加参数，如钉钉机器人的认证参数
    @Column(name = "extra")
    private String extra;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the boxed value. A caller that writes if (item.getUsePost()) throws
     * NullPointerException on auto-unboxing when the field is null, so it should test
     * Boolean.TRUE.equals(...) instead.
     */
    public Boolean getUsePost() {
        return usePost;
    }

    /**
     * Accepts null, which is how the unset state described in the field comment is stored.
     */
    public void setUsePost(Boolean usePost) {
        this.usePost = usePost;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Unlike getUsePost this returns a primitive, so it never returns null.
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Any int is kept, and this class gives no meaning to the value.
     */
    public int getTitleFilterMode() {
        return titleFilterMode;
    }

    public void setTitleFilterMode(int titleFilterMode) {
        this.titleFilterMode = titleFilterMode;
    }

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
