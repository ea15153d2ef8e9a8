// Stands in for the eID authentication server (the "authenti-eidapi" service at Config.urlPaht + "/asserver/rest/..."):
// a small HTTP server on 127.0.0.1 that checks what the app posts against the enrolment record (certificate, idCarrier,
// holder name and id number; never the PIN or the private key) and answers JSON as the app expects:
// result "00" on success (real-name replies also carry user_info), another code with error_title/error_detail on failure.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigSyntax;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import standin.Enrolment;

public final class EidServer {
    /** Kept in system properties so that every class loader of the JVM (each Robolectric sandbox) sees the one server. */
    private static final String STARTED = "standin.eid.server";
    private static final String DECISION = "standin.eid.server.decision";
    private static final String PKI = "20", HMAC = "10";

    /** The paths the app posts to (after "/asserver/rest/"), with the algorithm each expects and whether it is a real-name check. */
    private static final Map<String, Route> ROUTES = Map.of(
            "pki/biz/directlogin/sync", new Route(PKI, false),
            "active/biz/signverify/sync", new Route(PKI, false),
            "active/realname/signverify/sync", new Route(PKI, true),
            "hmac/realname/signverify/sync", new Route(HMAC, true),
            "hmac/biz/signverify/sync", new Route(HMAC, false),
            "hamc/biz/directlogin/sync", new Route(HMAC, false));

    private record Route(String algorithm, boolean realName) {
    }

    private EidServer() {
    }

    /**
     * Starts the server once per JVM on 127.0.0.1 and returns its base URL (what Config.urlPaht must be).
     * The port comes from the system property eid.url when set; otherwise an ephemeral port, and eid.url is set to it.
     */
    public static synchronized String start() {
        String running = System.getProperty(STARTED);
        if (running != null) {
            return running;
        }
        String configured = System.getProperty("eid.url");
        URI uri = URI.create(configured != null ? configured : "http://127.0.0.1:0/authenti-eidapi");
        String prefix = uri.getPath() + "/asserver/rest/";
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                    uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            server.createContext("/", exchange -> handle(exchange, prefix));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "eid-server");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread inherits daemon status from the thread that starts it: leave the JVM free to exit.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + uri.getPath();
            System.setProperty("eid.url", url);
            System.setProperty(STARTED, url);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in eID server could not start on " + uri, e);
        }
    }

    /**
     * The last request the server decided since the previous call ("" if none):
     * "<path after /asserver/rest/> <result>" and, for a real-name success, " <user_info>".
     */
    public static String takeDecision() {
        Object decision = System.getProperties().remove(DECISION);
        return decision == null ? "" : decision.toString();
    }

    private static void handle(HttpExchange exchange, String prefix) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            Route kind = ROUTES.get(route);
            if (kind == null || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> reply = decide(body, kind.algorithm(), kind.realName());
            String decision = route + " " + reply.get("result");
            if (reply.containsKey("user_info")) {
                decision += " " + reply.get("user_info");
            }
            System.setProperty(DECISION, decision);
            byte[] out = toJson(reply).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> decide(String body, String algorithm, boolean realName) {
        Config request;
        byte[] data;
        byte[] sign;
        try {
            request = ConfigFactory.parseString(body, ConfigParseOptions.defaults().setSyntax(ConfigSyntax.JSON));
            if (!algorithm.equals(request.getString("eid_sign_algorithm"))) {
                return error("05", "算法不支持", "eid_sign_algorithm " + request.getString("eid_sign_algorithm") + " is not accepted here");
            }
            data = Base64.getDecoder().decode(request.getString("data_to_sign"));
            sign = Base64.getDecoder().decode(request.getString("eid_sign"));
        } catch (RuntimeException e) {
            return error("01", "请求格式错误", String.valueOf(e.getMessage()));
        }
        Enrolment holder = Enrolment.get();
        try {
            if (PKI.equals(algorithm)) {
                X509Certificate cert = holder.certificate;
                if (!namesCertificate(request.getConfig("eid_cert_id"), cert)) {
                    return error("02", "证书未登记", "no enrolled eID certificate has this issuer and serial number");
                }
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(cert.getPublicKey());
                verifier.update(data);
                if (!verifier.verify(sign)) {
                    return error("03", "签名验证失败", "eid_sign is not the holder's signature of data_to_sign");
                }
            } else {
                if (!Arrays.equals(Base64.getDecoder().decode(request.getString("idcarrier")), holder.idCarrier)) {
                    return error("02", "载体未登记", "idcarrier is not an enrolled eID carrier");
                }
                if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(data), sign)) {
                    return error("03", "签名验证失败", "eid_sign is not the SHA-1 of data_to_sign");
                }
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("result", "00");
            if (realName) {
                String name = request.getString("user_id_info.name");
                String idNumber = request.getString("user_id_info.idnum");
                if (!holder.name.equals(name) || !holder.idNumber.equalsIgnoreCase(idNumber)) {
                    return error("04", "身份信息不符", "name and id number are not those of the card's holder");
                }
                reply.put("user_info", userId(request.hasPath("appid") ? request.getString("appid") : "", holder));
            }
            return reply;
        } catch (RuntimeException e) {
            return error("01", "请求格式错误", String.valueOf(e.getMessage()));
        } catch (java.security.GeneralSecurityException e) {
            return error("03", "签名验证失败", e.getMessage());
        }
    }

    /** eid_cert_id as EidCard.getEidCertId() gives it: the issuer's name and organisation and the serial number in hex. */
    private static boolean namesCertificate(Config certId, X509Certificate cert) {
        if (!cert.getSerialNumber().equals(new BigInteger(certId.getString("eid_sn"), 16))) {
            return false;
        }
        List<String> issuerValues = new ArrayList<>();
        try {
            for (Rdn rdn : new LdapName(cert.getIssuerX500Principal().getName()).getRdns()) {
                issuerValues.add(String.valueOf(rdn.getValue()));
            }
        } catch (javax.naming.InvalidNameException e) {
            return false;
        }
        return issuerValues.contains(certId.getString("eid_issuer")) && issuerValues.contains(certId.getString("eid_issuer_sn"));
    }

    /** The holder's user id for one application: the same for every request of that appid, different between appids. */
    private static String userId(String appId, Enrolment holder) throws java.security.NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((appId + "\n" + holder.name + "\n" + holder.idNumber.toUpperCase()).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash)).substring(0, 32);
    }

    private static Map<String, String> error(String code, String title, String detail) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("result", code);
        reply.put("error_title", title);
        reply.put("error_detail", detail);
        return reply;
    }

    /** JSON with every non-ASCII character escaped, so the reply reads the same whatever charset the client decodes it with. */
    private static String toJson(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, field.getKey());
            sb.append(':');
            quote(sb, field.getValue());
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
