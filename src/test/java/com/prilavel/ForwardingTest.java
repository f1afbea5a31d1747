/*
 * Robolectric tests of MyUtils.sendMessage forwarding a message to SMS, email and web targets
 * saved through DbUtils. Each test starts a local HttpServer on a free port that appends every
 * request it gets to hits, and some also start a Wiser SMTP server. Outcomes are read from the
 * shadow SmsManager, the recorded requests and the Send rows the database keeps. In those rows, as
 * these tests use them, 1 marks a channel that succeeded, 2 one that failed and 0 one not tried.
 * setUp clears the last sent SMS and the static battery state before each test, and tearDown stops
 * both servers.
 */
package com.prilavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavel.Activity.HeartBeatActivity;
import com.prilavel.Activity.SendHistoryActivity;
import com.prilavel.Receiver.BatteryBroadcastReciver;
import com.prilavel.Utils.*;
import com.prilavel.common.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.subethamail.wiser.Wiser;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {
    private HttpServer http;
    private Wiser smtp;
    /** "path?query body" of each request the local web target got */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Binding to port 0 lets the system pick a free port; web reads it back from the server
        // address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            // The query is URL-decoded so Chinese placeholder values compare as plain text. The
            // entry has the form "path?query body", with "?" present even when there is no query.
            hits.add(ex.getRequestURI().getPath() + "?" + (q == null ? "" : URLDecoder.decode(q, "UTF-8")) + " " + body);
            // The declared length 2 matches the "ok" body written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        http.start();
        // Later checks treat a null last-sent SMS as "nothing sent in this test", so any earlier
        // send must be cleared first.
        sms().clearLastSentTextMessageParams();
        // The receiver keeps low_battery_state in a static field; resetting it stops a previous
        // test's alert state from carrying over.
        BatteryBroadcastReciver.low_battery_state = 0;
    }

    @After
    public void tearDown() {
        http.stop(0);
        if (smtp != null) smtp.stop();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private String web(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /**
     * Saves an enabled web target. As the filter test shows, filter mode 0 ignores its regex, 1
     * blocks on a match and 2 sends only on a match.
     */
    private static UrlItem url(String url, int titleMode, String titleReg, int contentMode, String contentReg) throws Exception {
        UrlItem u = new UrlItem();
        u.setUrl(url);
        u.setEnable(true);
        u.setTitleFilterMode(titleMode);
        u.setTitleReg(titleReg);
        u.setContentFilterMode(contentMode);
        u.setContentReg(contentReg);
        DbUtils.getDbManager().save(u);
        return u;
    }

    private static void phone(String number) throws Exception {
        SMSSendItem s = new SMSSendItem();
        s.setPhone(number);
        s.setEnable(true);
        DbUtils.getDbManager().save(s);
    }

    private static JSONObject msg(String title, String content) {
        JSONObject m = new JSONObject();
        m.put("msg_type", "sms");
        m.put("title", title);
        m.put("content", content);
        return m;
    }

    private static List<Send> rows() throws Exception {
        List<Send> l = DbUtils.getDbManager().selector(Send.class).findAll();
        // findAll can return null when the table is empty; an empty list lets callers use isEmpty
        // and size directly.
        return l == null ? new ArrayList<>() : l;
    }

    @Test
    public void messageReachesEachEnabledTargetPerItsFilterAndLeavesOneSendRow() throws Exception {
        // A ServerSocket on port 0 is closed inside its own initializer, leaving a port number
        // with nothing bound for Wiser to take.
        smtp = Wiser.port(new ServerSocket(0) {{ close(); }}.getLocalPort());
        smtp.start();
        // The "其他邮箱" service type makes the host and port below the mail server.
        PreferenceUtils.putString("email_service_type", "其他邮箱");
        PreferenceUtils.putString("email_host", "127.0.0.1");
        PreferenceUtils.putString("email_port", String.valueOf(smtp.getServer().getPort()));
        PreferenceUtils.putString("email_account", "sender@example.com");
        PreferenceUtils.putString("email_password", "pw");
        phone("10086");
        EmailSendItem e = new EmailSendItem();
        e.setEmail("to@example.com");
        e.setEnable(true);
        DbUtils.getDbManager().save(e);
        // The regex 验证码 matches the title 验证码通知, and mode 1 blocks on a match, so the web target
        // is skipped and its status stays 0.
        url(web("/hook"), 1, "验证码", 0, null); // its title filter blocks this message

        MyUtils.sendMessage(msg("验证码通知", "您的验证码是1234"));
        // Mail goes out asynchronously, so the test waits for the email status to leave 0.
        AppHost.waitFor(() -> rows().get(0).getEmailStatus() != 0);

        assertEquals("10086", sms().getLastSentTextMessageParams().getDestinationAddress());
        // The SMS text is the title, a newline, then the content.
        assertEquals("验证码通知\n您的验证码是1234", sms().getLastSentTextMessageParams().getText());
        assertEquals(1, smtp.getMessages().size());
        assertEquals("to@example.com", smtp.getMessages().get(0).getEnvelopeReceiver());
        assertEquals("新消息提醒", smtp.getMessages().get(0).getMimeMessage().getSubject());
        assertTrue(hits.isEmpty());
        Send row = rows().get(0);
        assertEquals(1, rows().size());
        assertEquals("sms", row.getMsgType());
        assertEquals(1, row.getSMSStatus());
        assertEquals(1, row.getEmailStatus());
        assertEquals(0, row.getWebSendStatus());

        // 转发记录 lists the row with its channel statuses
        SendHistoryActivity a = Robolectric.buildActivity(SendHistoryActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        List<String> texts = AppHost.texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(texts.contains("验证码通知"));
        // Every channel appears in the history line: the two tried show 成功 and the others 未知.
        assertTrue(texts.contains("【ID：" + row.getId() + "】短信转发：成功  |  邮箱转发：成功  |  云端转发：未知  |  网络转发：未知"
                + "  |  广播转发：未知  |  小米推送：未知  |  WXPusher转发：未知  |  企业微信转发：未知  |  微信转发：未知  |  脚本转发：未知"));
    }

    @Test
    public void batteryAlertForwardsOnceAndIpChangeGoesThroughTheSamePath() throws Exception {
        phone("10010");
        PreferenceUtils.putBoolean("allow_battery_low_send", true);
        PreferenceUtils.putInt("low_battery_value", 20);
        BizUtils.initService(); // registers the battery receiver as the app does
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level 15 of scale 100 is 15%, below the threshold of 20. The same broadcast is sent
        // twice, yet only one row follows, so a continuing low state alerts once.
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows().size());
        assertEquals("battery", rows().get(0).getMsgType());
        assertEquals("电量提醒\n电量过低，当前电量：15%", sms().getLastSentTextMessageParams().getText());

        // an IP change message as IPCheckRunner builds it
        JSONObject ip = new JSONObject();
        ip.put("msg_type", "ip");
        ip.put("msg_time", CommonUtils.getReceiveDateTime());
        ip.put("ip_type", "ipv4");
        ip.put("ip", "203.0.113.7");
        // The IP message has no title or content; its SMS text is built from ip_type and ip.
        // rows() is read right after the call, so this path records its row without waiting.
        MyUtils.sendMessage(ip);
        assertEquals(2, rows().size());
        assertEquals("ip", rows().get(1).getMsgType());
        assertEquals(1, rows().get(1).getSMSStatus());
        assertEquals("IP变动提醒\nIPv4地址已变更为：203.0.113.7", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void titleAndContentFilterModesDecideEachTarget() throws Exception {
        url(web("/t1"), 1, "订单", 0, null);      // block on match: blocked
        url(web("/t1n"), 1, "快递", 0, null);     // block on match, no match: sent
        url(web("/t2"), 2, "订单", 0, null);      // only on match: sent
        url(web("/t2n"), 2, "快递", 0, null);     // only on match, no match: blocked
        url(web("/c1"), 0, null, 1, "\\d+元");    // content block: blocked
        url(web("/c2"), 0, null, 2, "\\d+元");    // content only: sent
        url(web("/c2n"), 0, null, 2, "美元");     // content only, no match: blocked
        url(web("/all"), 0, "订单", 0, "元");     // mode 0: sent (last, requests run in order)
        // The title 订单通知 contains 订单 but not 快递. The content 金额100元 matches \d+元 and contains 元
        // but not 美元. Those matches decide each target as its comment says.
        MyUtils.sendMessage(msg("订单通知", "金额100元"));
        AppHost.waitFor(() -> hits.stream().anyMatch(h -> h.startsWith("/all")));
        // The web status still ends at 1 even though four targets were filtered out.
        AppHost.waitFor(() -> rows().get(0).getWebSendStatus() == 1);
        List<String> paths = new ArrayList<>();
        // Query and body are cut off and the paths sorted, because only the set of reached paths
        // is asserted, not their arrival order.
        for (String h : hits) paths.add(h.substring(0, h.indexOf('?')));
        Collections.sort(paths);
        assertEquals(Arrays.asList("/all", "/c2", "/t1n", "/t2"), paths);
    }

    @Test
    public void stopSendAndTimeWindowSkipWithoutRow() throws Exception {
        phone("10086");
        PreferenceUtils.putBoolean("stop_send", true);
        // With stop_send on, nothing is forwarded and no Send row is written.
        MyUtils.sendMessage(msg("a", "b"));
        assertTrue(rows().isEmpty());

        PreferenceUtils.putBoolean("stop_send", false);
        // The window starts at the next hour, wrapping 23 to 0, so it never holds the current
        // hour. At 14:20, for instance, the section is "15:00-15:30".
        int next = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        String later = String.format("%02d:00-%02d:30", next, next);
        PreferenceUtils.putString("send_time_section", later);
        MyUtils.sendMessage(msg("a", "b"));
        assertTrue(rows().isEmpty());
        assertNull(sms().getLastSentTextMessageParams());

        // any section of "a|b" that holds now lets it through
        PreferenceUtils.putString("send_time_section", later + "|00:00-23:59");
        MyUtils.sendMessage(msg("a", "b"));
        assertEquals(1, rows().size());
        assertEquals("a\nb", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void sendMethodsLimitChannelsAndFailedChannelRecordsStatus2() throws Exception {
        phone("10086");
        // The port is free and closed, so the connection to it is refused.
        int closed = new ServerSocket(0) {{ close(); }}.getLocalPort();
        url("http://127.0.0.1:" + closed + "/x", 0, null, 0, null);
        JSONObject m = msg("电量提醒", "低");
        // Ten comma-separated flags; only the fourth is set, which limits this message to the web
        // channel. The SMS status therefore stays 0 even though a phone target is enabled.
        m.put("battery_send_methods", "0,0,0,1,0,0,0,0,0,0"); // web only
        MyUtils.sendMessage(m);
        AppHost.waitFor(() -> rows().get(0).getWebSendStatus() != 0);
        assertEquals(2, rows().get(0).getWebSendStatus());
        assertEquals(0, rows().get(0).getSMSStatus());
        assertNull(sms().getLastSentTextMessageParams());

        // a reply cut off inside its body fails the channel too
        try (ServerSocket cut = new ServerSocket(0)) {
            // The fake server reads the request, then promises 100 body bytes but sends 2 and
            // closes the socket, cutting the reply off mid-body.
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nok".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            // Deleting the first target leaves the cut-off server as the only web target for the
            // second send.
            DbUtils.getDbManager().delete(UrlItem.class);
            url("http://127.0.0.1:" + cut.getLocalPort() + "/x", 0, null, 0, null);
            MyUtils.sendMessage(m);
            // The second message writes a second row, and the test waits for its web status to
            // settle.
            AppHost.waitFor(() -> rows().size() == 2 && rows().get(1).getWebSendStatus() != 0);
            assertEquals(2, rows().get(1).getWebSendStatus());
        }
    }

    @Test
    public void webTemplateFillsPlaceholders() throws Exception {
        // {{title}} sits in the query and the POST body template, and update stores the template
        // and the POST flag.
        UrlItem u = url(web("/hook?t={{title}}"), 0, null, 0, null);
        u.setUsePost(true);
        u.setParam("{\"text\":\"{{title}}：{{content}}\",\"type\":\"{{msg_type}}\"}");
        DbUtils.getDbManager().update(u);
        // The space in the title and the quotes in the content check the substitution: the query
        // decodes back to the raw title, and the body stays valid JSON with the quotes escaped.
        MyUtils.sendMessage(msg("取件 通知", "码 \"8-8\""));
        AppHost.waitFor(() -> rows().get(0).getWebSendStatus() == 1);
        String hit = hits.get(0);
        assertTrue(hit, hit.startsWith("/hook?t=取件 通知 "));
        // Each hit is "path?query body", so the JSON body starts at the first " {".
        JSONObject body = JSON.parseObject(hit.substring(hit.indexOf(" {") + 1));
        assertEquals("取件 通知：码 \"8-8\"", body.getString("text"));
        assertEquals("sms", body.getString("type"));
    }

    @Test
    public void smsGoesThroughTheChosenSimAndStopsAtTheDailyCap() throws Exception {
        phone("10086");
        // Subscription 7 sits in slot 1, and sms_send_slot 1 selects it. The SMS therefore lands
        // on that subscription's manager rather than the default one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        PreferenceUtils.putInt("sms_send_slot", 1); // 副卡
        PreferenceUtils.putInt("day_max_sms_count", 1);
        // The stored count belongs to another day, so today's count starts over. With a cap of 1
        // the first SMS goes through.
        PreferenceUtils.putString("sms_day_count", "2000-01-01,9"); // an earlier day's count
        MyUtils.sendMessage(msg("a", "b"));
        ShadowSmsManager sim2 = shadowOf(SmsManager.getSmsManagerForSubscriptionId(7));
        assertEquals("a\nb", sim2.getLastSentTextMessageParams().getText());
        assertNull(sms().getLastSentTextMessageParams());

        // The second SMS exceeds the cap. No text reaches the SIM, and its row records SMS status
        // 2.
        MyUtils.sendMessage(msg("c", "d"));
        assertEquals("a\nb", sim2.getLastSentTextMessageParams().getText());
        assertEquals(1, rows().get(0).getSMSStatus());
        assertEquals(2, rows().get(1).getSMSStatus());
    }

    @Test
    public void customHeartBeatRequestsItsAddressEachIntervalAndUpdatesTheScreen() throws Exception {
        PreferenceUtils.putInt("custom_heart_beat_interval", 2);
        // {{app_name}} in the heartbeat URL is replaced with CommonUtils.appName.
        PreferenceUtils.putString("custom_heart_beat_url", web("/beat?app={{app_name}}"));
        HeartBeatActivity a = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
        TextView time = a.findViewById(R.id.tv_time);
        BizUtils.initService();
        // The first request has arrived and the screen's time text has replaced its "--"
        // placeholder.
        AppHost.waitFor(() -> hits.size() == 1 && !time.getText().toString().endsWith("--"));
        // A GET carries no body, hence the trailing space after the decoded query.
        assertEquals("/beat?app=" + CommonUtils.appName(a) + " ", hits.get(0));
        // Advancing the main looper by the 2-second interval triggers the next heartbeat request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor(() -> hits.size() == 2);
    }
}
