/*
 * Tests SendMailBySSL against a local Wiser SMTP server on a free port. A subject and a two-line
 * body are sent to two recipients while System.out is captured, to show that no SMTP debug trace
 * is printed. The stored messages are checked for subject, envelope sender, From address and body.
 * A second send to a port where nothing listens must return false rather than throw.
 */
package com.prilavel;

import static org.junit.Assert.*;

import com.prilavel.Utils.SendMailBySSL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.subethamail.wiser.Wiser;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private static int freePort() throws Exception {
        // Port 0 gets a free port from the system, and try-with-resources closes the socket, so
        // the number is free at return.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static SendMailBySSL mail(int port, String subject, String body) {
        return new SendMailBySSL("127.0.0.1", String.valueOf(port), false, "sender@example.com", "pw",
                new ArrayList<>(Arrays.asList("a@example.com", "b@example.com")), subject, body, null, "短信助手");
    }

    @Test
    public void sendMailDeliversSubjectAndBodyOnTheGivenPortAndFailsOnAClosedOne() throws Exception {
        Wiser smtp = Wiser.port(freePort());
        smtp.start();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // Standard output is redirected with autoflush so any SMTP trace printed during the
            // send lands in log.
            System.setOut(new PrintStream(log, true));
            assertTrue(mail(smtp.getServer().getPort(), "测试主题 Test", "正文第一行\n第二行").sendMail());
            // Output is restored before the assertions so their messages print normally; finally
            // restores it again if the send throws.
            System.setOut(out);
            assertFalse(log.toString(), log.toString().contains("DEBUG SMTP")); // no protocol trace with the login
            assertEquals(2, smtp.getMessages().size()); // one delivery per recipient
            MimeMessage m = smtp.getMessages().get(0).getMimeMessage();
            assertEquals("测试主题 Test", m.getSubject());
            assertEquals("sender@example.com", smtp.getMessages().get(0).getEnvelopeSender());
            assertTrue(m.getFrom()[0].toString().contains("sender@example.com"));
            // The text is the first part of the multipart content; CRLF line ends from the mail
            // format are folded back to "\n" before comparing.
            assertEquals("正文第一行\n第二行",
                    ((Multipart) m.getContent()).getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
        } finally {
            System.setOut(out);
            smtp.stop();
        }
        // nothing listens any more: the send reports failure instead of throwing
        assertFalse(mail(freePort(), "s", "b").sendMail());
    }
}
