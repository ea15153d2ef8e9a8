// Stand-in for the issuing authority's enrolment record of one eID holder: loads stubs/enrolment/enrolment.properties
// (test classpath resource /enrolment.properties), shared by the stand-in card and the stand-in server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

public final class Enrolment {
    private static Enrolment instance;

    public final String name, idNumber, pin, bankCardNumber;
    public final byte[] idCarrier;
    public final X509Certificate certificate;
    public final PrivateKey privateKey;

    public static synchronized Enrolment get() {
        if (instance == null) {
            instance = new Enrolment();
        }
        return instance;
    }

    private Enrolment() {
        Properties p = new Properties();
        try (InputStream in = Enrolment.class.getResourceAsStream("/enrolment.properties")) {
            if (in == null) {
                throw new IllegalStateException("enrolment.properties is not on the classpath");
            }
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            name = p.getProperty("name");
            idNumber = p.getProperty("idNumber");
            pin = p.getProperty("pin");
            bankCardNumber = p.getProperty("bankCardNumber");
            idCarrier = hex(p.getProperty("idCarrier"));
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(p.getProperty("certificate"))));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(p.getProperty("privateKey"))));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the enrolment record", e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
