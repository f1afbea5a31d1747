/*
 * Forwards messages and provides the login dialog and template filling. sendMessage takes a
 * fastjson message from sources such as the battery receiver and checks the global switch and time
 * window. It then builds the title and content, saves one Send record and fans out over a
 * ten-position channel list. Each channel reports through mark into the same Send. commit writes
 * the record and posts SendEvent, once at the end of sendMessage and again as each asynchronous
 * result arrives. fill replaces {{name}} placeholders using the common device and user variables
 * from withCommonVars.
 */
package com.prilavel.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavel.MyApp;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.NetWork.HttpUtilsNormal;
import com.prilavel.R;
import com.prilavel.common.EmailSendItem;
import com.prilavel.common.SMSSendItem;
import com.prilavel.common.Send;
import com.prilavel.common.UrlItem;
import com.prilavel.event.SendEvent;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MyUtils {

    /**
     * Used to apply mail results on the main thread after sending on a worker thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 邮箱类型对应的SMTP服务器和端口（"其他邮箱"使用 email_host / email_port）
    private static final String[][] SMTP_SERVERS = {
            {"QQ邮箱", "smtp.qq.com", "465"},
            {"163邮箱", "smtp.163.com", "465"},
            {"126邮箱", "smtp.126.com", "465"},
            {"新浪邮箱", "smtp.sina.com", "465"},
            {"OutLook", "smtp.office365.com", "587"},
            {"Gmail", "smtp.gmail.com", "465"},
            {"139邮箱", "smtp.139.com", "465"}
    };

    /**
     * 当前用户是否已捐赠（VIP）
     */
    public static boolean isDonate() {
        HLUser user = HLUser.getCurrentUser();
        // Boolean.TRUE.equals treats a null vip value as not donated.
        return user != null && Boolean.TRUE.equals(user.getVip());
    }

    /**
     * 登录/注册对话框
     */
    public static void showLogin(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null, false);
        final EditText et_username = view.findViewById(R.id.et_username);
        final EditText et_password = view.findViewById(R.id.et_password);
        final EditText et_invite = view.findViewById(R.id.et_invite);
        new AlertDialog.Builder(activity)
                .setTitle("登录/注册")
                .setView(view)
                .setPositiveButton("登录", (dialog, which) -> {
                    String username = et_username.getText().toString().trim();
                    String password = et_password.getText().toString();
                    // Login checks only that both fields are filled. The password rules apply only
                    // to registration.
                    if (username.isEmpty() || password.isEmpty()) {
                        ToastUtils.show("请输入用户名和密码");
                        return;
                    }
                    // 服务器保存的是密码的MD5（与重置密码一致）
                    HLUser.login(username, CommonUtils.MD5(password), (success, result) -> {
                        if (success) {
                            ToastUtils.show("登录成功");
                        }
                    });
                })
                .setNeutralButton("注册", (dialog, which) -> {
                    String username = et_username.getText().toString().trim();
                    String password = et_password.getText().toString();
                    String invite = et_invite.getText().toString().trim();
                    if (username.isEmpty() || password.isEmpty()) {
                        ToastUtils.show("请输入用户名和密码");
                        return;
                    }
                    if (!CommonUtils.isPasswordValid(password)) {
                        ToastUtils.show("密码至少6位，不能是纯数字");
                        return;
                    }
                    // An empty invite code sends 0. A non-numeric code stops with a toast and does
                    // not register.
                    int inviteId = 0;
                    if (!invite.isEmpty()) {
                        try {
                            inviteId = Integer.parseInt(invite);
                        } catch (NumberFormatException e) {
                            ToastUtils.show("邀请码格式不正确");
                            return;
                        }
                    }
                    // The password is sent as its MD5 hex, the same form used by login.
                    HLUser.register(username, CommonUtils.MD5(password), inviteId, (success, result) -> {
                        if (success) {
                            ToastUtils.show("注册成功");
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 转发一条消息：保存转发记录，发往各渠道已启用且通过过滤规则的目标，记录各渠道状态。
     * 带 *_send_methods 的消息只使用其中勾选的渠道（顺序：短信,邮箱,云端,网络,广播,推送,WXPusher,企业微信,公众号,脚本）。
     */
    public static void sendMessage(JSONObject msg) {
        // When forwarding is off or outside the time window, nothing is saved and no event is
        // posted.
        if (PreferenceUtils.getBoolean("stop_send") || !TimeSectionUtils.checkIfShouldSend()) {
            LogUtils.i("转发已关闭或不在转发时间段内，不转发");
            return;
        }
        // getString returns null for a missing key, so msg_type becomes "".
        String msgType = TextUtils.isEmpty(msg.getString("msg_type")) ? "" : msg.getString("msg_type");
        String title;
        String content;
        // IP messages ignore any title or content fields and build both from ip_type and ip. Any
        // ip_type other than "ipv6" is labelled IPv4.
        if ("ip".equals(msgType)) {
            title = "IP变动提醒";
            content = ("ipv6".equals(msg.getString("ip_type")) ? "IPv6" : "IPv4") + "地址已变更为：" + msg.getString("ip");
        } else {
            title = TextUtils.isEmpty(msg.getString("title")) ? "新消息提醒" : msg.getString("title");
            content = TextUtils.isEmpty(msg.getString("content")) ? "" : msg.getString("content");
        }

        String methods = "";
        boolean hasMethods = false;
        // Any key ending in "_send_methods" counts. If several exist, the one seen last in
        // iteration wins. hasMethods also turns off QQ below.
        for (String key : msg.keySet()) {
            if (key.endsWith("_send_methods")) {
                hasMethods = true;
                methods = msg.getString(key);
            }
        }
        // A missing or empty list means all ten channels are on.
        if (TextUtils.isEmpty(methods)) {
            methods = "1,1,1,1,1,1,1,1,1,1";
        }
        String[] flags = methods.split(",");
        boolean[] on = new boolean[10];
        for (int i = 0; i < on.length; i++) {
            // Position i follows the channel order in the method comment, and missing positions
            // are off. "1,0,1" turns on SMS and cloud and turns off everything else.
            on[i] = i < flags.length && "1".equals(flags[i].trim());
        }

        Send send = new Send();
        send.setType(msgType);
        send.setMsgType(msgType);
        send.setDate(CommonUtils.getReceiveDateTime());
        send.setTitle(title);
        send.setContent(content);
        try {
            // The record is saved first so that it has an id. If saving fails, the id stays 0,
            // commit skips updates, and the events are still posted.
            DbUtils.getDbManager().save(send);
            send.setIndex(send.getId());
        } catch (Exception e) {
            LogUtils.w("保存转发记录失败：" + e.getMessage());
        }

        Map<String, String> vars = new HashMap<>();
        vars.put("title", title);
        vars.put("content", content);
        vars.put("msg_type", msgType);
        // The message's own title, content and msg_type override common variables of the same
        // name.
        vars = withCommonVars(vars);
        HLUser user = HLUser.getCurrentUser();

        // 短信：经 sms_send_slot 的卡发送，遵守每日/每月最多条数
        if (on[0]) {
            // sent records whether any target passed its filters. ok turns false if any target hit
            // the quota or failed to send, and a single status is marked for all targets.
            boolean sent = false;
            boolean ok = true;
            for (SMSSendItem item : enabledItems(SMSSendItem.class)) {
                if (accept(item.getTitleFilterMode(), item.getTitleReg(), item.getContentFilterMode(), item.getContentReg(), title, content)) {
                    sent = true;
                    // The quota is checked per recipient, so one message to three numbers uses
                    // three of the daily and monthly count.
                    if (!countSms()) {
                        ok = false;
                        continue;
                    }
                    try {
                        // Title and content go as one text joined by a newline.
                        smsManager().sendTextMessage(item.getPhone(), null, title + "\n" + content, null, null);
                    } catch (Exception e) {
                        ok = false;
                        LogUtils.w("短信转发失败：" + e.getMessage());
                    }
                }
            }
            if (sent) {
                mark(send, "sms", ok);
            }
        }

        // 邮箱
        if (on[1]) {
            List<String> to = new ArrayList<>();
            for (EmailSendItem item : enabledItems(EmailSendItem.class)) {
                if (accept(item.getTitleFilterMode(), item.getTitleReg(), item.getContentFilterMode(), item.getContentReg(), title, content)) {
                    to.add(item.getEmail());
                }
            }
            if (!to.isEmpty()) {
                // With the default email service, mail goes through the server API only when
                // logged in. When not logged in, nothing is sent and no email status is marked.
                if (PreferenceUtils.getBoolean("user_default_email")) {
                    if (user != null) {
                        JSONObject param = relayParam(title, content, msgType);
                        param.put("email", TextUtils.join(",", to));
                        Api.sendEmail(param, apiCallback(send, "email"));
                    }
                } else {
                    sendMail(send, to, title, content);
                }
            }
        }

        // 云端
        if (on[2] && user != null) {
            // Cloud storage needs a logged-in user. With a secure_key set, the content is
            // DES-encrypted with it and is_encode = 1 marks it as encrypted. The title is sent as
            // "from" in plain text.
            JSONObject param = new JSONObject();
            param.put("from", title);
            String key = PreferenceUtils.getString("secure_key");
            param.put("content", key.isEmpty() ? content : DesUtils.encode(key, content));
            param.put("is_encode", key.isEmpty() ? 0 : 1);
            Api.createSMS(param, apiCallback(send, "server"));
        }

        // 网络
        if (on[3]) {
            // Each matching URL is a separate request. Their results are combined into the one
            // websend status.
            for (UrlItem item : enabledItems(UrlItem.class)) {
                if (accept(item.getTitleFilterMode(), item.getTitleReg(), item.getContentFilterMode(), item.getContentReg(), title, content)) {
                    sendWeb(send, item, vars);
                }
            }
        }

        // 后台转发（需登录）；企业微信由网络转发的群机器人完成
        if (user != null) {
            // Broadcast and mipush share one request, so both statuses get the same result.
            if (on[4] || on[5]) {
                List<String> channels = new ArrayList<>();
                if (on[4]) channels.add("broadcast");
                if (on[5]) channels.add("mipush");
                Api.mipushBroadcast(relayParam(title, content, msgType), apiCallback(send, channels.toArray(new String[0])));
            }
            if (on[6]) {
                Api.sendWXPusherMsg(relayParam(title, content, msgType), apiCallback(send, "wxpusher"));
            }
            if (on[8]) {
                Api.sendMPMsg(relayParam(title, content, msgType), apiCallback(send, "mp"));
            }
            if (on[9]) {
                Api.webJS(relayParam(title, content, msgType), apiCallback(send, "script"));
            }
            // QQ relay runs only for messages without a channel list, and only when a QQ id is
            // set.
            String qq = PreferenceUtils.getString("qq_id");
            if (!hasMethods && !qq.isEmpty()) {
                JSONObject param = relayParam(title, content, msgType);
                param.put("qq_id", qq);
                Api.sendQQMsg(param, apiCallback(send, "qq"));
            }
        }
        // Saves the statuses known now (SMS and immediate failures). The asynchronous channels
        // commit again when they finish.
        commit(send);
    }

    /**
     * 发送卡（sms_send_slot）的SmsManager；该卡槽没有SIM卡时用默认的
     */
    private static SmsManager smsManager() {
        try {
            SubscriptionManager manager = (SubscriptionManager) MyApp.getInstance().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Before API 22 there is no per-slot lookup, so the default SmsManager is used. An
            // empty slot also falls back to the default.
            SubscriptionInfo info = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? null
                    : manager.getActiveSubscriptionInfoForSimSlotIndex(PreferenceUtils.getInt("sms_send_slot"));
            if (info != null) {
                return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
            }
        } catch (SecurityException e) {
            LogUtils.w("无法读取SIM卡信息，使用默认卡发送：" + e.getMessage());
        }
        return SmsManager.getDefault();
    }

    /**
     * 计入一条短信；今日或本月已达最多条数（0 不限）时不计入并返回false
     */
    private static boolean countSms() {
        // day is "yyyy-MM-dd" and month is "yyyy-MM", taken from fixed positions in the timestamp.
        String day = CommonUtils.getReceiveDateTime().substring(0, 10);
        String month = day.substring(0, 7);
        int dayCount = smsCount("sms_day_count", day);
        int monthCount = smsCount("sms_month_count", month);
        int dayMax = PreferenceUtils.getInt("day_max_sms_count");
        int monthMax = PreferenceUtils.getInt("month_max_sms_count");
        // With dayMax 10 and 10 already sent today, the message is refused. A limit of 0 never
        // blocks.
        if ((dayMax > 0 && dayCount >= dayMax) || (monthMax > 0 && monthCount >= monthMax)) {
            LogUtils.w("已达每日或每月最多短信条数，不转发短信");
            return false;
        }
        // Both counters are increased only when the message is allowed.
        PreferenceUtils.putString("sms_day_count", day + "," + (dayCount + 1));
        PreferenceUtils.putString("sms_month_count", month + "," + (monthCount + 1));
        return true;
    }

    /**
     * 计数保存为 "日期,条数"；新的一天/月从0开始
     */
    private static int smsCount(String key, String period) {
        String[] saved = PreferenceUtils.getString(key).split(",");
        // For today, "yyyy-MM-dd,7" gives 7. A stored date from an earlier period gives 0, so
        // counting restarts without a reset job.
        return saved.length == 2 && saved[0].equals(period) ? Integer.parseInt(saved[1]) : 0;
    }

    /**
     * 替换模板变量 {{name}}：vars 中的值，以及设备、应用等公共变量；未知变量替换为空
     */
    public static String fillTemplate(String template, Map<String, String> vars) {
        // Mode 0 inserts values unchanged.
        return fill(template, withCommonVars(vars), 0);
    }

    /**
     * 同 fillTemplate，变量值经URL编码（网址）
     */
    public static String fillUrl(String template, Map<String, String> vars) {
        return fill(template, withCommonVars(vars), 1);
    }

    private static Map<String, String> withCommonVars(Map<String, String> vars) {
        Context context = MyApp.getInstance();
        HLUser user = HLUser.getCurrentUser();
        Map<String, String> all = new HashMap<>();
        all.put("timestamp", CommonUtils.getReceiveDateTime());
        all.put("cid", WebSockerUtils.getClientId());
        all.put("udid", CommonUtils.getUDID());
        all.put("model", CommonUtils.getSystemModel());
        all.put("custom_model", BizUtils.getDeviceIdentifier());
        all.put("app_name", CommonUtils.appName(context));
        all.put("app_version", CommonUtils.versionName(context));
        all.put("username", user == null ? "" : user.getUsername());
        all.put("ipv4", PreferenceUtils.getString("current_ipv4"));
        all.put("ipv6", PreferenceUtils.getString("current_ipv6"));
        // putAll runs last, so the caller's values override common ones, e.g. the message's own
        // title.
        all.putAll(vars);
        return all;
    }

    /**
     * mode 0 原样，1 URL编码（网址），2 JSON转义（POST参数）
     */
    private static String fill(String template, Map<String, String> vars, int mode) {
        if (template == null) {
            return "";
        }
        // Names must be word characters with no spaces inside the braces. "{{ title }}" is not
        // matched and stays as written.
        Matcher matcher = Pattern.compile("\\{\\{(\\w+)\\}\\}").matcher(template);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = vars.get(matcher.group(1));
            // Unknown names become "" rather than staying as placeholders.
            value = value == null ? "" : value;
            if (mode == 1) {
                try {
                    // URLEncoder uses form encoding, so a space becomes '+' and '&' becomes %26.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    LogUtils.w(e.getMessage());
                }
            } else if (mode == 2) {
                // The value is quoted as JSON and the outer quotes are stripped, so it fits inside
                // a string in the POST template. For example, a"b becomes a\"b.
                String json = JSON.toJSONString(value);
                value = json.substring(1, json.length() - 1);
            }
            // quoteReplacement stops '$' and '\' in values from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 过滤规则（同过滤规则页的测试）：0 全部转发，1 匹配到不转发，2 匹配到才转发；正则有误时不过滤
     */
    private static boolean accept(int titleMode, String titleReg, int contentMode, String contentReg, String title, String content) {
        // Both title and content must pass their own rules.
        return pass(titleMode, titleReg, title) && pass(contentMode, contentReg, content);
    }

    private static boolean pass(int mode, String reg, String text) {
        // Mode 0, or any other value, always passes.
        if (mode != 1 && mode != 2) {
            return true;
        }
        boolean match;
        try {
            // find matches anywhere in the text. A null pattern becomes "", which matches
            // everything, so mode 1 blocks all and mode 2 passes all.
            match = Pattern.compile(reg == null ? "" : reg).matcher(text).find();
        } catch (Exception e) {
            // An invalid pattern does not filter.
            return true;
        }
        return mode == 1 ? !match : match;
    }

    private static <T> List<T> enabledItems(Class<T> cls) {
        try {
            // Only rows with enable = true. A database error or a null result gives an empty list,
            // so that channel sends nothing.
            List<T> list = DbUtils.getDbManager().selector(cls).where("enable", "=", true).findAll();
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            LogUtils.w("读取转发配置失败：" + e.getMessage());
        }
        return new ArrayList<>();
    }

    private static JSONObject relayParam(String title, String content, String msgType) {
        JSONObject param = new JSONObject();
        param.put("title", title);
        param.put("content", content);
        param.put("msg_type", msgType);
        return param;
    }

    private static void sendMail(Send send, List<String> to, String title, String content) {
        String type = PreferenceUtils.getString("email_service_type");
        String host = PreferenceUtils.getString("email_host");
        String port = PreferenceUtils.getString("email_port");
        // A known type overrides email_host and email_port. Any other type keeps the custom
        // values.
        for (String[] server : SMTP_SERVERS) {
            if (server[0].equals(type)) {
                host = server[1];
                port = server[2];
            }
        }
        String account = PreferenceUtils.getString("email_account");
        // The failure is marked here. It is saved by the commit at the end of sendMessage.
        if (account.isEmpty() || host.isEmpty()) {
            LogUtils.w("邮箱转发失败：未设置发信邮箱");
            mark(send, "email", false);
            return;
        }
        String subject = PreferenceUtils.getString("email_subject");
        String sender = PreferenceUtils.getString("email_sender");
        SendMailBySSL mail = new SendMailBySSL(host, port, PreferenceUtils.getBoolean("email_ssl_on"), account,
                PreferenceUtils.getString("email_password"), to, subject.isEmpty() ? "新消息提醒" : subject,
                title + "\n" + content, null, sender.isEmpty() ? CommonUtils.appName(MyApp.getInstance()) : sender);
        final String finalHost = host;
        // SMTP runs on a new thread because Android forbids network access on the main thread. The
        // result is posted back to the main looper.
        new Thread(() -> {
            boolean ok = mail.sendMail();
            if (!ok) {
                LogUtils.w("邮箱转发失败：" + finalHost);
            }
            mainHandler.post(() -> {
                mark(send, "email", ok);
                commit(send);
            });
        }).start();
    }

    private static void sendWeb(Send send, UrlItem item, Map<String, String> vars) {
        String extra = item.getExtra();
        String url = item.getUrl() == null ? "" : item.getUrl();
        // For DingTalk robot URLs, extra is either a signing secret starting with "SEC" or a
        // keyword.
        if (url.contains("oapi.dingtalk.com") && !TextUtils.isEmpty(extra)) {
            if (extra.startsWith("SEC")) {
                // 钉钉加签
                try {
                    long ts = System.currentTimeMillis();
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(extra.getBytes("UTF-8"), "HmacSHA256"));
                    // sign is Base64(HmacSHA256 keyed with the secret over timestamp + "\n" +
                    // secret). It is URL-encoded and joined with '&' after the query already in
                    // the URL.
                    String sign = Base64.encodeToString(mac.doFinal((ts + "\n" + extra).getBytes("UTF-8")), Base64.NO_WRAP);
                    url += "&timestamp=" + ts + "&sign=" + URLEncoder.encode(sign, "UTF-8");
                } catch (Exception e) {
                    LogUtils.w(e.getMessage());
                }
            } else {
                // 钉钉关键字需出现在消息中
                vars = new HashMap<>(vars);
                // The keyword goes in front of the title. Only templates that include {{title}}
                // carry it.
                vars.put("title", extra + vars.get("title"));
            }
        }
        boolean usePost = Boolean.TRUE.equals(item.getUsePost());
        JSONObject param = null;
        try {
            // Variables are URL-encoded. The appended signature has no placeholders, so filling
            // leaves it unchanged.
            url = fill(url, vars, 1);
            if (usePost) {
                // An empty param template sends title, content and msg_type as JSON. Otherwise the
                // template is filled with JSON-escaped values and parsed, and a parse error goes
                // to the catch below.
                param = TextUtils.isEmpty(item.getParam()) ? relayParam(vars.get("title"), vars.get("content"), vars.get("msg_type"))
                        : JSON.parseObject(fill(item.getParam(), vars, 2));
            }
            HttpUtilsNormal.request(usePost ? "POST" : "GET", url, null, param, (success, result) -> {
                if (!success) {
                    LogUtils.w("网络转发失败：" + item.getUrl());
                }
                mark(send, "websend", success);
                commit(send);
            });
        } catch (Exception e) {
            LogUtils.w("网络转发失败：" + e.getMessage());
            // No commit here. The commit at the end of sendMessage saves this failure.
            mark(send, "websend", false);
        }
    }

    private static HttpUtils.Callback apiCallback(Send send, String... channels) {
        return (success, result) -> {
            // Success needs both a completed request and "status": true in the response body.
            boolean ok = success && result != null && result.optBoolean("status", false);
            for (String channel : channels) {
                mark(send, channel, ok);
            }
            commit(send);
        };
    }

    /**
     * 记录渠道状态：1 成功，2 失败；同一渠道有一个目标失败即为失败
     */
    private static void mark(Send send, String channel, boolean ok) {
        switch (channel) {
            case "sms":
                send.setSMSStatus(next(send.getSMSStatus(), ok));
                break;
            case "email":
                send.setEmailStatus(next(send.getEmailStatus(), ok));
                break;
            case "server":
                send.setSaveServerStatus(next(send.getSaveServeStatus(), ok));
                break;
            case "websend":
                send.setWebSendStatus(next(send.getWebSendStatus(), ok));
                break;
            case "broadcast":
                send.setBroadcastStatus(next(send.getBroadcastStatus(), ok));
                break;
            case "mipush":
                send.setMipushStatus(next(send.getMipushStatus(), ok));
                break;
            case "wxpusher":
                send.setWXPusherStatus(next(send.getWXPusherStatus(), ok));
                break;
            case "mp":
                send.setMPStatus(next(send.getMPStatus(), ok));
                break;
            case "script":
                send.setJsStatus(next(send.getJsStatus(), ok));
                break;
            case "qq":
                send.setQQStatus(next(send.getQQStatus(), ok));
                break;
            default:
                break;
        }
    }

    private static int next(int current, boolean ok) {
        // Once failed, a channel stays failed: 0 with ok gives 1, 1 with a failure gives 2, and 2
        // with ok stays 2.
        return ok && current != 2 ? 1 : 2;
    }

    /**
     * 保存转发记录的状态并通知转发记录页
     */
    private static void commit(Send send) {
        // Only saved records (non-zero id) are updated. SendEvent is posted either way.
        if (send.getId() != 0) {
            try {
                DbUtils.getDbManager().update(send);
            } catch (Exception e) {
                LogUtils.w("更新转发记录失败：" + e.getMessage());
            }
        }
        EventBus.getDefault().post(new SendEvent());
    }
}
