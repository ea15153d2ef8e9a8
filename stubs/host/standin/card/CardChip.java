// Stand-in for the chip of a UnionPay bank card that carries the eID application (a device). It answers the
// command APDUs the SDK sends over NFC, computing each answer from its own state: the files personalised from the
// enrolment record, the PIN and its tries, the selected application and file, the PIN state, a running hash, and the
// session keys (DES and two-key TDES, computed with javax.crypto) with a running cipher operation.
// The same chip without the eID application is a plain UnionPay bank card.
package standin.card;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.Enrolment;

final class CardChip {
    /** Historical bytes of the ATS: those of the ATR pattern 3B 6B 00 00 FF 86 88 ... that CardDetector knows. */
    static final byte[] HISTORICAL_BYTES = hex("FF86884343424A30312011");

    private static final byte[] EID_AID = hex("A000000003454944");
    private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] UNIONPAY_DEBIT = hex("A000000333010101");
    private static final String CONTAINER = "{4A7A26B1-ABA5-48ef-8B6A-24A4BA42E787}";
    private static final int PIN_TRIES = 6;

    // Elementary files of the eID application
    private static final int ABILITY = 0x4000, CONTAINER_COUNT = 0x3001, CARD_INFO = 0x0FFE,
            CONTAINER_MAP = 0x0FFD, CONTAINERS = 0x0FFF, SIGN_CERT = 0x1011;
    // Keys of the eID application (used by reference, never read out)
    private static final int SIGN_PRIVATE_KEY = 0x1012, SIGN_PUBLIC_KEY = 0x1013;

    private enum App { MF, EID, PSE, PPSE, UNIONPAY }

    private static final class Sw extends Exception {
        final int sw;

        Sw(int sw) {
            super(null, null, false, false);
            this.sw = sw;
        }
    }

    private final boolean withEid;
    private final SecureRandom random = new SecureRandom();

    // Kept while the card is out of the field
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final Map<Integer, RSAPrivateKey> privateKeys = new HashMap<>();
    private final Map<Integer, RSAPublicKey> publicKeys = new HashMap<>();
    private byte[] bankRecord;
    private byte[] pinBlock;
    private int triesLeft;

    // Lost at power-on and when another application is selected
    private App app;
    private int currentFile;
    private boolean pinVerified;
    private MessageDigest digest;
    private final Map<Integer, SessionKey> sessionKeys = new HashMap<>();
    private Cipher cipher;

    CardChip(boolean withEid) {
        this.withEid = withEid;
        personalise();
    }

    /** Back to the state the card left the issuer in: files, keys, PIN and its tries. */
    synchronized void personalise() {
        Enrolment e = Enrolment.get();
        files.clear();
        privateKeys.clear();
        publicKeys.clear();
        if (withEid) {
            files.put(ABILITY, abilityFile(e.idCarrier));
            files.put(CONTAINER_COUNT, new byte[] {1});
            files.put(CARD_INFO, cardInfoFile(1));
            files.put(CONTAINER_MAP, new byte[] {0x00, 0x01}); // big-endian mask: bit i = record i in use
            files.put(CONTAINERS, containerRecord());
            try {
                files.put(SIGN_CERT, e.certificate.getEncoded());
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException(ex);
            }
            privateKeys.put(SIGN_PRIVATE_KEY, (RSAPrivateKey) e.privateKey);
            publicKeys.put(SIGN_PUBLIC_KEY, (RSAPublicKey) e.certificate.getPublicKey());
        }
        bankRecord = tlv(0x70, tlv(0x57, track2(e.bankCardNumber)));
        pinBlock = pinBlock(e.pin);
        triesLeft = PIN_TRIES;
        powerOn();
    }

    /** The card enters the field: nothing selected, no PIN verified, no session keys. */
    synchronized void powerOn() {
        enter(null);
    }

    synchronized byte[] transmit(byte[] apdu) {
        try {
            Command c = new Command(apdu);
            switch (c.cla << 8 | c.ins) {
                case 0x00A4: return select(c);
                case 0x00B0: return readBinary(c);
                case 0x00B2: return readRecord(c);
                case 0x0020: return verify(c);
                case 0x0084: return getChallenge(c);
                case 0x80C4: return hash(c);
                case 0x8048: return privateKeyOperation(c);
                case 0x8046: return publicKeyOperation(c);
                case 0x805E: return changePin(c);
                case 0x804A: return sessionKey(c);
                case 0x80D8: return exportSessionKey(c);
                case 0x80FA: return sessionKeyCipher(c);
                default:
                    throw new Sw(c.cla == 0x00 || c.cla == 0x80 ? 0x6D00 : 0x6E00);
            }
        } catch (Sw e) {
            return new byte[] {(byte) (e.sw >> 8), (byte) e.sw};
        }
    }

    private byte[] select(Command c) throws Sw {
        if (c.p1 == 0x04) {
            App target = application(c.data);
            if (target == null) {
                throw new Sw(0x6A82);
            }
            enter(target);
            return ok(tlv(0x6F, tlv(0x84, c.data), tlv(0xA5, tlv(0x50, label(target)))));
        }
        if (c.p1 != 0x00 || c.data.length != 2) {
            throw new Sw(0x6A86);
        }
        int fid = (c.data[0] & 0xFF) << 8 | (c.data[1] & 0xFF);
        if (fid == 0x3F00 && withEid) {
            enter(App.MF);
            return ok(tlv(0x62, tlv(0x83, c.data)));
        }
        if (app != App.EID || !files.containsKey(fid)) {
            throw new Sw(0x6A82);
        }
        currentFile = fid;
        return ok(tlv(0x62, tlv(0x83, c.data), tlv(0x80, shortBytes(files.get(fid).length))));
    }

    private byte[] readBinary(Command c) throws Sw {
        if (currentFile < 0) {
            throw new Sw(0x6986);
        }
        if ((c.p1 & 0x80) != 0) {
            throw new Sw(0x6A86);
        }
        byte[] file = files.get(currentFile);
        int offset = c.p1 << 8 | c.p2;
        if (offset > file.length) {
            throw new Sw(0x6B00);
        }
        int wanted = c.le < 0 ? 0 : c.le == 0 ? Math.min(256, file.length - offset) : c.le;
        int n = Math.min(wanted, file.length - offset);
        byte[] out = Arrays.copyOfRange(file, offset, offset + n);
        return n < wanted ? respond(out, 0x6282) : ok(out);
    }

    private byte[] readRecord(Command c) throws Sw {
        if ((c.p2 & 0x07) != 0x04) {
            throw new Sw(0x6A86);
        }
        int sfi = c.p2 >> 3;
        if (app != App.UNIONPAY || sfi != 1 || c.p1 != 1) {
            throw new Sw(0x6A83);
        }
        if (c.le > 0 && c.le != bankRecord.length) {
            throw new Sw(0x6C00 | bankRecord.length);
        }
        return ok(bankRecord);
    }

    private byte[] verify(Command c) throws Sw {
        if (app != App.EID) {
            throw new Sw(0x6985);
        }
        if (c.p1 != 0x00 || c.p2 != 0x00) {
            throw new Sw(0x6A86);
        }
        if (c.data.length == 0 && triesLeft > 0) { // only asks for the PIN state
            if (pinVerified) {
                return ok(new byte[0]);
            }
            throw new Sw(0x63C0 | triesLeft);
        }
        checkPin(c.data);
        return ok(new byte[0]);
    }

    /** 80 5E 01 00: the old PIN, FF, the new PIN (each BCD as in VERIFY); a wrong old PIN counts as a failed try. */
    private byte[] changePin(Command c) throws Sw {
        if (app != App.EID) {
            throw new Sw(0x6985);
        }
        if (c.p1 != 0x01 || c.p2 != 0x00) {
            throw new Sw(0x6A86);
        }
        int separator = 0;
        while (separator < c.data.length && c.data[separator] != (byte) 0xFF) {
            separator++;
        }
        if (separator == 0 || separator >= c.data.length - 1) {
            throw new Sw(0x6A80);
        }
        checkPin(Arrays.copyOfRange(c.data, 0, separator));
        pinBlock = Arrays.copyOfRange(c.data, separator + 1, c.data.length);
        return ok(new byte[0]);
    }

    private void checkPin(byte[] block) throws Sw {
        if (triesLeft == 0) {
            throw new Sw(0x6983);
        }
        if (!Arrays.equals(block, pinBlock)) {
            triesLeft--;
            pinVerified = false;
            throw new Sw(0x63C0 | triesLeft);
        }
        triesLeft = PIN_TRIES;
        pinVerified = true;
    }

    private byte[] getChallenge(Command c) throws Sw {
        if (c.le != 8) {
            throw new Sw(0x6700);
        }
        byte[] challenge = new byte[8];
        random.nextBytes(challenge);
        return ok(challenge);
    }

    /** 80 C4: P2 01 SHA-1, 02 SHA-256; P1 81 one chunk, 00 first, 02 next, 83 last, 41 empty message. */
    private byte[] hash(Command c) throws Sw {
        requireEid();
        String algorithm = c.p2 == 0x01 ? "SHA-1" : c.p2 == 0x02 ? "SHA-256" : null;
        if (algorithm == null) {
            throw new Sw(0x6A86);
        }
        switch (c.p1) {
            case 0x81:
                return ok(messageDigest(algorithm).digest(value(c.data, 0xC1)));
            case 0x41:
                return ok(messageDigest(algorithm).digest());
            case 0x00:
                digest = messageDigest(algorithm);
                digest.update(value(c.data, 0xC1));
                return ok(new byte[0]);
            case 0x02:
            case 0x83:
                if (digest == null || !digest.getAlgorithm().equals(algorithm)) {
                    throw new Sw(0x6985);
                }
                digest.update(value(c.data, 0xC1));
                if (c.p1 == 0x02) {
                    return ok(new byte[0]);
                }
                byte[] out = digest.digest();
                digest = null;
                return ok(out);
            default:
                throw new Sw(0x6A86);
        }
    }

    /** 80 48 40 00: raw RSA-1024 with the private key named in C2, on the 128 bytes in C1; needs the PIN. */
    private byte[] privateKeyOperation(Command c) throws Sw {
        requireEid();
        if (c.p1 != 0x40 || c.p2 != 0x00) {
            throw new Sw(0x6A86);
        }
        return ok(privateKey(value(c.data, 0xC2), value(c.data, 0xC1)));
    }

    private byte[] privateKey(byte[] keyId, byte[] input) throws Sw {
        RSAPrivateKey key = privateKeys.get(fid(keyId));
        if (key == null) {
            throw new Sw(0x6A88);
        }
        if (!pinVerified) {
            throw new Sw(0x6982);
        }
        return rsa(input, key.getPrivateExponent(), key.getModulus());
    }

    /** 80 46 C0 00: raw RSA-1024 with the public key named in C0, on the 128 bytes in C1. */
    private byte[] publicKeyOperation(Command c) throws Sw {
        requireEid();
        if (c.p1 != 0xC0 || c.p2 != 0x00) {
            throw new Sw(0x6A86);
        }
        RSAPublicKey key = publicKeys.get(fid(value(c.data, 0xC0)));
        if (key == null) {
            throw new Sw(0x6A88);
        }
        return ok(rsa(value(c.data, 0xC1), key.getPublicExponent(), key.getModulus()));
    }

    private static byte[] rsa(byte[] input, BigInteger exponent, BigInteger modulus) throws Sw {
        int size = (modulus.bitLength() + 7) / 8;
        if (input.length != size) {
            throw new Sw(0x6700);
        }
        BigInteger m = new BigInteger(1, input);
        if (m.compareTo(modulus) >= 0) {
            throw new Sw(0x6A80);
        }
        return unsigned(m.modPow(exponent, modulus), size);
    }

    /**
     * 80 4A: P1 FF deletes the session key in slot P2 & 07. Else imports one, P1 = algorithm (04 DES, 05 TDES):
     * plain in C1, or (P2 bit 80) wrapped in C1 for the private key named in C2 (PKCS#1 v1.5 type 2; needs the PIN).
     * Answers the slot (one byte).
     */
    private byte[] sessionKey(Command c) throws Sw {
        requireEid();
        if (c.p1 == 0xFF) {
            if (sessionKeys.remove(c.p2 & 0x07) == null) {
                throw new Sw(0x6A88);
            }
            return ok(new byte[0]);
        }
        byte[] key = value(c.data, 0xC1);
        if ((c.p2 & 0x80) != 0) {
            byte[] block = privateKey(value(c.data, 0xC2), key);
            int end = 2;
            while (end < block.length && block[end] != 0) {
                end++;
            }
            if (block[0] != 0 || block[1] != 2 || end < 10 || end == block.length) {
                throw new Sw(0x6A80);
            }
            key = Arrays.copyOfRange(block, end + 1, block.length);
        }
        SessionKey sessionKey = new SessionKey(c.p1, key);
        int slot = 0;
        while (sessionKeys.containsKey(slot)) {
            slot++;
        }
        if (slot > 7) {
            throw new Sw(0x6A84);
        }
        sessionKeys.put(slot, sessionKey);
        return ok(new byte[] {(byte) slot});
    }

    /** 80 D8: the session key in slot P2 & 07, of algorithm P1, as C1 LL key. */
    private byte[] exportSessionKey(Command c) throws Sw {
        requireEid();
        SessionKey key = sessionKeys.get(c.p2 & 0x07);
        if (key == null || key.algorithm != c.p1) {
            throw new Sw(0x6A88);
        }
        return ok(tlv(0xC1, key.value));
    }

    /**
     * 80 FA: encrypts or decrypts whole blocks with a session key. P1 00 one command, 01 first, 02 next, 03 last;
     * P2 80 decrypt, 01 CBC. A first or only command starts with the key reference 00 00 00 slot, then the IV in CBC.
     */
    private byte[] sessionKeyCipher(Command c) throws Sw {
        requireEid();
        byte[] data = c.data;
        if (c.p1 == 0x00 || c.p1 == 0x01) {
            SessionKey key = data.length >= 4 ? sessionKeys.get(fid(Arrays.copyOfRange(data, 2, 4))) : null;
            if (key == null) {
                throw new Sw(0x6A88);
            }
            int ivLength = (c.p2 & 0x01) != 0 ? 8 : 0;
            if (data.length < 4 + ivLength) {
                throw new Sw(0x6700);
            }
            cipher = key.cipher((c.p2 & 0x80) != 0, ivLength == 0 ? null : Arrays.copyOfRange(data, 4, 4 + ivLength));
            data = Arrays.copyOfRange(data, 4 + ivLength, data.length);
        } else if (c.p1 > 0x03) {
            throw new Sw(0x6A86);
        } else if (cipher == null) {
            throw new Sw(0x6985);
        }
        if (data.length == 0 || data.length % 8 != 0) {
            cipher = null;
            throw new Sw(0x6700);
        }
        byte[] out = cipher.update(data);
        if (c.p1 == 0x00 || c.p1 == 0x03) {
            cipher = null;
        }
        return ok(out);
    }

    private void requireEid() throws Sw {
        if (app != App.EID) {
            throw new Sw(0x6D00);
        }
    }

    private void enter(App target) {
        app = target;
        currentFile = -1;
        pinVerified = false;
        digest = null;
        sessionKeys.clear();
        cipher = null;
    }

    private App application(byte[] aid) {
        if (withEid && Arrays.equals(aid, EID_AID)) {
            return App.EID;
        }
        if (Arrays.equals(aid, PSE)) {
            return App.PSE;
        }
        if (Arrays.equals(aid, PPSE)) {
            return App.PPSE;
        }
        if (Arrays.equals(aid, UNIONPAY_DEBIT)) {
            return App.UNIONPAY;
        }
        return null;
    }

    private static byte[] label(App app) {
        String label = app == App.EID ? "eID" : app == App.UNIONPAY ? "UnionPay Debit" : "Payment System";
        return label.getBytes(StandardCharsets.US_ASCII);
    }

    /** 64 bytes: algorithm masks, issuer, idCarrier at 8-15, versions, file-system version 01 01 at 24-25. */
    private static byte[] abilityFile(byte[] idCarrier) {
        ByteBuffer b = ByteBuffer.allocate(64);
        b.putShort((short) 0x000C); // symmetric algorithms: DES, TDES
        b.putShort((short) 0x0001); // asymmetric algorithms: RSA-1024
        b.putShort((short) 0x0006); // hash algorithms: SHA-1, SHA-256
        b.put(new byte[] {0x00, 0x01}); // issuer organisation code
        b.put(idCarrier, 0, 8);
        b.put((byte) 0x01); // 16: DLL version
        b.put(new byte[] {0x02, 0x01}); // 17-18: COS version 1.2, little-endian
        b.put(new byte[] {0x01, 0x01}); // 19-20: chip version
        b.put(new byte[] {0x00, 0x00}); // 21-22: no Java
        b.put((byte) 0x01); // 23: public keys computed on the card
        b.put(new byte[] {0x01, 0x01}); // 24-25: file-system version 257
        return b.array();
    }

    /** 24 bytes: file-system version, container count, then the ids of the files that describe the containers. */
    private static byte[] cardInfoFile(int containerCount) {
        ByteBuffer b = ByteBuffer.allocate(24);
        b.put(new byte[] {0x01, 0x01}).put((byte) containerCount).put((byte) PIN_TRIES);
        b.putShort((short) ABILITY).putShort((short) CONTAINER_COUNT).putShort((short) CONTAINER_MAP)
                .putShort((short) CONTAINERS);
        return b.array();
    }

    /** One 60-byte container record: name, algorithms, six file ids, flags (layout in /tmp/team/RULES.md). */
    private static byte[] containerRecord() {
        ByteBuffer b = ByteBuffer.allocate(60);
        b.put(CONTAINER.getBytes(StandardCharsets.US_ASCII)).position(40);
        b.put((byte) 0x00); // key exchange algorithm: none
        b.put((byte) 0x01); // signature algorithm: RSA-1024
        b.putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putShort((short) SIGN_CERT).putShort((short) SIGN_PRIVATE_KEY).putShort((short) SIGN_PUBLIC_KEY);
        b.putInt(0x00000002); // flags: bit 0 key exchange pair present, bit 1 signature pair present
        return b.array();
    }

    /** Track-2 equivalent data: PAN, separator D, expiry YYMM, service code, discretionary data, F to a whole byte. */
    private static byte[] track2(String pan) {
        String t = pan + "D" + "3012" + "220" + "00000";
        return hex(t.length() % 2 == 1 ? t + "F" : t);
    }

    private static byte[] pinBlock(String pin) {
        return hex(pin.length() % 2 == 1 ? pin + "F" : pin);
    }

    /** The value of the first TLV with this one-byte tag; lengths in 1, 81 xx or 82 xx xx form. */
    private static byte[] value(byte[] data, int tag) throws Sw {
        int i = 0;
        while (i + 1 < data.length) {
            int t = data[i++] & 0xFF;
            int len = data[i++] & 0xFF;
            if (len == 0x81 || len == 0x82) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) {
                    len = len << 8 | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                break;
            }
            if (t == tag) {
                return Arrays.copyOfRange(data, i, i + len);
            }
            i += len;
        }
        throw new Sw(0x6A80);
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.writeBytes(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.size() > 0x7F) {
            out.write(0x81);
        }
        out.write(value.size());
        out.writeBytes(value.toByteArray());
        return out.toByteArray();
    }

    private static MessageDigest messageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(BigInteger v, int size) {
        byte[] raw = v.toByteArray();
        byte[] out = new byte[size];
        int n = Math.min(raw.length, size);
        System.arraycopy(raw, raw.length - n, out, size - n, n);
        return out;
    }

    private static int fid(byte[] id) throws Sw {
        if (id.length != 2) {
            throw new Sw(0x6A80);
        }
        return (id[0] & 0xFF) << 8 | (id[1] & 0xFF);
    }

    private static byte[] shortBytes(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    private static byte[] ok(byte[] data) {
        return respond(data, 0x9000);
    }

    private static byte[] respond(byte[] data, int sw) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) (sw >> 8);
        out[data.length + 1] = (byte) sw;
        return out;
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** A session key: algorithm 04 DES (8 bytes) or 05 two-key TDES (16 bytes). */
    private static final class SessionKey {
        final int algorithm;
        final byte[] value;

        SessionKey(int algorithm, byte[] value) throws Sw {
            if (algorithm != 0x04 && algorithm != 0x05) {
                throw new Sw(0x6A86);
            }
            if (value.length != (algorithm == 0x04 ? 8 : 16)) {
                throw new Sw(0x6A80);
            }
            this.algorithm = algorithm;
            this.value = value;
        }

        Cipher cipher(boolean decrypt, byte[] iv) {
            String name = algorithm == 0x04 ? "DES" : "DESede";
            byte[] key = algorithm == 0x04 ? value : ByteBuffer.allocate(24).put(value).put(value, 0, 8).array();
            try {
                Cipher c = Cipher.getInstance(name + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
                int mode = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
                if (iv == null) {
                    c.init(mode, new SecretKeySpec(key, name));
                } else {
                    c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv));
                }
                return c;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A short command APDU: header, then Lc and data and/or Le. le: -1 absent, 0 for "00" (up to 256). */
    private static final class Command {
        final int cla, ins, p1, p2, le;
        final byte[] data;

        Command(byte[] apdu) throws Sw {
            if (apdu.length < 4) {
                throw new Sw(0x6700);
            }
            cla = apdu[0] & 0xFF;
            ins = apdu[1] & 0xFF;
            p1 = apdu[2] & 0xFF;
            p2 = apdu[3] & 0xFF;
            if (apdu.length <= 5) {
                data = new byte[0];
                le = apdu.length == 5 ? apdu[4] & 0xFF : -1;
                return;
            }
            int lc = apdu[4] & 0xFF;
            if (lc == 0 || (apdu.length != 5 + lc && apdu.length != 6 + lc)) {
                throw new Sw(0x6700);
            }
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
            le = apdu.length == 6 + lc ? apdu[5 + lc] & 0xFF : -1;
        }
    }
}
