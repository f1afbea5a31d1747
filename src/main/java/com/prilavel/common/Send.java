package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row per forwarded message; each channel keeps its own status column so channels can succeed
 * or fail independently.
 */
@Table(name = "Send")
public class Send {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //类型
    @Column(name = "type")
    private String type;

    //短信时间
    @Column(name = "date")
    private String date;

    //短信内容
    @Column(name = "content")
    private String content;

    /**
     * Stored alongside content; no value rule is set in this class.
     */
    @Column(name = "title")
    private String title;

    //消息类型
    @Column(name = "msg_type")
    private String msg_type;

    //序号，发送状态信息内展示
    @Column(name = "index")
    private int index;

    //短信转发状态0未知，1发送成功，2发送失败
    @Column(name = "sms_status")
    private int sms_status;

    //邮箱转发状态0未知，1发送成功，2发送失败
    @Column(name = "email_status")
    private int email_status;

    //云端转发状态0未知，1发送成功，2发送失败
    @Column(name = "save_server_status")
    private int save_server_status;

    //网络转发状态0未知，1发送成功，2发送失败
    @Column(name = "web_send_status")
    private int web_send_status;

    //广播转发状态0未知，1发送成功，2发送失败
    @Column(name = "broadcast_status")
    private int broadcast_status;

    //小米推送状态0未知，1发送成功，2发送失败
    @Column(name = "mipush_status")
    private int mipush_status;

    //WXPusher推送状态0未知，1发送成功，2发送失败
    @Column(name = "wxpusher_status")
    private int wxpusher_status;

    //企业微信推送状态0未知，1发送成功，2发送失败
    @Column(name = "qywx_status")
    private int qywx_status;

    //小程序推送状态0未知，1发送成功，2发送失败
    @Column(name = "miniapp_status")
    private int miniapp_status;

    //QQ推送状态0未知，1发送成功，2发送失败
    @Column(name = "qq_status")
    private int qq_status;

    //js转发状态0未知，1发送成功，2发送失败
    @Column(name = "js_status")
    private int js_status;

    //微信转发状态0未知，1发送成功，2发送失败
    @Column(name = "mp_status")
    private int mp_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgType() {
        return this.msg_type;
    }

    public void setMsgType(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The channel status getters and setters below pass the integer through unchecked; only
     * statusDesc interprets it.
     */
    public int getSMSStatus() {
        return sms_status;
    }

    public void setSMSStatus(int status) {
        this.sms_status = status;
    }

    public int getEmailStatus() {
        return email_status;
    }

    public void setEmailStatus(int status) {
        this.email_status = status;
    }

    public int getSaveServeStatus() {
        return save_server_status;
    }
    public void setSaveServerStatus(int status) {
        this.save_server_status = status;
    }

    public int getWebSendStatus() {
        return web_send_status;
    }

    public void setWebSendStatus(int status) {
        this.web_send_status = status;
    }

    public int getBroadcastStatus() {
        return broadcast_status;
    }

    public void setBroadcastStatus(int status) {
        this.broadcast_status = status;
    }

    public int getMipushStatus() {
        return this.mipush_status;
    }

    public void setMipushStatus(int status) {
        this.mipush_status = status;
    }

    public int getWXPusherStatus() {
        return this.wxpusher_status;
    }

    public void setWXPusherStatus(int status) {
        this.wxpusher_status = status;
    }

    /**
     * The enterprise WeChat status has a setter only; it is read back just through sendStatusDesc.
     */
    public void setQYWXStatus(int status) {
        this.qywx_status = status;
    }

    public int getMiniappStatus() {
        return this.miniapp_status;
    }

    public void setMiniappStatus(int status) {
        this.miniapp_status = status;
    }

    public int getQQStatus() {
        return this.qq_status;
    }

    public void setQQStatus(int status) {
        this.qq_status = status;
    }

    public int getJsStatus() {
        return js_status;
    }

    public void setJsStatus(int status) {
        this.js_status = status;
    }

    public int getMPStatus() {
        return mp_status;
    }

    public void setMPStatus(int status) {
        this.mp_status = status;
    }

    //生成各转发渠道的状态描述
    public String sendStatusDesc() {
        // Miniapp and QQ statuses are not listed, though stored. Index shows as the ID, e.g.
        // 【ID：3】短信转发：成功 followed by the other channels.
        return "【ID：" + index
                + "】短信转发：" + statusDesc(sms_status)
                + "  |  邮箱转发：" + statusDesc(email_status)
                + "  |  云端转发：" + statusDesc(save_server_status)
                + "  |  网络转发：" + statusDesc(web_send_status)
                + "  |  广播转发：" + statusDesc(broadcast_status)
                + "  |  小米推送：" + statusDesc(mipush_status)
                + "  |  WXPusher转发：" + statusDesc(wxpusher_status)
                + "  |  企业微信转发：" + statusDesc(qywx_status)
                + "  |  微信转发：" + statusDesc(mp_status)
                + "  |  脚本转发：" + statusDesc(js_status);
    }

    /**
     * Maps 0, 1 and 2 to unknown, success and failure; any other value yields an empty string,
     * leaving that label blank.
     */
    private String statusDesc(int status) {
        if (status == 0) {
            return "未知";
        } else if (status == 1) {
            return "成功";
        } else if (status == 2) {
            return "失败";
        }
        return "";
    }

}
