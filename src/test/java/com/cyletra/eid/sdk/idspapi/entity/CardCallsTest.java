/*
 * Exercises the static entity calls for PIN, random, container, certificate and key operations,
 * using the known Enrolment PIN, certificate and private key. setUp runs StandInCard.reset() and a
 * new factory call before each test, so PIN changes and logins from one test do not carry into the
 * next.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_ASYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_CONTAINER_INFO;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_KEY_TYPE;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.veltefen.sdk.EidCardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;

import standin.Enrolment;
import standin.card.StandInCard;

@RunWith(RobolectricTestRunner.class)
public class CardCallsTest {
    private final Enrolment enrolment = Enrolment.get();
    private final UaiInfo.PinResult pinResult = new UaiInfo.PinResult();

    @Before
    public void setUp() throws Exception {
        StandInCard.reset();
        // The returned card is discarded. The call matters only for the state it leaves behind,
        // which the static execute calls in each test then use.
        EidCardFactory.getEidCardInstanceForNfc(StandInCard.isoDep(true));
    }

    /**
     * Lists up to 8 container names of 40 bytes each and returns the first. Tests call it again
     * each time instead of caching the result.
     */
    private static byte[] container() {
        byte[][] names = new byte[8][40];
        assertEquals(0, GetContainerList.execute(names));
        return names[0];
    }

    @Test
    public void changesThePin() {
        assertEquals(0, ChangePin.execute(enrolment.pin, "13579", pinResult));
        assertEquals(0, Login.execute("13579", pinResult));
        // The old PIN now fails with the same code a wrong PIN gives in the next test.
        assertEquals(0xE01063C5L, Login.execute(enrolment.pin, pinResult));
    }

    @Test
    public void aWrongOldPinChangesNothing() {
        assertEquals(0xE01063C5L, ChangePin.execute("999999", "13579", pinResult));
        // After one wrong try, 5 retries are reported as remaining, and the original PIN still
        // logs in, so the failed change left the PIN as it was.
        assertEquals(5, pinResult.iRetryNum);
        assertEquals(0, Login.execute(enrolment.pin, pinResult));
    }

    @Test
    public void givesRandomBytesAndThePinRange() {
        byte[] first = new byte[20], second = new byte[20];
        assertEquals(0, GetRandom.execute(20, first));
        assertEquals(0, GetRandom.execute(20, second));
        // Two 20-byte draws that differ are a cheap check that the output is not fixed.
        assertFalse(Arrays.equals(first, second));
        UaiInfo.PinMinMaxLen range = new UaiInfo.PinMinMaxLen();
        assertEquals(0, GetPinRange.execute(range));
        assertEquals(4, range.ulMin);
        assertEquals(12, range.ulMax);
    }

    @Test
    public void describesTheContainerAndReadsItsCertificate() throws Exception {
        TEID_CONTAINER_INFO info = new TEID_CONTAINER_INFO();
        assertEquals(0, GetContainerInfo.execute(container(), info));
        assertEquals(TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024, info.ulSignAlg);
        // A null key-exchange algorithm is expected alongside the RSA-1024 signing one.
        assertNull(info.ulKeyExAlg);
        ByteResult cert = new ByteResult();
        assertEquals(0, GetCert.execute(container(), TEID_KEY_TYPE.TEID_SIGN, cert));
        assertArrayEquals(enrolment.certificate.getEncoded(), cert.arrData);
    }

    @Test
    public void encryptsWithThePublicKey() throws Exception {
        byte[] challenge = "server challenge 7".getBytes("UTF-8");
        // 128 bytes is one RSA-1024 block, matching the container's signing algorithm checked
        // above.
        byte[] response = new byte[128];
        assertEquals(0, PublicKeyCalc.execute(container(), true, TEID_KEY_TYPE.TEID_SIGN, challenge, response));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, enrolment.privateKey);
        assertArrayEquals(challenge, rsa.doFinal(response));
        byte[] again = new byte[128];
        assertEquals(0, PublicKeyCalc.execute(container(), true, TEID_KEY_TYPE.TEID_SIGN, challenge, again));
        assertFalse(Arrays.equals(response, again)); // random padding
    }

    @Test
    public void afterLogoutThePrivateKeyNeedsThePinAgain() {
        byte[] digest = new byte[20], out = new byte[128];
        assertEquals(0, Login.execute(enrolment.pin, pinResult));
        assertEquals(0, PrivateKeyCalc.execute(container(), true, TEID_KEY_TYPE.TEID_SIGN, digest, out));
        assertEquals(0, Logout.execute());
        // The same private-key call that succeeded after login now returns an error code once
        // logged out.
        assertEquals(0xE0106982L, PrivateKeyCalc.execute(container(), true, TEID_KEY_TYPE.TEID_SIGN, digest, out));
    }
}
