// Part of the stand-in booking server: stands in for the one call of the payment service (Stripe) that the booking
// library's card path makes, POST https://api.stripe.com/v1/tokens (stubs/hosts points that name here). It answers
// each posted card with a new token: a new id, the card's last 4 digits, its brand from the number and its expiry.
// HTTPS on 127.0.0.1:443 with the key and certificate for api.stripe.com that the build makes with keytool.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class CardTokens {
    private CardTokens() { }

    /** Serves the token call with the PKCS12 key (password "standin"); logs and goes on without it when that fails. */
    static void start(Path key) {
        try (InputStream in = Files.newInputStream(key)) {
            char[] pw = "standin".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 10);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/v1/tokens", CardTokens::token);
            s.start();
            BookingServer.log("card token stand-in on https://127.0.0.1:443/v1/tokens");
        } catch (Exception e) {
            BookingServer.log("card token stand-in not started: " + e);
        }
    }

    /**
     * Any Authorization header or none is accepted, unlike Stripe, which answers 401 without a
     * valid API key.
     */
    private static void token(HttpExchange x) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) f.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        String number = f.getOrDefault("card[number]", "").replaceAll("\\D", "");
        int year = (int) Data.num(f.getOrDefault("card[exp_year]", "0"));
        String body;
        int code = 200;
        // Any 4 or more digits get a token, with no Luhn or expiry check, unlike Stripe, which
        // refuses such cards.
        if (number.length() < 4) {
            code = 400;
            body = "{\"error\":{\"type\":\"invalid_request_error\",\"message\":\"Missing required param: card[number].\"}}";
        } else {
            body = String.format(Locale.ROOT, "{\"id\":\"tok_%s\",\"object\":\"token\",\"type\":\"card\",\"created\":%d,\"livemode\":false,"
                    + "\"used\":false,\"card\":{\"id\":\"card_%s\",\"object\":\"card\",\"brand\":\"%s\",\"last4\":\"%s\",\"exp_month\":%d,"
                    + "\"exp_year\":%d,\"funding\":\"unknown\"}}", Handler.rnd(24), System.currentTimeMillis() / 1000, Handler.rnd(24),
                    brand(number), number.substring(number.length() - 4), (int) Data.num(f.getOrDefault("card[exp_month]", "0")),
                    year < 100 ? 2000 + year : year);
        }
        BookingServer.log("https <- " + x.getRequestMethod() + " " + x.getRequestURI() + ", -> " + code + " " + body);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    /** The card brand from the number's leading digits, named as the payment service names them. */
    private static String brand(String n) {
        if (n.matches("3[47].*")) return "American Express";
        if (n.matches("(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (n.matches("(6011|64[4-9]|65).*")) return "Discover";
        if (n.matches("35.*")) return "JCB";
        if (n.matches("3[068].*")) return "Diners Club";
        if (n.matches("62.*")) return "UnionPay";
        if (n.matches("4.*")) return "Visa";
        return "Unknown";
    }
}
