/*
 * Stand-in for the SMS web gateway, which can't be had here: it is not the real service
 * and sends no SMS. It logs the account in against stubs/accounts.properties
 * (number=password), prints each SMS it is given on its output and answers the page
 * the MIDlet reads. Run from the project's root: java stubs/GatewayStub.java [port]
 * (127.0.0.1, port 8080 by default).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GatewayStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream("stubs/accounts.properties")) {
            accounts.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/w2smobile.php", exchange -> answer(exchange, accounts));
        server.start();
        System.out.println("Gateway stand-in on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange, Properties accounts) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String password = accounts.getProperty(String.valueOf(query.get("uname")));
        String body;
        if (password == null || !password.equals(query.get("pwd"))) {
            body = "Invalid username or password";
        } else {
            System.out.println("SMS to " + query.get("recipient") + ": " + query.get("msgarea"));
            body = "<html><body><p>Message sent to " + query.get("recipient");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
