/*
 * Tests the SDK's EidCard against a card from StandInCard.isoDep, checking each reading and card
 * operation against the shared Enrolment record. Hash and signature results are checked with the
 * JDK's own SHA-1 and SHA1withRSA using the enrolment certificate. Failures are checked by the
 * error code that EidCardException carries. setUp calls StandInCard.reset() before each test, and
 * card() builds a new EidCard through EidCardFactory on every call.
 */
package com.veltefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import standin.Enrolment;
import standin.card.StandInCard;

@RunWith(RobolectricTestRunner.class)
public class EidCardTest {
    /**
     * Algorithm codes as passed to mac and sign; the tests expect the codes 11 and 22 to be
     * refused as unsupported.
     */
    private static final int SHA1 = 10, SHA1_WITH_RSA = 20;
    private final Enrolment enrolment = Enrolment.get();

    @Before
    public void setUp() {
        StandInCard.reset();
    }

    private static EidCard card(boolean withEid) throws EidCardException {
        return EidCardFactory.getEidCardInstanceForNfc(StandInCard.isoDep(withEid));
    }

    /**
     * Fails unless the call throws EidCardException, and returns that exception's error code for
     * comparison.
     */
    private static int errorOf(ThrowingRunnable call) {
        return assertThrows(EidCardException.class, call).getErrorCode();
    }

    @Test
    public void reportsTheSdkVersion() {
        assertEquals("2.0.0", VelteFenSDK.getSDKVersion());
    }

    @Test
    public void recognisesAnActivatedEidOnABankCard() throws Exception {
        EidCard card = card(true);
        assertTrue(card.isEidCard());
        assertTrue(card.isFinancialICCard());
        assertTrue(card.isActivated());
    }

    @Test
    public void readsTheCarrierNumberAndId() throws Exception {
        EidCard card = card(true);
        assertEquals(enrolment.bankCardNumber, card.getCarrierNumber());
        // The carrier id is expected as the idCarrier bytes in standard Base64 with padding.
        assertEquals(Base64.getEncoder().encodeToString(enrolment.idCarrier), card.getCarrierId());
    }

    @Test
    public void readsTheIssuerAndSerialOfTheEidCertificate() throws Exception {
        JSONObject certId = new JSONObject(card(true).getEidCertId());
        assertEquals(issuer("CN"), certId.getString("eid_issuer"));
        assertEquals(issuer("O"), certId.getString("eid_issuer_sn"));
        // The serial is expected as BigInteger.toString(16): lowercase hex without leading zeros,
        // so a serial of 255 reads "ff".
        assertEquals(enrolment.certificate.getSerialNumber().toString(16), certId.getString("eid_sn"));
    }

    @Test
    public void verifiesThePin() throws Exception {
        EidCard card = card(true);
        card.verifyPIN(enrolment.pin);
        // Assumes that the enrolled PIN is not 999999; a wrong PIN must fail with ERR_PIN.
        assertEquals(ErrorCodes.ERR_PIN, errorOf(() -> card.verifyPIN("999999")));
    }

    @Test
    public void hashesOnTheCard() throws Exception {
        EidCard card = card(true);
        byte[] shortData = "eID".getBytes("UTF-8");
        byte[] longData = new byte[150]; // three chunks of at most 64 bytes
        for (int i = 0; i < longData.length; i++) {
            longData[i] = (byte) i;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The card's SHA-1 must match the JDK's, both for a short message and for the 150-byte
        // one.
        assertArrayEquals(sha1.digest(shortData), card.mac(shortData, SHA1));
        assertArrayEquals(sha1.digest(longData), card.mac(longData, SHA1));
        assertEquals(ErrorCodes.ERR_ALG_UNSUPPORTED, errorOf(() -> card.mac(shortData, 11)));
    }

    @Test
    public void signsWithTheEnrolledKey() throws Exception {
        EidCard card = card(true);
        byte[] data = "pay 100 CNY to shop 42".getBytes("UTF-8");
        byte[] signature = card.sign(enrolment.pin, data, SHA1_WITH_RSA);
        // A second signing on the same card must also succeed; only the first signature is
        // verified.
        card.sign(enrolment.pin, "another order".getBytes("UTF-8"), SHA1_WITH_RSA);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(enrolment.certificate);
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        assertEquals(ErrorCodes.ERR_PIN, errorOf(() -> card.sign("999999", data, SHA1_WITH_RSA)));
        assertEquals(ErrorCodes.ERR_ALG_UNSUPPORTED, errorOf(() -> card.sign(enrolment.pin, data, 22)));
    }

    @Test
    public void aPlainBankCardHasNoEid() throws Exception {
        EidCard card = card(false);
        assertTrue(card.isFinancialICCard());
        // On a card without the eID, isEidCard throws ERR_CARD_NOT_EID rather than returning
        // false.
        assertEquals(ErrorCodes.ERR_CARD_NOT_EID, errorOf(card::isEidCard));
        assertEquals(ErrorCodes.ERR_CARD_NOT_EID, errorOf(card::getCarrierId));
    }

    private String issuer(String type) throws Exception {
        // getName() gives the issuer in RFC 2253 form, and LdapName lists its RDNs right-most
        // first, so if a type occurs twice the right-most value is returned.
        for (Rdn rdn : new LdapName(enrolment.certificate.getIssuerX500Principal().getName()).getRdns()) {
            if (rdn.getType().equalsIgnoreCase(type)) {
                return rdn.getValue().toString();
            }
        }
        throw new AssertionError("no " + type + " in the issuer");
    }
}
