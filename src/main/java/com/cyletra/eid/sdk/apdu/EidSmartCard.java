/*
 * Implements a smart card's command set on top of CardProtocol. Each operation becomes one or more
 * APDUs built with ApduBuilder and sent through the inherited reader: selecting and reading files,
 * checking and changing PINs, hashing, symmetric and asymmetric crypto, importing and exporting
 * keys, and fetching random bytes. A status word other than 0x9000 is folded into the result as
 * 0xe0100000 | SW, and most paths also store the result in the inherited lastError. Hashing and
 * block ciphering split long input into ordered first, middle and final calls. Lazily built static
 * tables map enum constants to the case numbers the switches use.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every public method returns a long status that is 0 on success. The constructor fixes the
 * inherited limits that the rest of the class reads.
 */
public final class EidSmartCard extends CardProtocol {

    /**
     * Caches for the enum-to-case tables. Each stays null until its getter first runs and is
     * reused after that. A slot that was never assigned holds 0, which every switch treats as
     * unsupported.
     */
    private static int[] asymAlgOrdinals;
    private static int[] hashAlgOrdinals;
    private static int[] symmAlgOrdinals;
    private static int[] endOrderOrdinals;
    private static int[] symmModeOrdinals;

    /**
     * Sets the inherited limits for this card type. getPinLimits reports the PIN length range
     * 4..12, and lcSize 1 makes every Lc built with intToByteList a single byte.
     */
    public EidSmartCard() {
        rangeStart = 4;
        rangeEnd = 12;
        maxOffset = 32767;
        maxFileId = 65535;
        maxSessionKeyIndex = 5;
        lcSize = 1;
        // Passed to every ApduBuilder this class creates, together with the EID_SMARTCARD channel
        // type.
        channel = 0x1000;
        // Caps each READ BINARY in readRecord. A 500-byte read goes out as 240, 240 and 20 bytes.
        readChunkLength = 240; // length for reading per time
    }

    /**
     * Sends the hash command (CLA 0x80, INS 0xC4) with P1 = type | action and P2 = hashAlg. The
     * body is a TLV list: tag C0 carries the 2-byte keyId and tag C1 carries the data. On 0x9000
     * with a non-empty response, the response is copied into result. Otherwise result is left
     * untouched, so it keeps whatever an earlier call stored.
     */
    private long transmitData(byte type, byte action, byte hashAlg, int keyId, byte[] passthroughData, ByteResult result) {
        byte p1 = (byte) (type | action);
        byte len = 0;
        ArrayList<Byte> data = new ArrayList<Byte>();
        if (type == (byte) 0x80) {
            if (action == 0x01 || action == 0x03) {
                // Lc counts the C1 tag and length (2) plus the C0 tag, length and two id bytes
                // (4). A 22-byte final block gives 22 + 2 + 4 = 28.
                len = (byte) (passthroughData.length + 2 + 4);
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.addAll(ByteUtils.intToByteList(keyId, 2));
                data.add((byte) 0xc1);
                data.add((byte) passthroughData.length);
                data.addAll(ByteUtils.bytesToByteList(passthroughData));
            } else {
                // For the first (0) and middle (2) hash actions the key tag is omitted and P1 is
                // the bare action, so the card sees P1 0x00 or 0x02 without the 0x80 bit.
                p1 = action;
                len = (byte) (passthroughData.length + 2);
                data.add((byte) 0xc1);
                data.add((byte) passthroughData.length);
                data.addAll(ByteUtils.bytesToByteList(passthroughData));
            }
        } else if (type == (byte) 0) {
            // Data-only hashing. P1 is 0 | action, so the action itself becomes P1.
            len = (byte) (passthroughData.length + 2);
            data.add((byte) 0xc1);
            data.add((byte) passthroughData.length);
            data.addAll(ByteUtils.bytesToByteList(passthroughData));
        } else if (type == (byte) 0x40) {
            // Key-only hashing sends just the C0 key tag. passthroughData is not read here, which
            // matters because hash passes null data on this path when its input list was null.
            len = 4;
            data.add((byte) 0xc0);
            data.add((byte) 0x02);
            data.addAll(ByteUtils.intToByteList(keyId, 2));
        }

        // The body array holds only the Lc byte. The TLV bytes in data follow it in the built
        // command.
        byte[] body = new byte[]{len};
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        builder.setCommand(
                (byte) 0x80, // mCLA
                (byte) 0xc4, // mINS
                p1, // mP1
                hashAlg, // mP2
                body, // mBody
                data);
        long ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0L) {
            lastError = ucRet;
            ucRet = lastError;
            return ucRet;
        }
        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            // The status word fills the low 16 bits of the error. For example, SW 0x6A82 gives
            // 0xe0106a82.
            lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            ucRet = lastError;
            return ucRet;
        } else if (ret.arrData != null && ret.arrData.length > 0) {
            // result's array is reused when it already has the right length and replaced
            // otherwise, so a caller-held reference to the old array may not see the new bytes.
            if (result.arrData == null || result.arrData.length != ret.arrData.length)
                result.arrData = new byte[ret.arrData.length];
            System.arraycopy(ret.arrData, 0, result.arrData, 0, ret.arrData.length);
        }
        return 0L;
    }

    /**
     * Sends SELECT (CLA 0x00, INS 0xA4) with P1 = selectType and P2 0. Type 0 selects by a 2-byte
     * file id taken from fileFdb. Type 4 selects by the bytes in fileData, with Lc set to their
     * count. Any other type returns a parameter error without touching lastError. Response data is
     * discarded and only the status word is checked.
     */
    private long sendCommand(byte selectType, int fileFdb, ArrayList<Byte> fileData) {
        long ucRet = 0L;
        ArrayList<Byte> body = new ArrayList<>();
        ArrayList<Byte> data;

        // 判断输入的规范性
        if (reader == null) {
            lastError = 0xe0130019L;
            ucRet = lastError;
            return ucRet;
        }

        switch (selectType) {
            case 0: {
                body.add((byte) 0x02);
                // For example, fileFdb 0x4000 becomes Lc 02 followed by 40 00.
                data = ByteUtils.intToByteList(fileFdb, 2);
                break;
            }
            case 4: {
                // Lc is the list size cast to a byte. fileData must be non-null on this path, and
                // only sizes up to 255 are encoded faithfully.
                body.add((byte) fileData.size());
                data = new ArrayList<>(fileData);
                break;
            }
            default: {
                return 0xe0100005L; // 参数错误
            }
        }

        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        builder.setCommand(
                (byte) 0x00, // mCLA
                (byte) 0xa4, // mINS
                selectType, // mP1
                (byte) 0x00, // mP2
                body, // mBody
                data);
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();
        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0) {
            lastError = ucRet;
            ucRet = lastError;
            return ucRet;
        }
        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            lastError = 0xe0100000L | iSW; // 母卡的指令执行错
            ucRet = lastError;
            return ucRet;
        }
        return 0L;
    }

    /**
     * Builds a table indexed by TEID_ASYMMERTIC_ALG ordinal: RSA1024 → 1, RSA1280 → 2, RSA2048 →
     * 3, SM2_1 → 4, SM2_2 → 5, SM2_3 → 6. Each store sits in its own try, so if a constant is
     * absent from the enum at run time, the NoSuchFieldError is swallowed and that slot stays 0
     * instead of aborting the whole table.
     */
    private static int[] getAsymAlgOrdinals() {
        int[] cached = asymAlgOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] ordinals = new int[Constants.TEID_ASYMMERTIC_ALG.values().length];

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_3.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {
            }

            asymAlgOrdinals = ordinals;
            return ordinals;
        }
    }

    /**
     * Same scheme for hash algorithms: SM3 → 1, SHA1 → 2, SHA256 → 3, MD5 → 4. hash accepts only
     * cases 1 to 3.
     */
    private static int[] getHashAlgOrdinals() {
        int[] cached = hashAlgOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] ordinals = new int[Constants.TEID_HASH_ALG.values().length];

            try {
                ordinals[Constants.TEID_HASH_ALG.TEID_ALG_MD5.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_HASH_ALG.TEID_ALG_SHA1.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_HASH_ALG.TEID_ALG_SHA256.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_HASH_ALG.TEID_ALG_SM3.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            hashAlgOrdinals = ordinals;
            return ordinals;
        }
    }

    /**
     * Same scheme for symmetric algorithms: SM1 → 1, SMS4 → 2, DES → 3, TDES → 4, TDES_192 → 5,
     * AES → 6, SM1_16 → 7, SSF33 → 8, TEID_ALG_0XFF → 9. exportKey, importKey and cipherData each
     * accept a different subset of these.
     */
    private static int[] getSymmAlgOrdinals() {
        int[] cached = symmAlgOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] ordinals = new int[Constants.TEID_SYMMERTIC_ALG.values().length];

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF.ordinal()] = 9;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_AES.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_DES.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SM1.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SM1_16.ordinal()] = 7;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SMS4.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SSF33.ordinal()] = 8;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_TDES.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_TDES_192.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }

            symmAlgOrdinals = ordinals;
            return ordinals;
        }
    }

    /**
     * Maps TEID_SMALL_ORDER → 1 and TEID_BIG_ORDER → 2. importKey turns case 2 into the 0x10 bit
     * of P2.
     */
    private static int[] getEndOrderOrdinals() {
        int[] cached = endOrderOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] ordinals = new int[Constants.TEID_END_ORDER.values().length];

            try {
                ordinals[Constants.TEID_END_ORDER.TEID_BIG_ORDER.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_END_ORDER.TEID_SMALL_ORDER.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            endOrderOrdinals = ordinals;
            return ordinals;
        }
    }

    /**
     * Maps ECB → 1, CBC → 2, CFB → 3 and OFB → 4. cipherBlock and cipherData accept only 1 and 2.
     */
    private static int[] getSymmModeOrdinals() {
        int[] cached = symmModeOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] ordinals = new int[Constants.TEID_SYMMERTIC_MODE.values().length];

            try {
                ordinals[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_CBC.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_CFB.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_ECB.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                ordinals[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_OFB.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            symmModeOrdinals = ordinals;
            return ordinals;
        }
    }

    @Override
    public final long logout() {
        return setDirectMode(true);
    }

    @Override
    public final long selectFile(int fileFdb) {
        ArrayList<Byte> fileData = new ArrayList();
        return sendCommand((byte) 0, fileFdb, fileData);
    }

    @Override
    public final long readRecord(int fsID, int offset, int readLen, ArrayList<Byte> data) {
        long ucRet = 0L;
        int readPos = 0;
        if (reader == null) {
            lastError = 0xe0130019L;
            return lastError;
        }
        // 判断输入的规范性
        if (!checkFileOffset(0L)) {
            // A fixed error code, returned without updating lastError.
            return 3759144990L;
        }
        // 先选中FsID对应的file
        ucRet = selectFile(fsID);
        if (ucRet != 0L) {
            return ucRet;
        }
        if (readLen == 0) {
            return sendCommand((byte) fsID, 0, data);
        }
        while (readLen > 0) {
            byte p1 = (byte) ((readPos >> 8) & 0xFF); // 读取位置高字节
            byte p2 = (byte) (readPos & 0xFF); // 读取位置低字节
            byte chunkLen;
            if (readChunkLength < readLen) {
                // 240 cast to a byte is -16. The & 0xFF masks below bring it back to 240 for the
                // counters.
                chunkLen = (byte) readChunkLength; // 每次读取长度
            } else {
                chunkLen = (byte) readLen;
            }

            byte[] le = new byte[]{chunkLen};

            ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
            builder.setCommand(
                    (byte) 0x00, // mCLA
                    (byte) 0xb0, // mINS
                    p1, // mP1
                    p2, // mP2
                    le // mLe
            );
            ByteResult ret = new ByteResult();
            ByteResult sw = new ByteResult();
            ucRet = reader.SendApdu(builder.build(), ret, sw);
            if (ucRet != 0L) {
                lastError = ucRet;
                return lastError;
            }

            // 对返回的SW的处理
            int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
            if (iSW != 0x9000) {
                lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
                return lastError;
            }
            if (ret.arrData != null) {
                for (int i = 0; i < ret.arrData.length; i++) {
                    data.add(ret.arrData[i]);
                }
                // Both counters advance by the requested chunk length, not by the number of bytes
                // the card actually returned.
                readLen = readLen - (chunkLen & 0xFF);
                readPos = readPos + (chunkLen & 0xFF); // 读取的偏移量叠加
            } else {
                // A response with no data ends the loop early, and the method still reports
                // success with whatever has been gathered.
                break;
            }
        }

        return 0L;
    }

    @Override
    public final long exportKey(int ucKeyIdx, Constants.TEID_SYMMERTIC_ALG algID, ArrayList<Byte> pWrappedKey) {
        ArrayList body = new ArrayList();
        this.lastError = 0xe0100001L;
        if (pWrappedKey == null || algID == null) {
            this.lastError = 0xe0100005L;
        }

        // Existing contents are cleared, so on success the list holds exactly the returned key
        // bytes.
        if (pWrappedKey.size() > 0) {
            pWrappedKey.clear();
        }

        if (!this.checkSessionKeyIndex(ucKeyIdx & 7)) {
            return this.lastError;
        } else {
            int p1;
            int cmkeyLen;
            // Selects the card code and key length: SM1 and SM1_16 → 1/16, SSF33 → 2/16, DES →
            // 4/8, TDES → 5/16, TDES_192 → 6/24, AES → 7/16. SMS4 and TEID_ALG_0XFF fall to the
            // unsupported-algorithm error.
            switch (getSymmAlgOrdinals()[algID.ordinal()]) {
                case 1:
                case 7:
                    p1 = 1;
                    cmkeyLen = 16;
                    break;
                default:
                    this.lastError = 0xe0100007L;
                    return this.lastError;
                case 3:
                    p1 = 4;
                    cmkeyLen = 8;
                    break;
                case 4:
                    p1 = 5;
                    cmkeyLen = 16;
                    break;
                case 5:
                    p1 = 6;
                    cmkeyLen = 24;
                    break;
                case 6:
                    p1 = 7;
                    cmkeyLen = 16;
                    break;
                case 8:
                    p1 = 2;
                    cmkeyLen = 16;
            }

            // Subtraction binds tighter than & and |, so this is (ucKeyIdx - 1) & 7, turning a
            // 1-based index into a 0-based one. ucKeyIdx 3 gives P2 0x02.
            byte p2 = (byte) (0 | ucKeyIdx - 1 & 7);
            body.add((byte) 0x80);
            body.add((byte) 0xd8);
            body.add((byte) p1);
            body.add(p2);
            // Le counts two leading bytes plus the key. TDES_192 asks for 26 bytes, and 24 of them
            // reach pWrappedKey.
            body.add((byte) (cmkeyLen + 2));

            ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
            builder.setCommand(body);

            ByteResult retData = new ByteResult();
            ByteResult retSw = new ByteResult();
            long ret = reader.SendApdu(builder.build(), retData, retSw);
            if (ret != 0L) {
                this.lastError = ret;
                return this.lastError;
            } else {
                int swData = ByteUtils.bytesToUnsignedShort(retSw.arrData);
                if (swData != 0x9000) {
                    this.lastError = 0xe0100000L | swData;
                    return this.lastError;
                }
                // Expects a response of at least two bytes. A null or shorter array makes
                // copyOfRange throw instead of returning a status.
                byte[] cmKey = Arrays.copyOfRange(retData.arrData, 2, retData.arrData.length);

                for (int i = 0; i < cmKey.length; i++) {
                    pWrappedKey.add(cmKey[i]);
                }
                return 0L;
            }
        }
    }

    @Override
    public final long symmetricCrypt(int ucKeyIdx, Constants.TEID_SYMMERTIC_MODE encMode, ArrayList<Byte> arucIV, Constants.TEID_SYMMERTIC_ALG algID, ArrayList<Byte> pInData, ArrayList<Byte> pOutData) {
        // Encrypts via cipherData. The parameters are passed to cipherData in its own order
        // (algorithm before key index), not in this method's order.
        return this.cipherData(true, algID, ucKeyIdx, encMode, arucIV, pInData, pOutData);
    }

    @Override
    public final long getRandom(int len, ArrayList<Byte> pBuf) {
        long ucRet = 0L;

        // 判断输入的规范性
        if (reader == null) {
            lastError = 0xe0130019L;
            return lastError;
        }

        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);

        // lastError is preset to a generic failure. Every exit below overwrites it, either with a
        // transport or status error or with 0.
        this.lastError = 0xe0100001L;
        byte[] apdu = new byte[5];
        apdu[1] = (byte) 0X84;
        apdu[4] = (byte) len;
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();
        builder.setCommand(apdu);

        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0L) {
            lastError = ucRet;
            return lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            return lastError;
        }
        // On 0x9000 the response array is read without a null check, so a success with no response
        // data throws here.
        for (int i = 0; i < ret.arrData.length; i++) {
            pBuf.add(ret.arrData[i]);
        }
        lastError = 0L;
        return lastError;
    }

    @Override
    public final long asymmetricOperation(Constants.TEID_ASYMMERTIC_ALG alg, int keyFdb, ArrayList<Byte> pInData, ArrayList<Byte> pOutData) {
        if (reader == null) {
            lastError = 0xe0130019L;
            return lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        byte[] header = new byte[4];
        ArrayList<Byte> data;
        long ucRet;

        lastError = 0xe0100001L;
        if (!checkFileId(keyFdb))
            return lastError;
        data = new ArrayList<>();
        // RSA1024, RSA1280 and RSA2048 need exactly 128, 160 and 256 bytes and use INS 0x46, P1
        // 0xC0, P2 0..2. SM2_1 needs exactly 96 bytes and SM2_2 accepts up to 65535; both use INS
        // 0x4C. SM2_3 and unmapped constants are rejected.
        switch (getAsymAlgOrdinals()[alg.ordinal()]) {
            case 1: {
                if (pInData.size() != 128) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x46;
                header[2] = (byte) 0xc0;
                header[3] = (byte) 0x00;
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                // 0x81 0x80 is a long-form length with one following byte (128). In the RSA2048
                // case, 0x82 0x01 0x00 encodes 256 in two bytes.
                data.add((byte) 0x81);
                // Worked size: 7 prefix bytes + 128 input bytes = 135 bytes of data for RSA1024.
                data.add((byte) 0x80);
                break;
            }
            case 2: {
                if (pInData.size() != 160) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x46;
                header[2] = (byte) 0xc0;
                header[3] = (byte) 0x01;
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x81);
                data.add((byte) 0xa0);
                break;
            }
            case 3: {
                if (pInData.size() != 256) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x46;
                header[2] = (byte) 0xc0;
                header[3] = (byte) 0x02;
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                data.add((byte) 0x01);
                data.add((byte) 0x00);
                break;
            }
            case 4: {
                if (pInData.size() != 96) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x4c;
                header[2] = (byte) 0x00;
                header[3] = (byte) 0x00;
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                data.add((byte) 0x00);
                // SM2_1 always declares 0x0060 (96), the only input size the check above admits.
                // The data is then 8 + 96 = 104 bytes.
                data.add((byte) 0x60);
                break;
            }
            case 5: {
                if (pInData.size() > 65535) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x4c;
                header[2] = (byte) 0x00;
                header[3] = (byte) 0x01;
                data.add((byte) 0xc0);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                // SM2_2 declares the real input size in two bytes. For example, 300 bytes becomes
                // 0x01 0x2C.
                data.add((byte) ((pInData.size() >> 8) & 0xFF));
                data.add((byte) (pInData.size() & 0xFF));
                break;
            }
            case 6: {
                lastError = 0xe0100007L;
                return lastError;
            }
            default: {
                lastError = 0xe0100007L;
                return lastError;
            }
        }
        // The input goes after the prefix, so the C1 length written above describes exactly these
        // bytes.
        data.addAll(pInData);

        builder.setCommand(
                header,
                ByteUtils.intToByteList(data.size(), lcSize), // mLc
                data
        );

        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();
        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0L) {
            lastError = ucRet;
            return lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            return lastError;
        }

        // Output is appended, so a caller reusing pOutData keeps its earlier contents in front.
        if (ret.arrData != null) {
            for (int i = 0; i < ret.arrData.length; i++) {
                pOutData.add(ret.arrData[i]);
            }
        }
        lastError = 0L;
        return lastError;
    }

    @Override
    public final long hash(Constants.TEID_HASH_ALG algID, int keyId, ArrayList<Byte> pInData, ByteResult pDigest) {
        long ucRet;
        byte[] data = null;
        int dataLen = 0;
        byte p1;
        int p2 = 0;
        ucRet = 0L;

        // Argument errors in this method return fixed codes directly and leave lastError
        // unchanged.
        if (pDigest == null)
            return 3759144965L;
        // A null input list is treated like an empty one when choosing P1.
        if (pInData != null) {
            data = ByteUtils.byteListToBytes(pInData);
            dataLen = pInData.size();
        }

        // 根据keyId和数据长度选择P1
        if (keyId != 0 && dataLen > 0)
            p1 = (byte) 0x80;
        else if (keyId != 0 && dataLen == 0)
            p1 = (byte) 0x40;
        else if (keyId == 0 && dataLen > 0)
            p1 = (byte) 0x00;
        else {
            return 3759144965L;
        }

        switch (getHashAlgOrdinals()[algID.ordinal()]) {
            case 1: {
                p2 = (byte) 0x03;
                break;
            }
            case 2: {
                p2 = (byte) 0x01;
                break;
            }
            case 3: {
                p2 = (byte) 0x02;
                break;
            }
            default: {
                return 3759144967L;
            }
        }

        // Key-only hashing is a single call with action 0x01. data may be null here, which
        // transmitData ignores for this type.
        if (p1 != (byte) 0x80 && p1 != (byte) 0x00) {
            ucRet = transmitData(p1, (byte) 0x01, (byte) p2, keyId, data, pDigest);
            return ucRet;
        } else {
            if (pInData.size() == 0) return 3759144965L;

            // Input over 64 bytes goes in 64-byte blocks: action 0x00 for the first block, 0x02
            // for the middle blocks, 0x03 for the last. Example with 150 bytes: offset 150 sends
            // bytes 0-63 (action 0), offset 86 sends 64-127 (action 2), offset 22 sends 128-149
            // (action 3). With a key, only the last block carries the C0 key tag.
            if (pInData.size() > 64) {
                int blockLen = 64;
                // offset counts the bytes still to send. The start of each block is therefore size
                // - offset.
                for (int offset = pInData.size(); offset > 0; offset -= blockLen) {
                    byte byAction;
                    if (64 < offset) {
                        byAction = (byte) 0x02;
                        blockLen = 64;
                    } else {
                        // This also covers exactly 64 bytes left. With 128 bytes of input, the
                        // second block is 64 bytes long and gets action 3.
                        byAction = (byte) 0x03;
                        blockLen = offset;
                    }
                    // This overrides the choice above for the very first block, so the first block
                    // is always sent as action 0.
                    if (offset == pInData.size())
                        byAction = (byte) 0x00;

                    byte[] plainText = new byte[blockLen];
                    Arrays.fill(plainText, (byte) 0x00);
                    System.arraycopy(data, pInData.size() - offset, plainText, 0, blockLen);
                    ucRet = transmitData(p1, byAction, (byte) p2, keyId, plainText, pDigest);
                    if (ucRet != 0L) {
                        return ucRet;
                    }
                }
                return 0L;
            } else {
                // Input of up to 64 bytes goes in one call with action 0x01, which in the keyed
                // case includes the key tag.
                ucRet = transmitData(p1, (byte) 0x01, (byte) p2, keyId, ByteUtils.byteListToBytes(pInData), pDigest);
                return ucRet;
            }
        }
    }

    @Override
    public final long getAbility(UaiInfo.ABILITY_INFO abiInfo) {
        long lRet;
        ArrayList abBuffer = new ArrayList();
        lRet = readRecord(0x4000, 0, 64, abBuffer);
        if (lRet == 0L) {
            // Needs the full 64 bytes. A shorter read makes a later arraycopy throw
            // IndexOutOfBoundsException.
            byte[] bytes = ByteUtils.byteListToBytes(abBuffer);

            byte[] sValue = new byte[1];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 16, sValue, 0, 1);
            // The byte is sign-extended, so a stored value above 0x7F becomes negative.
            abiInfo.shDllVer = (short) sValue[0];

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 19, sValue, 0, 2);
            // The two stored bytes are reversed before bytesToShort, while the item counts below
            // are converted in stored order.
            abiInfo.shChipVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(sValue, 2)));

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 21, sValue, 0, 2);
            abiInfo.shJavaVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(sValue, 2)));

            sValue = new byte[1];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 23, sValue, 0, 1);
            abiInfo.shOfflineFlag = (short) sValue[0];

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 17, sValue, 0, 2);
            abiInfo.shCosVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(sValue, 2)));

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 0, sValue, 0, 2);
            abiInfo.symmetricItems = ByteUtils.bytesToUnsignedShort(sValue);

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 2, sValue, 0, 2);
            abiInfo.asymmetricItems = ByteUtils.bytesToUnsignedShort(sValue);

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 4, sValue, 0, 2);
            abiInfo.hashItems = ByteUtils.bytesToUnsignedShort(sValue);

            sValue = new byte[2];
            Arrays.fill(sValue, (byte) 0x00);
            System.arraycopy(bytes, 24, sValue, 0, 2);
            abiInfo.shFileSystemVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(sValue, 2)));

            // These three arrays must already exist with at least 2, 8 and 38 elements, because
            // arraycopy writes into them and does not allocate.
            System.arraycopy(bytes, 6, abiInfo.issuerOrg, 0, 2);
            System.arraycopy(bytes, 8, abiInfo.idCarrier, 0, 8);
            System.arraycopy(bytes, 26, abiInfo.reserved, 0, 38);
        }
        return lRet;
    }

    @Override
    public final long getPinLimits(UaiInfo.PinMinMaxLen pMinMaxLen) {
        pMinMaxLen.ulMin = rangeStart;
        pMinMaxLen.ulMax = rangeEnd;
        lastError = 0L;
        return lastError;
    }

    @Override
    public final long verifyPin(String ucPin, UaiInfo.PinResult objPinResult) {
        byte[] bData = null;
        long ucRet;
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();

        if (reader == null) {
            this.lastError = 0xe0130019L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 0xe0100001L;
        String Pin = new String(ucPin);

        // Outputs are reset before the length check, so a call rejected for length leaves them
        // false and 0.
        if (objPinResult != null) {
            objPinResult.bIsLock = false;
            objPinResult.iRetryNum = 0;
        }

        if (!isInRange(ucPin.length())) {
            return lastError;
        }

        // 判断输入密码长度是否为奇数，若为奇数，追加一个"F"不够16进制整数byte位数，处理追加的长度
        if (Pin.length() % 2 == 1) {
            Pin = Pin + "F";
        }

        bData = ByteUtils.hexToBytes(Pin);
        // An empty conversion is rejected as a parameter error instead of sending an empty VERIFY.
        if (bData.length == 0) {
            this.lastError = 0xe0100005L;
            return this.lastError;
        }

        byte[] body = new byte[]{(byte) bData.length};

        builder.setCommand(
                (byte) 0x00, // mCLA
                (byte) 0x20, // mINS
                (byte) 0x00, // mP1
                (byte) 0x00, // mP2
                body, // mLc
                bData
        );

        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0L) {
            this.lastError = ucRet;
            return this.lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            if (objPinResult != null) {
                // 0x6983 marks the PIN as locked. 0x63Cx puts the low nibble in iRetryNum, so
                // 0x63C2 gives 2, and 0x63C0 gives 0 and also sets the lock flag.
                if ((0xFFFF & iSW) == 0x6983) { // 密码口令验证码锁死
                    objPinResult.bIsLock = true;
                } else if ((0xFFF0 & iSW) == 0x63C0) { // 密码口令验证码验证失败
                    objPinResult.iRetryNum = iSW & 0x0F;
                    if (objPinResult.iRetryNum == 0) {
                        objPinResult.bIsLock = true;
                    }
                }
            }
            this.lastError = 0xe0100000L | iSW; // 母卡的指令执行错
            return this.lastError;
        }
        this.lastError = 0L;
        return this.lastError;
    }

    @Override
    public final long changePin(String ucOldPin, String ucNewPin, UaiInfo.PinResult objRetryCnt) {
        if (reader == null) {
            this.lastError = 0xe0130019L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        long ucRet = 0L;
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();

        this.lastError = 0xe0100001L;
        // Unlike verifyPin, the length checks run before objRetryCnt is reset, so a rejected
        // length leaves the caller's values unchanged.
        if (!this.isInRange(ucOldPin.length()))
            return this.lastError;
        if (!this.isInRange(ucNewPin.length()))
            return this.lastError;

        if (objRetryCnt != null) {
            objRetryCnt.bIsLock = false;
            objRetryCnt.iRetryNum = 0;
        }
        String oldPin = new String(ucOldPin);
        String newPin = new String(ucNewPin);

        // 判断输入密码长度是否为奇数，若为奇数，ucPin追加一个"F"不够16进制整数byte位数，处理追加的长度
        if (newPin.length() % 2 == 1) {
            newPin = newPin + "F";
        }
        if (oldPin.length() % 2 == 1) {
            oldPin = oldPin + "F";
        }
        byte[] bucOldPin = ByteUtils.hexToBytes(oldPin);
        byte[] bucNewPin = ByteUtils.hexToBytes(newPin);
        if (bucOldPin.length == 0 || bucNewPin.length == 0) {
            this.lastError = 0xe0100005L;
            return this.lastError;
        }
        byte[] body = new byte[]{(byte) (bucOldPin.length + bucNewPin.length + 1)};
        ArrayList data = ByteUtils.bytesToByteList(bucOldPin);
        data.add((byte) 0xFF);
        data.addAll(ByteUtils.bytesToByteList(bucNewPin));

        builder.setCommand(
                (byte) 0x80, // mCLA
                (byte) 0x5e, // mINS
                (byte) 0x01, // mP1
                (byte) 0x00, // mP2
                body, // mLc
                data
        );
        ret = new ByteResult();
        sw = new ByteResult();
        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0) {
            this.lastError = ucRet;
            return this.lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            if (objRetryCnt != null) {
                if ((0xFFFF & iSW) == 0x6983) { // 密码口令验证码锁死
                    objRetryCnt.bIsLock = true;
                } else if ((0xFFF0 & iSW) == 0x63C0) { // 密码口令验证码验证失败
                    objRetryCnt.iRetryNum = iSW & 0x0F;
                    if (objRetryCnt.iRetryNum == 0) {
                        objRetryCnt.bIsLock = true;
                    }
                }
            }
            this.lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            return this.lastError;
        }

        this.lastError = 0L;
        return this.lastError;
    }

    @Override
    public final long importKey(ArrayList<Byte> pInData, Constants.TEID_SYMMERTIC_ALG symAlg, int keyId, Constants.TEID_END_ORDER endOrder, UaiInfo.IntResult pKeyIndex, Constants.TEID_ASYMMERTIC_ALG asymAlg) {
        long ucRet;  // 返回值
        ArrayList<Byte> data;
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();
        if (reader == null) {
            this.lastError = 0xe0130019L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 0xe0100001L;

        data = new ArrayList<>();
        byte p1 = 0;
        boolean useCardKey = true;
        // keyId 0 means no card key, so checkFileId is skipped and asymAlg is never consulted.
        if (keyId == 0x00) {
            useCardKey = false;
        }
        if (useCardKey && !checkFileId(keyId))
            return this.lastError;

        int pLE;
        // Same code and length pairs as exportKey. TEID_ALG_0XFF also maps, to P1 0xFF with length
        // 0, and SMS4 is rejected.
        switch (getSymmAlgOrdinals()[symAlg.ordinal()]) {
            case 1:
            case 7:
                p1 = 1;
                pLE = 16;
                break;
            default:
                lastError = 0xe0100007L;
                return lastError;
            case 3:
                p1 = 4;
                pLE = 8;
                break;
            case 4:
                p1 = 5;
                pLE = 16;
                break;
            case 5:
                p1 = 6;
                pLE = 24;
                break;
            case 6:
                p1 = 7;
                pLE = 16;
                break;
            case 8:
                p1 = 2;
                pLE = 16;
                break;
            case 9:
                pLE = 0;
                p1 = (byte) 0xff;
        }
        // P2的标志位，由是否使用密钥及非对称算法决定
        byte keyFlag = 0;
        // 0x80 flags a wrapped import. The wrapping algorithm then adds 0x00 for RSA1024, 0x60 for
        // RSA2048 or 0x20 for SM2_1 and SM2_2. Other algorithms are rejected.
        if (useCardKey)
            keyFlag = (byte) 0x80;
        if (useCardKey) {
            switch (getAsymAlgOrdinals()[asymAlg.ordinal()]) {
                case 1:
                    keyFlag |= 0x00;
                    break;
                default:
                    lastError = 0xe0100007L;
                    return lastError;
                case 3:
                    keyFlag |= 0x60;
                    break;
                case 4:
                case 5:
                    keyFlag |= 0x20;
            }
        }

        byte ENDFun = 0x00;
        if (endOrder == null) {
            this.lastError = 0xe0100005L;
            return this.lastError;
        }

        // Big-endian order sets bit 0x10 of P2 and little-endian leaves it clear.
        switch (getEndOrderOrdinals()[endOrder.ordinal()]) {
            case 1:
                // 小端序
                ENDFun = keyFlag;
                break;
            case 2:
                // 大端序
                ENDFun = (byte) (keyFlag | 0x10);
                break;
            default:
                this.lastError = 0xe0100005L;
                return this.lastError;
        }

        byte algID = 0x01;
        switch (getSymmAlgOrdinals()[symAlg.ordinal()]) {
            case 9:
                // For TEID_ALG_0XFF the low three bits are the caller's 1-based pKeyIndex minus
                // one, so pKeyIndex 3 with little-endian order gives 0x02. For every other
                // algorithm the low bits are 1; a wrapped RSA2048 import in big-endian order gives
                // 0x80 | 0x60 | 0x10 | 0x01 = 0xF1.
                algID = (byte) (ENDFun | pKeyIndex.iResult - 1 & 0x07);
                break;
            default:
                algID = (byte) (ENDFun | 0x01);
        }

        byte byInLen;

        // 第一步，准备数据data
        if (useCardKey) {
            switch (getAsymAlgOrdinals()[asymAlg.ordinal()]) {
                case 1: {
                    data.add((byte) 0xc2);
                    data.add((byte) 0x02);
                    data.add((byte) ((keyId >> 8) & 0xFF));
                    data.add((byte) (keyId & 0xFF));
                    data.add((byte) 0xc1);
                    data.add((byte) 0x81);
                    data.add((byte) 0x80);
                    data.addAll(pInData);
                    // 0x87 = 135 is the 7 prefix bytes plus 128, which matches a 128-byte input.
                    // The Lc is fixed and not taken from pInData's size.
                    byInLen = (byte) 0x87;
                    break;
                }
                case 3: {
                    data.add((byte) 0xc2);
                    data.add((byte) 0x02);
                    data.add((byte) ((keyId >> 8) & 0xFF));
                    data.add((byte) (keyId & 0xFF));
                    data.add((byte) 0xc1);
                    data.add((byte) 0x82);
                    data.add((byte) 0x01);
                    data.add((byte) 0x00);
                    data.addAll(pInData);
                    // 0x08 is the low byte of 8 prefix bytes + 256 = 264, the only part a one-byte
                    // Lc can carry.
                    byInLen = 0x08;
                    break;
                }
                case 4:
                case 5: {
                    // This equals the 8 prefix bytes plus pInData when pInData is pLE + 96 bytes.
                    // For SM1 that is 16 + 104 = 120.
                    byInLen = (byte) (pLE + 72 + 32);
                    data.add((byte) 0xc2);
                    data.add((byte) 0x02);
                    data.add((byte) ((keyId >> 8) & 0xFF));
                    data.add((byte) (keyId & 0xFF));
                    data.add((byte) 0xc1);
                    data.add((byte) 0x82);
                    data.add((byte) ((pInData.size() >> 8) & 0xFF));
                    data.add((byte) (pInData.size()));
                    data.addAll(pInData);
                    break;
                }
                default: {
                    lastError = 0xe0100007L;
                    return lastError;
                }
            }
        } else {
            // A plain import needs exactly the algorithm's key length. DES needs 8 bytes and is
            // sent as C1 08 plus the key, with Lc 10. For TEID_ALG_0XFF the length is 0, so
            // pInData must be empty and no data is sent.
            if (pLE != pInData.size()) {
                lastError = 0xe0100006L;
                return lastError;
            }

            if (symAlg != Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
                data.add((byte) 0xc1);
                data.add((byte) pLE);
                data.addAll(pInData);
                byInLen = (byte) (pLE + 2);
            } else byInLen = 0;
        }

        builder.setCommand(
                (byte) 0x80,
                (byte) 0x4a,
                p1,
                algID,
                ByteUtils.intToByteList(byInLen, lcSize),
                data
        );

        ucRet = reader.SendApdu(builder.build(), ret, sw);
        if (ucRet != 0L) {
            this.lastError = ucRet;
            return this.lastError;
        }

        // 对返回的SW的处理
        int SW1 = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (SW1 != 0x9000) {
            this.lastError = 0xe0100000L | SW1; // 母卡的指令执行错
            return this.lastError;
        }

        // The slot from the response goes through bytesToIntLE and is incremented, so a card value
        // of 0 becomes 1. exportKey and the TEID_ALG_0XFF path here subtract one again when
        // sending it back.
        pKeyIndex.iResult = 0;
        if (symAlg != Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
            if (ret.arrData != null) {
                pKeyIndex.iResult = ByteUtils.bytesToIntLE(ret.arrData);
            }
            pKeyIndex.iResult++;
        }
        this.lastError = 0L;
        return this.lastError;
    }

    @Override
    public final long setCardMode(boolean enable) {
        return setDirectMode(false);
    }

    @Override
    public final long cipherBlock(boolean isEncrypt, int iKeyIdx, Constants.TEID_SYMMERTIC_MODE enMode, int phase, ArrayList<Byte> pInData, ArrayList<Byte> pOutData, ArrayList<Byte> pIV) {
        if (reader == null) {
            this.lastError = 0xe0130019L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        long lRet = 0;
        this.lastError = 0xe0100001L;
        byte p1 = 0;
        if (!isEncrypt) {
            p1 = 0x00 | (byte) 0x80;
        }
        byte p2 = 0x00;
        switch (phase) {
            case 0:
            case 1:
                // A decrypting CBC start in phase 1 gives 0x80 | 0x40 | 0x01 = 0xC1. An encrypting
                // ECB start gives 0x40.
                p1 |= 0x40;
                break;
            case 2:
            case 3:
                // This clears the direction bit as well, so continuation and final phases send P2
                // 0 for both encryption and decryption.
                p1 = 0x00;
                break;
            default: {
                this.lastError = 0xe0100005L;
                return this.lastError;
            }
        }
        switch (getSymmModeOrdinals()[enMode.ordinal()]) {
            case 1:
                p2 = p1;
                // ECB sends no IV even when the caller passes one.
                pIV = null;
                break;
            case 2: {
                if (phase == 0 || phase == 1) {
                    p2 = (byte) (p1 | 0x01);
                } else {
                    p2 = p1;
                }
            }
            break;
            default: {
                this.lastError = 0xe0100005L;
                return this.lastError;
            }
        }

        ArrayList body = new ArrayList<>();
        switch (phase) {
            case 0:
            case 1:
                body.add((byte) 0x00);
                body.add((byte) 0x00);
                body.add((byte) ((iKeyIdx >> 8) & 0xFF));
                body.add((byte) (iKeyIdx & 0xFF));
                if (pIV != null)
                    body.addAll(pIV);
                body.addAll(pInData);
                break;
            case 2:
            case 3: {
                body.addAll(pInData);
                break;
            }
            default: {
                this.lastError = 0xe0100005L;
                return this.lastError;
            }
        }

        builder.setCommand(
                (byte) 0x80, // mCLA
                (byte) 0xfa, // mINS
                (byte) phase, // mP1
                p2, // mP2
                ByteUtils.intToByteList(body.size(), lcSize), // mLc
                body
        );
        ByteResult ret = new ByteResult();
        ByteResult sw = new ByteResult();

        lRet = reader.SendApdu(builder.build(), ret, sw);
        if (lRet != 0) {
            this.lastError = lRet;
            return this.lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            this.lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            return this.lastError;
        }

        // The card's output is appended to pOutData. On 0x9000 the response array is read without
        // a null check.
        for (int i = 0; i < ret.arrData.length; i++) {
            pOutData.add(ret.arrData[i]);
        }
        this.lastError = 0;
        return this.lastError;
    }

    @Override
    public final long cipherData(boolean isEncrypt, Constants.TEID_SYMMERTIC_ALG alg, int cardKeyID, Constants.TEID_SYMMERTIC_MODE enMode, ArrayList<Byte> pIV, ArrayList<Byte> pInData, ArrayList<Byte> pOutData) {
        long ucRet = 0;

        int blockLen = 0;
        ArrayList<Byte> IV = null;
        ArrayList<Byte> output = new ArrayList<>();
        this.lastError = 0xe0100001L;

        // DES, TDES and TDES_192 use 8-byte blocks, while SM1_16 and SSF33 use 16-byte blocks.
        // SM1, SMS4, AES and TEID_ALG_0XFF are rejected.
        switch (getSymmAlgOrdinals()[alg.ordinal()]) {
            case 3:
                blockLen = 8;
                break;
            case 4:
                blockLen = 8;
                break;

            case 5:
                blockLen = 8;

                break;

            case 7:
                blockLen = 16;
                break;

            case 8:
                blockLen = 16;
                break;


            default:
                this.lastError = 0xe0100007L;
                return this.lastError;
        }

        switch (getSymmModeOrdinals()[enMode.ordinal()]) {
            case 2:

            case 1: {
                // An empty IV list counts as no IV for the multi-block path. The single-block call
                // below passes pIV as given.
                if (pIV != null && pIV.size() > 0)
                    IV = pIV;
                // cipherBlock takes a 0-based index, so key 1 is sent as 0.
                int keyIdx = cardKeyID - 1;
                if (pInData.size() <= blockLen) {
                    ucRet = cipherBlock(isEncrypt, keyIdx, enMode, 0, pInData, pOutData, pIV);
                } else {
                    ArrayList<Byte> indata_pos = new ArrayList<>();
                    for (int i = 0; i < blockLen; i++) {
                        indata_pos.add(pInData.get(i));
                    }
                    ucRet = cipherBlock(isEncrypt, keyIdx, enMode, 1, indata_pos, output, IV);
                    if (ucRet != 0L) {
                        ucRet = this.lastError;
                        return ucRet;
                    }
                    pOutData.addAll(output);
                    output.clear();
                    int remainder = pInData.size() - blockLen;
                    int i = 1;
                    // Example with 20 bytes and 8-byte blocks: phase 1 takes bytes 0-7, remainder
                    // 12 sends 8-15 as phase 2, and the last 4 bytes (16-19) go as phase 3. With
                    // exactly 16 bytes, remainder 8 skips this loop, and bytes 8-15 go as phase 3.
                    while (remainder > blockLen) {
                        indata_pos.clear();
                        for (int j = i * blockLen; j < i * blockLen + blockLen; j++) {
                            indata_pos.add(pInData.get(j));
                        }
                        ucRet = cipherBlock(isEncrypt, keyIdx, enMode, 2, indata_pos, output, null);
                        if (ucRet != 0L) {
                            ucRet = this.lastError;
                            return ucRet;
                        }
                        pOutData.addAll(output);
                        output.clear();
                        i++;
                        remainder -= blockLen;
                    }
                    indata_pos.clear();
                    for (int j = i * blockLen; j < i * blockLen + remainder; j++) {
                        indata_pos.add(pInData.get(j));
                    }
                    ucRet = cipherBlock(isEncrypt, keyIdx, enMode, 3, indata_pos, output, null);
                    if (ucRet != 0) {
                        ucRet = this.lastError;
                        return ucRet;
                    }
                    pOutData.addAll(output);
                    this.lastError = 0;
                    return this.lastError;
                }
                break;
            }
            case 3:
            case 4:
            default: {
                this.lastError = 0xe0100005L;
                return this.lastError;
            }
        }
        // Only the single-block path reaches this point, returning cipherBlock's result.
        return ucRet;

    }

    @Override
    public final long symmetricDecrypt(int ucKeyIdx, Constants.TEID_SYMMERTIC_MODE enMode, ArrayList<Byte> arucIV, Constants.TEID_SYMMERTIC_ALG algID, ArrayList<Byte> pInData, ArrayList<Byte> pOutData) {
        return this.cipherData(false, algID, ucKeyIdx, enMode, arucIV, pInData, pOutData);
    }

    @Override
    public final long asymmetricDecrypt(Constants.TEID_ASYMMERTIC_ALG alg, int keyFdb, ArrayList<Byte> pInData, ArrayList<Byte> pOutData) {
        if (reader == null) {
            lastError = 0xe0130019L;
            return lastError;
        }
        ApduBuilder builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        long ret;
        byte[] header = new byte[4];
        ArrayList<Byte> data;
        lastError = 0xe0100001L;
        if (!checkFileId(keyFdb))
            return lastError;
        data = new ArrayList<>();
        switch (getAsymAlgOrdinals()[alg.ordinal()]) {
            case 1: {
                if (pInData.size() != 128) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x48;
                header[2] = (byte) 0x40;
                header[3] = (byte) 0x00;
                data.add((byte) 0xc2);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x81);
                data.add((byte) 0x80);
                break;
            }
            case 2: {
                if (pInData.size() != 160) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x48;
                header[2] = (byte) 0x40;
                header[3] = (byte) 0x01;
                data.add((byte) 0xc2);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x81);
                data.add((byte) 0xa0);
                break;
            }
            case 3: {
                if (pInData.size() != 256) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x48;
                header[2] = (byte) 0x40;
                header[3] = (byte) 0x02;
                data.add((byte) 0xc2);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                data.add((byte) 0x01);
                data.add((byte) 0x00);
                break;
            }
            case 4: {
                if (pInData.size() != 32) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x4e;
                header[2] = (byte) 0x00;
                header[3] = (byte) 0x00;
                data.add((byte) 0xc2);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                data.add((byte) 0x00);
                data.add((byte) 0x20);
                break;
            }
            case 5: {
                if (pInData.size() != 32) {
                    lastError = 0xe0100006L;
                    return lastError;
                }
                header[0] = (byte) 0x80;
                header[1] = (byte) 0x4e;
                header[2] = (byte) 0x00;
                header[3] = (byte) 0x01;
                data.add((byte) 0xc2);
                data.add((byte) 0x02);
                data.add((byte) ((keyFdb >> 8) & 0xFF));
                data.add((byte) (keyFdb & 0xFF));
                data.add((byte) 0xc1);
                data.add((byte) 0x82);
                // The input is fixed at 32 bytes here, so this writes 0x00 0x20.
                data.add((byte) (pInData.size() >> 8));
                data.add((byte) (pInData.size()));
                break;
            }
            default: {
                lastError = 0xe0100007L;
                return lastError;
            }
        }
        data.addAll(pInData);

        builder.setCommand(
                header,
                ByteUtils.intToByteList(data.size(), lcSize), // mLc
                data
        );
        ByteResult ret2 = new ByteResult();
        ByteResult sw = new ByteResult();
        ret = reader.SendApdu(builder.build(), ret2, sw);
        if (ret != 0) {
            lastError = ret;
            return lastError;
        }

        // 对返回的SW的处理
        int iSW = ByteUtils.bytesToUnsignedShort(sw.arrData);
        if (iSW != 0x9000) {
            lastError = 0xe0100000L | iSW; // 母卡的指令执行错误
            return lastError;
        }

        if (ret2.arrData != null) {
            for (int i = 0; i < ret2.arrData.length; i++) {
                pOutData.add(ret2.arrData[i]);
            }
        }
        lastError = 0L;
        return lastError;
    }


    @Override
    public final long setDirectMode(boolean isDirect) {
        long ret = 0L;
        boolean bDO = false;
        int i;
        ArrayList<DetectorBase.FileEntry> entries = this.session.entries;

        if (!isDirect) {
            ret = selectFile(0x4000);
            if (ret == 0L) {
                bDO = true;
            }
        }

        if (!bDO || isDirect) {
            bDO = false;
            for (i = 0; i < entries.size(); i++) {
                // A file id of 0 marks an entry addressed by AID instead.
                if (entries.get(i).fileId != 0L) {
                    ArrayList fileData = new ArrayList();
                    ret = sendCommand((byte) 0, entries.get(i).fileId, fileData);
                    if (ret != 0L) {
                        bDO = true;
                        break;
                    }
                } else {
                    ret = sendCommand((byte) 4, 0, entries.get(i).aid);
                    if (ret != 0L) {
                        bDO = true;
                        break;
                    }
                }
            }
            if (bDO) {
                // 逐个选择失败时，仅按带数据的条目重新选择
                boolean isSet = false;
                for (i = 0; i < entries.size(); i++) {
                    if (entries.get(i).aid != null && entries.get(i).aid.size() != 0) {
                        // Any failure during the fallback is returned at once, and a later success
                        // leaves the last selected AID current.
                        ret = sendCommand((byte) 4, 0, entries.get(i).aid);
                        if (ret != 0L) {
                            return ret;
                        }
                        isSet = true;
                    }
                }
                // When no entry has an AID, the failure from the first walk is returned.
                if (!isSet) {
                    return ret;
                }
            }
        }
        return 0L;
    }
}
