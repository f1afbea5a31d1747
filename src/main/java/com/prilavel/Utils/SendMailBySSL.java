/*
 * Sends one plain-text email over SMTP with JavaMail: the constructor stores the server,
 * credentials, recipients and text, and sendMail builds the session properties, the MIME message
 * and the transport from them. The transport security depends on the host. smtp.office365.com gets
 * STARTTLS, and any other host with isSSLMode set gets an implicit-SSL socket factory on the given
 * port. sendMail reports every failure as false instead of throwing. The two static methods each
 * build an instance and send once.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.prilavel.MyApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SendMailBySSL {

    /*
     *这是发送基于SSL加密的邮件代码，使用JavaMail框架+SSL加密来发送邮件
     */

    private final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";//SSL套接字工厂

    private Boolean isSSLMode;              //是否开启SSL安全模式
    private String smtpServer;              //发送邮件使用的SMTP地址
    private String port;                    //发送邮件协议的端口
    private String username;                //发送邮箱的账号
    private String password;                //发送邮箱的密码
    private List<String> recipients = new ArrayList<>();   //收件人
    private String subject;                 //邮件主题
    private String content;                 //邮件内容
    private String nickname;                //发件人的昵称
    private List<String> attachmentNames = new ArrayList<>();  //附件的路径字符串
    private static Context appContext = MyApp.getInstance();

    /**
     * @param _smtpServer 发送邮件使用的SMTP地址
     * @param _port 发送邮件的协议端口
     * @param _isSSLMode 是否开启SSL安全模式
     * @param _username 发送邮箱的账号
     * @param _password 发送邮箱的密码
     * @param recipients 收件人的合集
     * @param _subject 邮件主题
     * @param _content 邮件内容
     * @param _filesattchment 附件的路径字符串列表
     * @param _nickname 发件人的昵称
     */
    public SendMailBySSL(String _smtpServer, String _port, Boolean _isSSLMode, String _username, String _password, List<String> recipients, String _subject, String _content, List<String> _filesattchment, String _nickname) {
        smtpServer = _smtpServer;
        port = _port;
        isSSLMode = _isSSLMode;
        username = _username;
        password = _password;
        // The list is copied because sendMail empties its own list after building the message,
        // which leaves the caller's list untouched; a null list throws here.
        this.recipients = new ArrayList<>(recipients);
        nickname = _nickname;
        subject = _subject;
        content = _content;
        attachmentNames = _filesattchment;
    }

    //将邮件的主题进行base64编码
    public String changeEncode(String str) {

        try {
            str = new String(str.getBytes(), "UTF-8");
            // With "B", encodeText wraps non-ASCII text as an RFC 2047 encoded word in UTF-8
            // base64 so it can travel in a mail header; plain ASCII text may come back unchanged.
            str = MimeUtility.encodeText(str, "UTF-8", "B");
        } catch (Exception e) {
            // On failure a toast shows the error, and the string as converted so far is returned.
            ToastUtils.show(e.getMessage());
        }
        return str;
    }


    /**
     * 发送邮件的主函数
     */
    public boolean sendMail() {

        // This starts as true; any exception while building, connecting or sending sets it to
        // false, so callers learn of failures only through this value and the info log.
        boolean result = true;

        Properties props = new Properties();

        props.put("mail.smtp.host", smtpServer);
        props.put("mail.smtp.auth", "true");
        // The given port is used in every branch; an empty one leaves JavaMail's default.
        if (port != null && !port.isEmpty()) {
            props.put("mail.smtp.port", port);
        }

        // This host takes STARTTLS instead of implicit SSL, so the SSL socket factory is not set.
        if ("smtp.office365.com".equals(smtpServer)){
            props.put("mail.smtp.starttls.enable", "true");
        }
        else if (isSSLMode) {
            props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
            // With fallback false, a failed SSL connection is not retried as a plain one.
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.socketFactory.port", port);
        }

        Session session = Session.getInstance(props);

        // The protocol trace holds the encoded login, so it is written only by a debuggable build.
        session.setDebug((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        try {

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(username, nickname));
            for (String recipient : recipients) {
                InternetAddress to = new InternetAddress(recipient);
                message.addRecipient(MimeMessage.RecipientType.TO, to);
            }

            message.setSubject(changeEncode(subject));
            message.setSentDate(new java.util.Date());
            //下面是正文的设置
            Multipart mainPart = new MimeMultipart();
            BodyPart textPart = new MimeBodyPart();
            textPart.setText(content);
            mainPart.addBodyPart(textPart);
            // This runs after the loop has copied each address into the message, so the message
            // keeps its recipients. A later sendMail on the same instance adds no TO addresses.
            recipients.clear();
            message.setContent(mainPart);
            message.saveChanges();

            Transport transport = session.getTransport("smtp");

            // The login uses the same host and the account credentials; the port comes from the
            // session properties set above.
            transport.connect(smtpServer, username, password);

            try {
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closing in finally releases the connection even when sendMessage throws, and the
                // exception still reaches the outer catch.
                transport.close();
            }
        } catch (Exception e) {
            result = false;
            LogUtils.i(e.getMessage());
        }

        return result;
    }


    /**
     * 测试案例
     */
    public static void sendTest() {
        List<String> recipents = new ArrayList<>();
        recipents.add("recipient@mail.example");
        // Uses port 465 with isSSLMode true, so sendMail takes the socket-factory branch; the
        // boolean result is ignored.
        SendMailBySSL mail = new SendMailBySSL("smtp.qq.com", "465", true, "sender1@mail.example", "YOUR_PASSWORD", recipents, "这封邮件是为了测试SMTP的SSL加密传输", "这是这封邮件的正文", null, null);
        mail.sendMail();
    }

    /**
     * 163邮箱测试案例
     */
    public static void send163Test() {
        List<String> recipents = new ArrayList<>();
        recipents.add("recipient@mail.example");
        // Same flow as sendTest but with isSSLMode false, so sendMail sets only host, auth and
        // port, with no SSL or STARTTLS property.
        SendMailBySSL mail = new SendMailBySSL("smtp.163.com", "465", false, "sender2@mail.example", "YOUR_PASSWORD", recipents, "这封邮件是为了测试SMTP的SSL加密传输", "这是这封邮件的正文", null, null);
        mail.sendMail();
    }
}
