/*
 * Starts a local HTTP server as the SMS gateway, points the JVM's proxy properties at it, launches
 * the MIDlet headless in MicroEmulator and drives it by calling commandAction directly. Tests and
 * the server's handler thread share answer, redirect and request, so those fields are volatile.
 * All tests share one MIDlet and its record store, and each test that needs a session logs in
 * itself. The helpers wait by polling the display, because commands switch screens on other
 * threads.
 */
package W2S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the MIDlet in MicroEmulator, its gateway a server on 127.0.0.1 reached through the proxy settings. */
public class Way2SmsTest {
    static Way2Sms midlet;
    /**
     * Body the server sends with a 200. Tests set it before sending.
     */
    static volatile String answer = "";
    /**
     * When true, a request to any path other than /final gets a 302 instead of the answer.
     */
    static volatile boolean redirect;
    /**
     * URI of the last request the server saw, so tests can check the path and query the MIDlet
     * built.
     */
    static volatile URI request;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // proxy setting.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            request = exchange.getRequestURI();
            // Redirect chain: the first request gets the relative Location /moved. /moved gets an
            // absolute URL whose host is reached through the proxy, so it comes back here as
            // /final and is answered with the 200.
            if (redirect && !request.getPath().equals("/final")) {
                exchange.getResponseHeaders().set("Location",
                        request.getPath().equals("/moved") ? "http://sms-gateway.example/final" : "/moved");
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                // The length is taken in UTF-8 bytes, not characters, so the declared length
                // matches what is written.
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        gateway.start();
        // Set before the MIDlet starts, so its connections go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        Headless.main(new String[] {"--usesystemclassloader", "W2S.Way2Sms"});
        midlet = (Way2Sms) MIDletBridge.getCurrentMIDlet();
        awaitCurrent(midlet.getLoginForm());
    }

    static void awaitCurrent(Displayable expected) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart (about 5 s), then assertSame fails if the screen
        // never came up.
        for (int i = 0; i < 200 && midlet.getDisplay().getCurrent() != expected; i++) {
            Thread.sleep(25);
        }
        assertSame(expected, midlet.getDisplay().getCurrent());
    }

    /** Fires the command and returns the text of the alert it leads to. */
    static String alertAfter(Command command, Displayable on) throws InterruptedException {
        // Clearing the text first lets the loop below tell the new alert from one left by an
        // earlier step. Otherwise the wait would end at once on stale text.
        midlet.getAlert().setString("");
        midlet.commandAction(command, on);
        for (int i = 0; i < 200 && midlet.alert.getString().equals(""); i++) {
            Thread.sleep(25);
        }
        awaitCurrent(midlet.alert);
        return midlet.alert.getString();
    }

    static void login(String number, String password) throws Exception {
        midlet.uname.setString(number);
        midlet.pwd.setString(password);
        midlet.commandAction(midlet.getLoginCommand(), midlet.getLoginForm());
        awaitCurrent(midlet.getHome());
    }

    static String send(String recipient, String message) throws InterruptedException {
        midlet.recipient.setString(recipient);
        midlet.msgarea.setString(message);
        return alertAfter(midlet.getSendCommand(), midlet.getHome());
    }

    @Test
    public void loginRulesShowTheirAlerts() throws Exception {
        Command login = midlet.getLoginCommand();
        Displayable form = midlet.getLoginForm();
        midlet.uname.setString("9876543210");
        midlet.pwd.setString("");
        // Three rules in turn: an empty password, a 9-digit number and a space in the password.
        // Each must give its own alert.
        assertEquals("Please fill Username & Password :)", alertAfter(login, form));
        midlet.uname.setString("987654321");
        midlet.pwd.setString("secret");
        assertEquals("Please enter a valid Mobile Number :)", alertAfter(login, form));
        midlet.uname.setString("9876543210");
        midlet.pwd.setString("sec ret");
        assertEquals("Both username & password shouldn't have blank spaces :)", alertAfter(login, form));
    }

    @Test
    public void loginSavesNumberAndPasswordThenOverwritesThem() throws Exception {
        login("9876543210", "secret");
        assertEquals("9876543210", new String(Way2Sms.rs.getRecord(1)));
        assertEquals("secret", new String(Way2Sms.rs.getRecord(2)));
        login("9123456789", "other");
        // A second login overwrites records 1 and 2 in place rather than adding records.
        assertEquals(2, Way2Sms.rs.getNumRecords());
        assertEquals("9123456789", new String(Way2Sms.rs.getRecord(1)));
        assertEquals("other", new String(Way2Sms.rs.getRecord(2)));
    }

    @Test
    public void startFillsInTheSavedLogin() throws Exception {
        login("9876543210", "secret");
        midlet.uname.setString("");
        midlet.pwd.setString("");
        // Calling startApp again must reload the saved number and password into the emptied
        // fields.
        midlet.startApp();
        assertEquals("9876543210", midlet.uname.getString());
        assertEquals("secret", midlet.pwd.getString());
    }

    @Test
    public void sendGetsTheGatewayAndShowsItsAnswer() throws Exception {
        login("919876543210", "se&cret");
        answer = "<html><b>Done</b>Message sent";
        assertEquals("Message sent", send("+919123456789", "hi & bye"));
        assertEquals("/w2smobile.php", request.getPath());
        // Expected encoding: the leading 91 of the login number and +91 of the recipient are
        // dropped, & becomes %26 and a space becomes %20.
        assertEquals("uname=9876543210&pwd=se%26cret&recipient=9123456789&msgarea=hi%20%26%20bye", request.getRawQuery());
        answer = "Invalid login";
        // A gateway page containing "Invalid login" must map to the login-failed alert.
        assertEquals("Way2SMS Login Failed :(", send("9123456789", "again"));
    }

    @Test
    public void sendFollowsRelativeThenAbsoluteRedirects() throws Exception {
        login("9876543210", "secret");
        answer = "<p>Sent after redirect";
        redirect = true;
        try {
            assertEquals("Sent after redirect", send("9123456789", "hi"));
        } finally {
            // Reset in finally so a failing assert can't leave later tests getting redirects.
            redirect = false;
        }
        assertEquals("/final", request.getPath());
    }

    @Test
    public void sendWithAnEmptyMessageAsksToFillIn() throws Exception {
        login("9876543210", "secret");
        assertEquals("Please fill Message & Mobile Number :)", send("9123456789", ""));
    }

    @Test
    public void homeCommandsClearFieldsAndShowAbout() throws Exception {
        login("9876543210", "secret");
        Displayable home = midlet.getHome();
        midlet.msgarea.setString("hello");
        midlet.recipient.setString("9123456789");
        // Each clear command empties only its own field, which the recipient check after it
        // confirms.
        midlet.commandAction(midlet.getClearMsgCommand(), home);
        assertEquals("", midlet.msgarea.getString());
        assertEquals("9123456789", midlet.recipient.getString());
        midlet.commandAction(midlet.getClearNoCommand(), home);
        assertEquals("", midlet.recipient.getString());
        midlet.commandAction(midlet.getAboutCommand(), home);
        awaitCurrent(midlet.getAbout());
        midlet.commandAction(midlet.getBackCommand(), midlet.getAbout());
        awaitCurrent(home);
    }
}
