/*
 * Tests importing, using, exporting and deleting symmetric session keys through the static entity
 * calls. setUp imports a plain 16-byte two-key triple-DES key with no container, so each test
 * starts with a live handle. One test instead imports a key RSA-wrapped with the container
 * certificate's public key. Another checks that deleted or never-set handles fail.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_END_ORDER;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_KEY_TYPE;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_MODE;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.veltefen.sdk.EidCardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.Enrolment;
import standin.card.StandInCard;

@RunWith(RobolectricTestRunner.class)
public class SessionKeysTest {
    private static final TEID_SYMMERTIC_ALG TDES = TEID_SYMMERTIC_ALG.TEID_ALG_TDES;
    /**
     * Two 8-byte halves, K1 then K2, making a 16-byte key.
     */
    private static final byte[] KEY = bytes("0123456789ABCDEF", "FEDCBA9876543210");
    private final KEY_HANDLE_STRUCT handle = new KEY_HANDLE_STRUCT();

    @Before
    public void setUp() throws Exception {
        StandInCard.reset();
        EidCardFactory.getEidCardInstanceForNfc(StandInCard.isoDep(true));
        assertEquals(0, ImportSessionKey.execute(TDES, KEY, null, TEID_KEY_TYPE.TEID_SIGN,
                TEID_END_ORDER.TEID_BIG_ORDER, handle));
    }

    @Test
    public void encryptsDecryptsAndExportsWithAnImportedKey() throws Exception {
        // The plaintext is exactly 24 bytes, or three 8-byte DES blocks, because NoPadding
        // requires whole blocks.
        byte[] iv = bytes("1122334455667788"), plain = "three DES blocks of 24 B".getBytes("UTF-8");
        ArrayList<Byte> encrypted = new ArrayList<>(), decrypted = new ArrayList<>(), exported = new ArrayList<>();
        assertEquals(0, SessionKeyEncrypt.execute(handle, TEID_SYMMERTIC_MODE.TEID_MODE_CBC, iv, plain, encrypted));
        Cipher tdes = Cipher.getInstance("DESede/CBC/NoPadding");
        // The JCE DESede key is built as K1 K2 K1, the 24-byte form of the two-key key. Matching
        // output therefore shows the card uses K1 for the third stage as well.
        tdes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes("0123456789ABCDEF", "FEDCBA9876543210",
                "0123456789ABCDEF"), "DESede"), new IvParameterSpec(iv));
        assertArrayEquals(tdes.doFinal(plain), array(encrypted));
        assertEquals(0, SessionKeyDecrypt.execute(handle, TEID_SYMMERTIC_MODE.TEID_MODE_CBC, iv, array(encrypted),
                decrypted));
        assertArrayEquals(plain, array(decrypted));
        assertEquals(0, ExportSessionKey.execute(handle, exported));
        // Export returns the original 16 bytes, not the expanded 24.
        assertArrayEquals(KEY, array(exported));
    }

    @Test
    public void importsAKeyWrappedForTheContainer() throws Exception {
        byte[][] containers = new byte[8][40];
        assertEquals(0, GetContainerList.execute(containers));
        // Login comes before the wrapped import, because CardCallsTest shows private-key use is
        // refused without it.
        assertEquals(0, Login.execute(Enrolment.get().pin, new UaiInfo.PinResult()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, Enrolment.get().certificate.getPublicKey());
        byte[] key = bytes("F0E1D2C3B4A59687", "0011223344556677");
        KEY_HANDLE_STRUCT wrapped = new KEY_HANDLE_STRUCT();
        // Passing containers[0] makes the call unwrap with that container's key; the export below
        // confirms the plaintext was recovered.
        assertEquals(0, ImportSessionKey.execute(TDES, rsa.doFinal(key), containers[0], TEID_KEY_TYPE.TEID_SIGN,
                TEID_END_ORDER.TEID_BIG_ORDER, wrapped));
        ArrayList<Byte> exported = new ArrayList<>();
        assertEquals(0, ExportSessionKey.execute(wrapped, exported));
        assertArrayEquals(key, array(exported));
    }

    @Test
    public void aDeletedOrUnknownHandleNoLongerWorks() {
        ArrayList<Byte> out = new ArrayList<>();
        assertEquals(0, DelSessionKey.execute(handle));
        assertEquals(0xE011000AL, ExportSessionKey.execute(handle, out));
        assertEquals(0xE011000AL, SessionKeyEncrypt.execute(handle, TEID_SYMMERTIC_MODE.TEID_MODE_ECB, null,
                new byte[8], out));
        // A default KEY_HANDLE_STRUCT that was never imported fails with the same code as a
        // deleted one.
        assertEquals(0xE011000AL, DelSessionKey.execute(new KEY_HANDLE_STRUCT()));
    }

    /**
     * Joins the hex parts and reads two digits per byte, so "0123" gives 01 23; a trailing odd
     * digit is dropped.
     */
    private static byte[] bytes(String... hex) {
        String s = String.join("", hex);
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Unboxes each element, so a null in the list would throw NullPointerException.
     */
    private static byte[] array(ArrayList<Byte> list) {
        byte[] b = new byte[list.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = list.get(i);
        }
        return b;
    }
}
