/*
 * Drives an eID smart card with APDU commands. Each public operation builds a command with
 * ApduBuilder on the inherited channel, sends it through the inherited reader, and turns the
 * transport result and status word into the long it returns and stores in lastError. Enum
 * arguments are turned into case numbers through lazily built per-enum tables, and each case then
 * picks the card's algorithm byte, the expected input size and the TLV layout. Larger jobs are
 * split over several commands: hash feeds 64-byte packets to sendHashChunk, cipherData feeds
 * blocks to cipherBlock, readRecord selects a file and then reads it in chunks, and setDirectMode
 * walks the session's file entries through sendSelect. Output lists are appended to rather than
 * cleared, except in exportKey.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every exchange below follows one convention. A nonzero return from reader.SendApdu is stored in
 * lastError and returned unchanged. Otherwise the two-byte status is decoded, and 36864 (0x9000)
 * is the only success value. Any other status becomes SW | 0xe0100000, so a status of 0x6A82 is
 * reported as 0xE0106A82. Many methods first set lastError to 3759144961, so the early returns
 * after a failed check helper have a value to hand back.
 */
public final class SmartCardApi2 extends CardProtocol {
    /**
     * Lookup tables indexed by an enum constant's ordinal. Each slot holds the small case number
     * that the switch statements below branch on, and a slot left at 0 falls to their default
     * branch. Each table is filled once, on first use, by its getter and then reused.
     */
    private static int[] asymmetricAlgMap = null;
    private static int[] hashAlgMap = null;
    private static int[] symmetricAlgMap = null;
    private static int[] endOrderMap = null;
    private static int[] symmetricModeMap = null;

    /**
     * rangeStart and rangeEnd are the PIN length bounds that getPinLimits reports. lcSize 1 makes
     * every length passed through ByteUtils.intToByteList one byte wide. channel is handed to each
     * ApduBuilder, and readChunkLength caps the byte count requested per read command in
     * readRecord.
     */
    public SmartCardApi2() {
        this.rangeStart = 4L;
        this.rangeEnd = 12L;
        this.maxOffset = 32767L;
        this.maxFileId = 65535L;
        this.maxSessionKeyIndex = 5L;
        this.lcSize = 1;
        this.channel = 4096L;
        this.readChunkLength = 240;
    }

    /**
     * Sends one hash packet with CLA 0x80, INS 0xC4, P1 = dataFlag | packetIndicator and P2 = the
     * card's algorithm byte. dataFlag picks the body: 0x80 (Byte.MIN_VALUE) carries both a
     * total-length TLV and a data TLV, 0 carries only the data TLV, and 64 (0x40) carries only the
     * total-length TLV, in which case data is not read. Any other flag sends an empty body with Lc
     * 0. Example: dataFlag 0x80, packetIndicator 1 and 10 data bytes give P1 0x81 and Lc 10 + 2 +
     * 4 = 16.
     */
    private long sendHashChunk(byte dataFlag, byte packetIndicator, byte alg, int totalLength, byte[] data, ByteResult result) {
        int lc = 0;
        byte p1 = (byte) (dataFlag | packetIndicator);
        ArrayList<Byte> dataList = new ArrayList<>();
        if (dataFlag == Byte.MIN_VALUE) {
            lc = data.length + 2 + 4;
            // Tag 0xC0 with length 2 holds the message's total length as two bytes. Tag 0xC1 below
            // holds this packet's data, and its length must fit in one byte; hash passes at most
            // 64.
            dataList.add((byte) -64);
            dataList.add((byte) 2);
            dataList.addAll(ByteUtils.intToByteList(totalLength, 2));
            dataList.add((byte) -63);
            dataList.add((byte) data.length);
            dataList.addAll(ByteUtils.bytesToByteList(data));
        } else if (dataFlag == 0) {
            lc = data.length + 2;
            dataList.add((byte) -63);
            dataList.add((byte) data.length);
            dataList.addAll(ByteUtils.bytesToByteList(data));
        } else if (dataFlag == 64) {
            lc = 4;
            dataList.add((byte) -64);
            dataList.add((byte) 2);
            dataList.addAll(ByteUtils.intToByteList(totalLength, 2));
        }
        // lc is narrowed to one byte. Under hash's 64-byte packet limit, the largest body is 64 +
        // 6 = 70 bytes.
        byte[] len = {(byte) lc};
        long ret = 0;
        ByteResult apduResult = new ByteResult();
        ByteResult resp = new ByteResult();
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        builder.setCommand(Byte.MIN_VALUE, (byte) -60, p1, alg, len, dataList);
        long ret2 = reader.SendApdu(builder.build(), apduResult, resp);
        if (ret2 != 0) {
            this.lastError = ret2;
            ret = this.lastError;
        } else {
            int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
            if (SW != 36864) {
                this.lastError = SW | 0xe0100000L;
                ret = this.lastError;
            } else {
                // Only a response that contains data replaces result: the existing array is reused
                // when its length already matches, and otherwise a new one is allocated. An empty
                // response leaves result as it was, so after a multi-packet hash the caller sees
                // the bytes of the last packet that answered with data.
                if (apduResult.arrData != null && apduResult.arrData.length > 0) {
                    if (result.arrData == null || result.arrData.length != apduResult.arrData.length) {
                        result.arrData = new byte[apduResult.arrData.length];
                    }
                    System.arraycopy(apduResult.arrData, 0, result.arrData, 0, apduResult.arrData.length);
                }
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Issues a select command with CLA 0, INS 0xA4 and P2 0. P1 0 selects by the two-byte fileID
     * and ignores aid; P1 4 sends the aid bytes and ignores fileID. Any other P1 returns
     * 3759144965 directly without touching lastError. A missing reader is reported before P1 is
     * examined.
     */
    private long sendSelect(byte p1, int fileID, ArrayList<Byte> aid) {
        ArrayList<Byte> head = new ArrayList<>();
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        byte commandDataLen = 0;
        ArrayList<Byte> commandData = new ArrayList<>();
        switch (p1) {
            case 0:
                commandDataLen = 2;
                commandData = ByteUtils.intToByteList(fileID, 2);
                break;
            case 4:
                commandDataLen = (byte) aid.size();
                commandData = new ArrayList<>(aid);
                break;
            default:
                return 3759144965L;
        }
        head.add(Byte.valueOf(commandDataLen));
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        builder.setCommand((byte) 0, (byte) -92, p1, (byte) 0, head, commandData);
        ByteResult apduResult = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduResult, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        return 0L;
    }

    /**
     * Builds the asymmetric table: RSA1024, RSA1280, RSA2048, SM2_1, SM2_2 and SM2_3 map to cases
     * 1 to 6 in that order. Each store sits in its own try, so a constant that cannot be resolved
     * at run time leaves only its own slot at 0 instead of aborting the whole table.
     */
    private static int[] getAsymmetricAlgMap() {
        int[] iArr = asymmetricAlgMap;
        if (iArr == null) {
            iArr = new int[Constants.TEID_ASYMMERTIC_ALG.values().length];
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280.ordinal()] = 2;
            } catch (NoSuchFieldError e2) {
            }
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048.ordinal()] = 3;
            } catch (NoSuchFieldError e3) {
            }
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1.ordinal()] = 4;
            } catch (NoSuchFieldError e4) {
            }
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2.ordinal()] = 5;
            } catch (NoSuchFieldError e5) {
            }
            try {
                iArr[Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_3.ordinal()] = 6;
            } catch (NoSuchFieldError e6) {
            }
            asymmetricAlgMap = iArr;
        }
        return iArr;
    }

    /**
     * Hash table: SM3 is case 1, SHA1 case 2, SHA256 case 3 and MD5 case 4. hash accepts only
     * cases 1 to 3, so MD5 is mapped here but refused there.
     */
    private static int[] getHashAlgMap() {
        int[] iArr = hashAlgMap;
        if (iArr == null) {
            iArr = new int[Constants.TEID_HASH_ALG.values().length];
            try {
                iArr[Constants.TEID_HASH_ALG.TEID_ALG_MD5.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[Constants.TEID_HASH_ALG.TEID_ALG_SHA1.ordinal()] = 2;
            } catch (NoSuchFieldError e2) {
            }
            try {
                iArr[Constants.TEID_HASH_ALG.TEID_ALG_SHA256.ordinal()] = 3;
            } catch (NoSuchFieldError e3) {
            }
            try {
                iArr[Constants.TEID_HASH_ALG.TEID_ALG_SM3.ordinal()] = 1;
            } catch (NoSuchFieldError e4) {
            }
            hashAlgMap = iArr;
        }
        return iArr;
    }

    /**
     * Symmetric table: SM1 is 1, SMS4 2, DES 3, TDES 4, TDES_192 5, AES 6, SM1_16 7, SSF33 8 and
     * TEID_ALG_0XFF 9. The same numbers drive exportKey, importKey and cipherData, and each of
     * those accepts a different subset.
     */
    private static int[] getSymmetricAlgMap() {
        int[] iArr = symmetricAlgMap;
        if (iArr == null) {
            iArr = new int[Constants.TEID_SYMMERTIC_ALG.values().length];
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_AES.ordinal()] = 6;
            } catch (NoSuchFieldError e2) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_DES.ordinal()] = 3;
            } catch (NoSuchFieldError e3) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SM1.ordinal()] = 1;
            } catch (NoSuchFieldError e4) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SM1_16.ordinal()] = 7;
            } catch (NoSuchFieldError e5) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SMS4.ordinal()] = 2;
            } catch (NoSuchFieldError e6) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_SSF33.ordinal()] = 8;
            } catch (NoSuchFieldError e7) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_TDES.ordinal()] = 4;
            } catch (NoSuchFieldError e8) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_ALG.TEID_ALG_TDES_192.ordinal()] = 5;
            } catch (NoSuchFieldError e9) {
            }
            symmetricAlgMap = iArr;
        }
        return iArr;
    }

    /**
     * Byte-order table: TEID_SMALL_ORDER is case 1 and TEID_BIG_ORDER is case 2. Only importKey
     * reads it.
     */
    private static int[] getEndOrderMap() {
        int[] iArr = endOrderMap;
        if (iArr == null) {
            iArr = new int[Constants.TEID_END_ORDER.values().length];
            try {
                iArr[Constants.TEID_END_ORDER.TEID_BIG_ORDER.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[Constants.TEID_END_ORDER.TEID_SMALL_ORDER.ordinal()] = 1;
            } catch (NoSuchFieldError e2) {
            }
            endOrderMap = iArr;
        }
        return iArr;
    }

    /**
     * Mode table: ECB is 1, CBC 2, CFB 3 and OFB 4. cipherBlock and cipherData accept only cases 1
     * and 2.
     */
    private static int[] getSymmetricModeMap() {
        int[] iArr = symmetricModeMap;
        if (iArr == null) {
            iArr = new int[Constants.TEID_SYMMERTIC_MODE.values().length];
            try {
                iArr[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_CBC.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_CFB.ordinal()] = 3;
            } catch (NoSuchFieldError e2) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_ECB.ordinal()] = 1;
            } catch (NoSuchFieldError e3) {
            }
            try {
                iArr[Constants.TEID_SYMMERTIC_MODE.TEID_MODE_OFB.ordinal()] = 4;
            } catch (NoSuchFieldError e4) {
            }
            symmetricModeMap = iArr;
        }
        return iArr;
    }

    /**
     * Runs the direct-mode path of setDirectMode, which skips the attempt on file 16384 and
     * re-selects every session entry.
     */
    @Override
    public final long logout() {
        return setDirectMode(true);
    }

    /**
     * Selects by two-byte file identifier. sendSelect ignores the AID list for P1 0.
     */
    @Override
    public final long selectFile(int fileId) {
        ArrayList<Byte> temp = new ArrayList<>();
        return sendSelect((byte) 0, fileId, temp);
    }

    /**
     * Selects fileIndex and then reads dataLen bytes from offSet with repeated read commands (CLA
     * 0, INS 0xB0), appending every returned byte to buffer. checkFileOffset validates the offset
     * before anything is sent, and a failed select is returned as is.
     */
    @Override
    public final long readRecord(int fileIndex, int offSet, int dataLen, ArrayList<Byte> buffer) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        if (!checkFileOffset(offSet)) {
            return 3759144990L;
        }
        long ret = selectFile(fileIndex);
        if (0 != ret) {
            return ret;
        }
        if (dataLen != 0) {
            int bOffset = offSet;
            while (dataLen > 0) {
                // P1 and P2 carry the current offset's high and low bytes, and the one-byte Le
                // asks for at most readChunkLength bytes. Example: offSet 0 and dataLen 300 give a
                // 240-byte read at P1 0x00 P2 0x00, then a 60-byte read at P1 0x00 P2 0xF0.
                byte p1 = (byte) ((bOffset >> 8) & 255);
                byte p2 = (byte) (bOffset & 255);
                byte p3 = readChunkLength < dataLen ? (byte) readChunkLength : (byte) dataLen;
                byte[] data = {p3};
                ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
                builder.setCommand((byte) 0, (byte) -80, p1, p2, data);
                ByteResult apduData = new ByteResult();
                ByteResult resp = new ByteResult();
                long ret2 = this.reader.SendApdu(builder.build(), apduData, resp);
                if (ret2 != 0) {
                    this.lastError = ret2;
                    return this.lastError;
                }
                int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
                if (SW != 36864) {
                    this.lastError = SW | 0xe0100000L;
                    return this.lastError;
                }
                if (apduData.arrData != null) {
                    for (int i = 0; i < apduData.arrData.length; i++) {
                        buffer.add(Byte.valueOf(apduData.arrData[i]));
                    }
                    // Both counters advance by the requested count, not by the number of bytes the
                    // card returned. A response with no data array ends the loop early, and the
                    // method still returns 0.
                    dataLen -= p3 & 255;
                    bOffset += p3 & 255;
                } else {
                    break;
                }
            }
            return 0L;
        }
        // With dataLen 0 nothing is read. The result comes instead from sendSelect, with the low
        // byte of fileIndex as its P1 and buffer as the AID; sendSelect accepts only 0 or 4 for
        // that P1.
        return sendSelect((byte) fileIndex, 0, buffer);
    }

    /**
     * Reads a session key out of the card into keyData. The algorithm sets P1 and the expected key
     * length, and P2 is keyIndex - 1 kept to three bits. The raw five-byte command 80 D8 P1 P2 Le
     * asks for the key plus two extra bytes, which are dropped from the front of the response.
     * Example: keyIndex 1 with TDES_192 gives P1 6, P2 0 and Le 26, which leaves 24 key bytes.
     */
    @Override
    public final long exportKey(int keyIndex, Constants.TEID_SYMMERTIC_ALG symmetricAlg, ArrayList<Byte> keyData) {
        long ret;
        long ret2;
        this.lastError = 3759144961L;
        if (keyData == null || symmetricAlg == null) {
            this.lastError = 3759144965L;
            return this.lastError;
        }
        // keyData is emptied up front, so every failure after this point returns it empty.
        if (keyData.size() > 0) {
            keyData.clear();
        }
        // The index is masked to its low three bits before checkSessionKeyIndex sees it, so 9 is
        // checked as 1.
        if (!checkSessionKeyIndex(keyIndex & 7)) {
            return this.lastError;
        }
        byte p1 = 0;
        int len = 16;
        switch (getSymmetricAlgMap()[symmetricAlg.ordinal()]) {
            case 1:
            case 7:
                p1 = 1;
                break;
            // SMS4, TEID_ALG_0XFF and any unmapped algorithm share the default branch and are
            // rejected with 3759144967.
            case 2:
            case 9:
            default:
                this.lastError = 3759144967L;
                return this.lastError;
            case 3:
                p1 = 4;
                len = 8;
                break;
            case 4:
                p1 = 5;
                break;
            case 5:
                p1 = 6;
                len = 24;
                break;
            case 6:
                p1 = 7;
                break;
            case 8:
                p1 = 2;
                break;
        }
        byte p2 = (byte) ((keyIndex - 1) & 7);
        ArrayList<Byte> data = new ArrayList<>();
        data.add(Byte.MIN_VALUE);
        data.add((byte) -40);
        data.add(Byte.valueOf(p1));
        data.add(p2);
        data.add(Byte.valueOf((byte) (len + 2)));
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        builder.setCommand(data);
        ByteResult apduResult = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret3 = reader.SendApdu(builder.build(), apduResult, resp);
        if (ret3 != 0) {
            this.lastError = ret3;
            ret = this.lastError;
        } else {
            int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
            if (SW != 36864) {
                this.lastError = SW | 0xe0100000L;
                ret2 = this.lastError;
            } else {
                // The first two response bytes are skipped, and everything after them is taken as
                // key material.
                byte[] keyCopy = Arrays.copyOfRange(apduResult.arrData, 2, apduResult.arrData.length);
                for (int i = 0; i < keyCopy.length; i++) {
                    keyData.add(Byte.valueOf(keyCopy[i]));
                }
                ret2 = 0;
            }
            ret = ret2;
        }
        return ret;
    }

    /**
     * Encrypts through cipherData with encrypt set. cipherData lowers keyIndex by one before use.
     */
    @Override
    public final long symmetricCrypt(int keyIndex, Constants.TEID_SYMMERTIC_MODE mode, ArrayList<Byte> IV, Constants.TEID_SYMMERTIC_ALG symmetricAlg, ArrayList<Byte> data, ArrayList<Byte> retData) {
        long ret = cipherData(true, symmetricAlg, keyIndex, mode, IV, data, retData);
        return ret;
    }

    /**
     * Requests size random bytes with the raw command 00 84 00 00 Le and appends the answer to
     * randomData, which is not cleared. size is narrowed to one byte, so only 0 to 255 pass
     * through unchanged; 256 would be sent as 0.
     */
    @Override
    public final long getRandom(int size, ArrayList<Byte> randomData) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        byte[] smartcard = {0, -124, 0, 0, (byte) size};
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        builder.setCommand(smartcard);
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        for (int i = 0; i < apduData.arrData.length; i++) {
            randomData.add(Byte.valueOf(apduData.arrData[i]));
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Sends data to the card along with a key-file reference for the chosen asymmetric algorithm,
     * and appends the card's answer to retData. checkFileId validates keyID. The algorithm fixes
     * the four header bytes and, except for SM2_2, the exact input size. SM2_3 and unmapped
     * algorithms are rejected with 3759144967.
     */
    @Override
    public final long asymmetricOperation(Constants.TEID_ASYMMERTIC_ALG asymmetricAlg, int keyID, ArrayList<Byte> data, ArrayList<Byte> retData) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        if (!checkFileId(keyID)) {
            return this.lastError;
        }
        // The body is tag 0xC0 with the two-byte keyID, then tag 0xC1 with a long-form length and
        // the data. RSA1024's 128 bytes are written as 81 80, RSA1280's 160 bytes as 81 A0,
        // RSA2048's 256 bytes as 82 01 00 and SM2_1's 96 bytes as 82 00 60. RSA uses INS 0x46 with
        // P1 0xC0, and SM2 uses INS 0x4C with P1 0; P2 selects the variant.
        ArrayList<Byte> keyType = new ArrayList<>();
        byte[] smartcard = new byte[4];
        switch (getAsymmetricAlgMap()[asymmetricAlg.ordinal()]) {
            case 1:
                if (data.size() != 128) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 70;
                smartcard[2] = -64;
                smartcard[3] = 0;
                keyType.add((byte) -64);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -127);
                keyType.add((byte) -128);
                break;
            case 2:
                if (data.size() != 160) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 70;
                smartcard[2] = -64;
                smartcard[3] = 1;
                keyType.add((byte) -64);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -127);
                keyType.add((byte) -96);
                break;
            case 3:
                if (data.size() != 256) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 70;
                smartcard[2] = -64;
                smartcard[3] = 2;
                keyType.add((byte) -64);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add((byte) 1);
                keyType.add((byte) 0);
                break;
            case 4:
                if (data.size() != 96) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 76;
                smartcard[2] = 0;
                smartcard[3] = 0;
                keyType.add((byte) -64);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add((byte) 0);
                keyType.add((byte) 96);
                break;
            case 5:
                // SM2_2 accepts any input size up to 65535 and writes it as 82 hi lo, so 300 bytes
                // become 82 01 2C.
                if (data.size() > 65535) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 76;
                smartcard[2] = 0;
                smartcard[3] = 1;
                keyType.add((byte) -64);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add(Byte.valueOf((byte) ((data.size() >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) data.size()));
                break;
            case 6:
                this.lastError = 3759144967L;
                return this.lastError;
            default:
                this.lastError = 3759144967L;
                return this.lastError;
        }
        keyType.addAll(data);
        // Lc is keyType.size() written as lcSize bytes, which is one. For RSA1024 that is 7 header
        // bytes + 128 = 135.
        builder.setCommand(smartcard, ByteUtils.intToByteList(keyType.size(), this.lcSize), keyType);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        if (apduData.arrData != null) {
            for (int i = 0; i < apduData.arrData.length; i++) {
                retData.add(Byte.valueOf(apduData.arrData[i]));
            }
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Hashes data on the card through sendHashChunk, splitting input longer than 64 bytes into
     * packets, and leaves the card's output in retData.
     */
    @Override
    public final long hash(Constants.TEID_HASH_ALG hashAlg, int totalLength, ArrayList<Byte> data, ByteResult retData) {
        long ret = 0;
        if (retData == null) {
            return 3759144965L;
        }
        byte[] param_data = null;
        int param_data_len = 0;
        if (data != null) {
            param_data = ByteUtils.byteListToBytes(data);
            param_data_len = data.size();
        }
        // dataFlag records what the call carries: total length and data give 0x80, total length
        // alone gives 0x40, and data alone gives 0. A call with neither is rejected. A totalLength
        // of 0 therefore means no length TLV is sent.
        byte dataFlag = 0;
        if (totalLength != 0 && param_data_len > 0) {
            dataFlag = Byte.MIN_VALUE;
        } else if (totalLength != 0 && param_data_len == 0) {
            dataFlag = 64;
        } else if (totalLength == 0 && param_data_len > 0) {
            dataFlag = 0;
        } else {
            return 3759144965L;
        }
        // Card algorithm bytes: SM3 is sent as 3, SHA1 as 1 and SHA256 as 2. MD5 and unmapped
        // algorithms are rejected with 3759144967.
        byte alg = 0;
        switch (getHashAlgMap()[hashAlg.ordinal()]) {
            case 1:
                alg = 3;
                break;
            case 2:
                alg = 1;
                break;
            case 3:
                alg = 2;
                break;
            default:
                return 3759144967L;
        }
        // A length-only call sends a single packet with indicator 1 and no data.
        if (dataFlag != Byte.MIN_VALUE && dataFlag != 0) {
            ret = sendHashChunk(dataFlag, (byte) 1, alg, totalLength, param_data, retData);
        } else if (data.size() == 0) {
            ret = 3759144965L;
        } else if (data.size() <= 64) {
            byte[] bytes = ByteUtils.byteListToBytes(data);
            ret = sendHashChunk(dataFlag, (byte) 1, alg, totalLength, bytes, retData);
        } else {
            // Longer input goes out in 64-byte packets: indicator 2 for full packets and 3 for the
            // final one. For example, 150 bytes go out as 64 (type 0), 64 (type 2) and 22 (type
            // 3), and exactly 128 bytes go out as 64 (type 0) and 64 (type 3). With dataFlag 0x80,
            // every packet repeats the total-length TLV. The first failure stops the loop and is
            // returned.
            int remainNum = data.size();
            while (remainNum > 0) {
                int cSize;
                byte type;
                if (64 < remainNum) {
                    cSize = 64;
                    type = 2;
                } else {
                    cSize = remainNum;
                    type = 3;
                }
                // the first chunk is sent with packet type 0
                if (remainNum == data.size()) {
                    type = 0;
                }
                byte[] bytes2 = new byte[cSize];
                Arrays.fill(bytes2, (byte) 0);
                // The copy starts at data.size() - remainNum, which is the number of bytes already
                // sent.
                System.arraycopy(param_data, data.size() - remainNum, bytes2, 0, cSize);
                ret = sendHashChunk(dataFlag, type, alg, totalLength, bytes2, retData);
                if (ret != 0) {
                    return ret;
                }
                remainNum -= cSize;
            }
            return 0L;
        }
        return ret;
    }

    /**
     * Reads the first 64 bytes of file 16384 (0x4000) and unpacks them into abilityInfo at fixed
     * offsets. The arraycopy calls assume all 64 bytes arrived, and that issuerOrg, idCarrier and
     * reserved are already allocated with room for 2, 8 and 38 bytes.
     */
    @Override
    public final long getAbility(UaiInfo.ABILITY_INFO abilityInfo) {
        ArrayList<Byte> bytes = new ArrayList<>();
        long ret = readRecord(16384, 0, 64, bytes);
        if (0 != ret) {
            return ret;
        }
        // Layout: bytes 0-1, 2-3 and 4-5 are the symmetric, asymmetric and hash item counts; 6-7
        // issuerOrg; 8-15 idCarrier; 16 dllVer; 17-18 cosVer; 19-20 chipVer; 21-22 javaVer; 23
        // offlineFlag; 24-25 fileSystemVer; and 26-63 reserved.
        byte[] bytes2 = ByteUtils.byteListToBytes(bytes);
        byte[] dllVer = new byte[1];
        Arrays.fill(dllVer, (byte) 0);
        System.arraycopy(bytes2, 16, dllVer, 0, 1);
        abilityInfo.shDllVer = dllVer[0];
        byte[] chipVer = new byte[2];
        Arrays.fill(chipVer, (byte) 0);
        System.arraycopy(bytes2, 19, chipVer, 0, 2);
        // The two-byte version fields have their bytes swapped before bytesToShort, while the item
        // counts are passed to bytesToUnsignedShort without a swap.
        abilityInfo.shChipVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(chipVer, 2)));
        byte[] javaVer = new byte[2];
        Arrays.fill(javaVer, (byte) 0);
        System.arraycopy(bytes2, 21, javaVer, 0, 2);
        abilityInfo.shJavaVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(javaVer, 2)));
        byte[] offlineFlag = new byte[1];
        Arrays.fill(offlineFlag, (byte) 0);
        System.arraycopy(bytes2, 23, offlineFlag, 0, 1);
        abilityInfo.shOfflineFlag = offlineFlag[0];
        byte[] cosVer = new byte[2];
        Arrays.fill(cosVer, (byte) 0);
        System.arraycopy(bytes2, 17, cosVer, 0, 2);
        abilityInfo.shCosVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(cosVer, 2)));
        byte[] symmetricItems = new byte[2];
        Arrays.fill(symmetricItems, (byte) 0);
        System.arraycopy(bytes2, 0, symmetricItems, 0, 2);
        abilityInfo.symmetricItems = ByteUtils.bytesToUnsignedShort(symmetricItems);
        byte[] asymmetricItems = new byte[2];
        Arrays.fill(asymmetricItems, (byte) 0);
        System.arraycopy(bytes2, 2, asymmetricItems, 0, 2);
        abilityInfo.asymmetricItems = ByteUtils.bytesToUnsignedShort(asymmetricItems);
        byte[] hashItems = new byte[2];
        Arrays.fill(hashItems, (byte) 0);
        System.arraycopy(bytes2, 4, hashItems, 0, 2);
        abilityInfo.hashItems = ByteUtils.bytesToUnsignedShort(hashItems);
        byte[] fileSystemVer = new byte[2];
        Arrays.fill(fileSystemVer, (byte) 0);
        System.arraycopy(bytes2, 24, fileSystemVer, 0, 2);
        abilityInfo.shFileSystemVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(fileSystemVer, 2)));
        System.arraycopy(bytes2, 6, abilityInfo.issuerOrg, 0, 2);
        System.arraycopy(bytes2, 8, abilityInfo.idCarrier, 0, 8);
        System.arraycopy(bytes2, 26, abilityInfo.reserved, 0, 38);
        return 0L;
    }

    /**
     * Reports the PIN length bounds set in the constructor, 4 to 12, and returns 0.
     */
    @Override
    public final long getPinLimits(UaiInfo.PinMinMaxLen range) {
        range.ulMin = this.rangeStart;
        range.ulMax = this.rangeEnd;
        this.lastError = 0L;
        return 0L;
    }

    /**
     * Verifies pin with the command 00 20 00 00 Lc data, where hex decoding packs the PIN digits
     * two per byte. pinResult, when given, is reset first and is changed again only on a failing
     * status.
     */
    @Override
    public final long verifyPin(String pin, UaiInfo.PinResult pinResult) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        String p = new String(pin);
        if (pinResult != null) {
            pinResult.bIsLock = false;
            pinResult.iRetryNum = 0;
        }
        // A length that isInRange rejects returns the generic error preset above.
        if (!isInRange(pin.length())) {
            return this.lastError;
        }
        // Odd-length PINs get an F nibble appended so hex decoding yields whole bytes; 12345
        // becomes 12 34 5F, three bytes.
        if (p.length() % 2 == 1) {
            p = p + "F";
        }
        byte[] passwd = ByteUtils.hexToBytes(p);
        // An empty decode is refused with 3759144965 before anything is sent.
        if (passwd.length == 0) {
            this.lastError = 3759144965L;
            return this.lastError;
        }
        builder.setCommand((byte) 0, (byte) 32, (byte) 0, (byte) 0, new byte[]{(byte) passwd.length}, passwd);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        // A failing status also updates pinResult. 27011 (0x6983) marks the PIN locked. A status
        // whose upper twelve bits are 0x63C keeps its low four bits as the retry count, and a
        // count of 0 also marks it locked; 0x63C2 gives 2 retries. Any other status leaves
        // pinResult as it was reset above.
        if (SW != 36864) {
            if (pinResult != null) {
                int l = SW & 65535;
                if (l == 27011) {
                    pinResult.bIsLock = true;
                } else if ((65520 & SW) == 25536) {
                    pinResult.iRetryNum = SW & 15;
                    if (pinResult.iRetryNum == 0) {
                        pinResult.bIsLock = true;
                    }
                }
            }
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Changes the PIN with the command 80 5E 01 00. The body is the old PIN bytes, a 0xFF
     * separator, then the new PIN bytes, each packed and padded as in verifyPin. Both lengths are
     * checked before pinResult is reset, so a length failure leaves pinResult untouched.
     */
    @Override
    public final long changePin(String oldPin, String newPin, UaiInfo.PinResult pinResult) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        if (!isInRange(oldPin.length()) || !isInRange(newPin.length())) {
            return this.lastError;
        }
        if (pinResult != null) {
            pinResult.bIsLock = false;
            pinResult.iRetryNum = 0;
        }
        String oldP = new String(oldPin);
        String newP = new String(newPin);
        String old_pin = oldP.length() % 2 == 1 ? oldP + "F" : oldP;
        String new_pin = newP.length() % 2 == 1 ? newP + "F" : newP;
        byte[] oldPass = ByteUtils.hexToBytes(old_pin);
        byte[] newPass = ByteUtils.hexToBytes(new_pin);
        if (oldPass.length == 0 || newPass.length == 0) {
            this.lastError = 3759144965L;
            return this.lastError;
        }
        // Lc counts both PINs plus the separator: 123456 and 654321 give 3 + 1 + 3 = 7.
        byte psize = (byte) ((oldPass.length + 1) + newPass.length);
        byte[] lc = {psize};
        ArrayList<Byte> pinData = ByteUtils.bytesToByteList(oldPass);
        pinData.add((byte) -1);
        pinData.addAll(ByteUtils.bytesToByteList(newPass));
        builder.setCommand(Byte.MIN_VALUE, (byte) 94, (byte) 1, (byte) 0, lc, pinData);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            // pinResult is updated from the status in the same way as in verifyPin.
            if (pinResult != null) {
                int l = SW & 65535;
                if (l == 27011) {
                    pinResult.bIsLock = true;
                } else if ((65520 & SW) == 25536) {
                    pinResult.iRetryNum = SW & 15;
                    if (pinResult.iRetryNum == 0) {
                        pinResult.bIsLock = true;
                    }
                }
            }
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Sends key material to the card with the command 80 4A P1 P2 Lc body. When keyID is 0 the
     * material goes as plain bytes; otherwise it goes with a reference to file keyID and an
     * asymmetric algorithm. P1 is the card's symmetric algorithm byte, and P2 combines the
     * key-file, algorithm, byte-order and slot bits. retData is read as input for TEID_ALG_0XFF
     * and written on success, so it must not be null.
     */
    @Override
    public final long importKey(ArrayList<Byte> data, Constants.TEID_SYMMERTIC_ALG symmetricAlg, int keyID, Constants.TEID_END_ORDER endOrder, UaiInfo.IntResult retData, Constants.TEID_ASYMMERTIC_ALG asymmetricALg) {
        long ret3;
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        ArrayList<Byte> keyType2 = new ArrayList<>();
        boolean has_key = keyID == 0 ? false : true;
        if (has_key && !checkFileId(keyID)) {
            return this.lastError;
        }
        int trunkSize;
        byte alg;
        // The symmetric algorithm gives the card algorithm byte and the expected key length
        // trunkSize: SM1 and SM1_16 give 1/16, DES 4/8, TDES 5/16, TDES_192 6/24, AES 7/16, SSF33
        // 2/16 and TEID_ALG_0XFF 0xFF/0. SMS4 is refused.
        switch (getSymmetricAlgMap()[symmetricAlg.ordinal()]) {
            case 1:
            case 7:
                alg = 1;
                trunkSize = 16;
                break;
            case 3:
                alg = 4;
                trunkSize = 8;
                break;
            case 4:
                alg = 5;
                trunkSize = 16;
                break;
            case 5:
                alg = 6;
                trunkSize = 24;
                break;
            case 6:
                alg = 7;
                trunkSize = 16;
                break;
            case 8:
                alg = 2;
                trunkSize = 16;
                break;
            case 9:
                alg = -1;
                trunkSize = 0;
                break;
            default:
                this.lastError = 3759144967L;
                return this.lastError;
        }
        // With a key file, the P2 bits start from 0x80, and the asymmetric algorithm adds 0x60 for
        // RSA2048 or 0x20 for SM2_1 and SM2_2. RSA1024 adds nothing, and other algorithms are
        // refused. Without a key file the bits start at 0.
        byte p1 = has_key ? Byte.MIN_VALUE : (byte) 0;
        if (has_key) {
            switch (getAsymmetricAlgMap()[asymmetricALg.ordinal()]) {
                case 1:
                    break;
                case 3:
                    p1 |= 0x60;
                    break;
                case 4:
                case 5:
                    p1 |= 0x20;
                    break;
                default:
                    this.lastError = 3759144967L;
                    return this.lastError;
            }
        }
        if (endOrder == null) {
            this.lastError = 3759144965L;
            return this.lastError;
        }
        byte p2;
        // Big byte order adds 0x10. A null or unmapped order is refused with 3759144965.
        switch (getEndOrderMap()[endOrder.ordinal()]) {
            case 1:
                p2 = p1;
                break;
            case 2:
                p2 = (byte) (p1 | 0x10);
                break;
            default:
                this.lastError = 3759144965L;
                return this.lastError;
        }
        byte p22;
        // The low three bits are a slot number, taken from retData.iResult for TEID_ALG_0XFF and
        // fixed at 1 otherwise. Example: keyed RSA2048 with big order and AES gives 0x80 | 0x60 |
        // 0x10 | 1 = 0xF1.
        switch (getSymmetricAlgMap()[symmetricAlg.ordinal()]) {
            case 9:
                p22 = (byte) (p2 | (retData.iResult & 7));
                break;
            default:
                p22 = (byte) (p2 | 1);
                break;
        }
        // len is the one-byte Lc. With a key file, the body is tag 0xC2 with the two-byte keyID,
        // then tag 0xC1 with a long-form length and the data; this method does not check the data
        // size in that case.
        byte len;
        if (has_key) {
            switch (getAsymmetricAlgMap()[asymmetricALg.ordinal()]) {
                case 1:
                    keyType2.add((byte) -62);
                    keyType2.add((byte) 2);
                    keyType2.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                    keyType2.add(Byte.valueOf((byte) (keyID & 255)));
                    keyType2.add((byte) -63);
                    keyType2.add((byte) -127);
                    keyType2.add((byte) -128);
                    keyType2.addAll(data);
                    // -121 is 0x87, which is 135: 7 header bytes plus 128 data bytes.
                    len = -121;
                    break;
                case 3:
                    keyType2.add((byte) -62);
                    keyType2.add((byte) 2);
                    keyType2.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                    keyType2.add(Byte.valueOf((byte) (keyID & 255)));
                    keyType2.add((byte) -63);
                    keyType2.add((byte) -126);
                    keyType2.add((byte) 1);
                    keyType2.add((byte) 0);
                    keyType2.addAll(data);
                    // 8 is the low byte of 264, the length of 8 header bytes plus 256 data bytes.
                    len = 8;
                    break;
                case 4:
                case 5:
                    // The SM2 Lc counts 8 header bytes plus 96 + trunkSize data bytes, so 120 for
                    // a 16-byte key, while the inner length is written from data.size().
                    len = (byte) (trunkSize + 104);
                    keyType2.add((byte) -62);
                    keyType2.add((byte) 2);
                    keyType2.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                    keyType2.add(Byte.valueOf((byte) (keyID & 255)));
                    keyType2.add((byte) -63);
                    keyType2.add((byte) -126);
                    keyType2.add(Byte.valueOf((byte) ((data.size() >> 8) & 255)));
                    keyType2.add(Byte.valueOf((byte) data.size()));
                    keyType2.addAll(data);
                    break;
                default:
                    this.lastError = 3759144967L;
                    return this.lastError;
            }
        } else {
            // Plain keys must be exactly trunkSize bytes. For TEID_ALG_0XFF that means empty data,
            // an empty body and Lc 0. Other plain keys go out as C1 len key; a DES key is C1 08
            // plus 8 bytes with Lc 10.
            if (trunkSize != data.size()) {
                this.lastError = 3759144966L;
                return this.lastError;
            }
            if (symmetricAlg != Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
                keyType2.add((byte) -63);
                keyType2.add(Byte.valueOf((byte) trunkSize));
                keyType2.addAll(data);
                len = (byte) (trunkSize + 2);
            } else {
                len = 0;
            }
        }
        builder.setCommand((byte) -128, (byte) 74, alg, p22, ByteUtils.intToByteList(len, this.lcSize), keyType2, (byte) 0);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret2 = reader.SendApdu(builder.build(), apduData, resp);
        if (ret2 != 0) {
            this.lastError = ret2;
            ret3 = this.lastError;
        } else {
            int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
            if (SW != 36864) {
                this.lastError = SW | 0xe0100000L;
                ret3 = this.lastError;
            } else {
                // On success, retData.iResult is 0 for TEID_ALG_0XFF. Otherwise it is the response
                // decoded by ByteUtils.bytesToIntLE plus one, or just 1 when the response has no
                // data array. exportKey and cipherData subtract one from their key index before
                // use.
                retData.iResult = 0;
                if (symmetricAlg != Constants.TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
                    if (apduData.arrData != null) {
                        retData.iResult = ByteUtils.bytesToIntLE(apduData.arrData);
                    }
                    retData.iResult++;
                }
                this.lastError = 0L;
                ret3 = this.lastError;
            }
        }
        return ret3;
    }

    /**
     * Runs setDirectMode(false), which first tries to select file 16384 and walks the session
     * entries only if that fails.
     */
    @Override
    public final long setCardMode(boolean enable) {
        return setDirectMode(false);
    }

    /**
     * Sends one packet of a symmetric cipher exchange with CLA 0x80, INS 0xFA and P1 = macMode,
     * and appends the card's output to retData. cipherData uses macMode 0 for a single-packet job,
     * 1 for the first packet, 2 for middle packets and 3 for the last.
     */
    @Override
    public final long cipherBlock(boolean encrypt, int keyID, Constants.TEID_SYMMERTIC_MODE mode, int macMode, ArrayList<Byte> macData, ArrayList<Byte> retData, ArrayList<Byte> IV) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        byte p1 = encrypt ? (byte) 0 : Byte.MIN_VALUE;
        switch (macMode) {
            case 0:
            case 1:
                // P2 bits: 0x80 for decrypt and 0x40 for a macMode 0 or 1 packet. macMode 2 and 3
                // clear both, so the direction travels only in the opening packet.
                p1 = (byte) (64 | p1);
                break;
            case 2:
            case 3:
                p1 = 0;
                break;
            default:
                this.lastError = 3759144965L;
                return this.lastError;
        }
        byte p2 = 0;
        ArrayList<Byte> IV2 = IV;
        // ECB drops the IV and adds no bit. CBC sets bit 0 of P2 on macMode 0 and 1 packets, so
        // encrypting CBC with macMode 1 gives P2 0x41. Other modes are refused with 3759144965.
        switch (getSymmetricModeMap()[mode.ordinal()]) {
            case 1:
                IV2 = null;
                p2 = p1;
                break;
            case 2:
                if (macMode != 0 && macMode != 1) {
                    p2 = p1;
                    break;
                } else {
                    p2 = (byte) (p1 | 1);
                    break;
                }
            default:
                this.lastError = 3759144965L;
                return this.lastError;
        }
        // macMode 0 and 1 packets carry two zero bytes, the two-byte keyID, the IV if there is
        // one, then the data; an 8-byte IV with 8 data bytes makes a 20-byte body. Later packets
        // carry only data.
        ArrayList<Byte> keyType = new ArrayList<>();
        switch (macMode) {
            case 0:
            case 1:
                keyType.add((byte) 0);
                keyType.add((byte) 0);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                if (IV2 != null) {
                    keyType.addAll(IV2);
                }
                keyType.addAll(macData);
                break;
            case 2:
            case 3:
                keyType.addAll(macData);
                break;
            default:
                this.lastError = 3759144965L;
                return this.lastError;
        }
        builder.setCommand(Byte.MIN_VALUE, (byte) -6, (byte) macMode, p2, ByteUtils.intToByteList(keyType.size(), this.lcSize), keyType);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        // A successful status is expected to come with a response array, which is appended to
        // retData without being cleared first.
        for (int i = 0; i < apduData.arrData.length; i++) {
            retData.add(Byte.valueOf(apduData.arrData[i]));
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Encrypts or decrypts macData with key keyID - 1. It splits the data into cipherBlock packets
     * of the algorithm's block size and appends each packet's output to retData. Only DES, TDES
     * and TDES_192 (8-byte blocks) and SM1_16 and SSF33 (16-byte blocks) are accepted, and only in
     * ECB or CBC.
     */
    @Override
    public final long cipherData(boolean encrypt, Constants.TEID_SYMMERTIC_ALG symmetricAlg, int keyID, Constants.TEID_SYMMERTIC_MODE mode, ArrayList<Byte> IV, ArrayList<Byte> macData, ArrayList<Byte> retData) {
        long ret;
        ArrayList<Byte> curIV = null;
        int CHUNKSIZE = 0;
        ArrayList<Byte> retBuf = new ArrayList<>();
        this.lastError = 3759144961L;
        switch (getSymmetricAlgMap()[symmetricAlg.ordinal()]) {
            case 3:
            case 4:
            case 5:
                CHUNKSIZE = 8;
                break;
            case 6:
                this.lastError = 3759144967L;
                return this.lastError;
            case 7:
            case 8:
                CHUNKSIZE = 16;
                break;
            default:
                this.lastError = 3759144967L;
                return this.lastError;
        }
        switch (getSymmetricModeMap()[mode.ordinal()]) {
            case 1:
            case 2:
                // A non-empty IV is used for the first packet of a multi-packet job; a
                // single-packet job passes IV on unchanged.
                if (IV != null && IV.size() > 0) {
                    curIV = IV;
                }
                int lKeyID = keyID - 1;
                int remainNum = macData.size();
                // Input no longer than one block goes as a single macMode 0 packet.
                if (remainNum <= CHUNKSIZE) {
                    ret = cipherBlock(encrypt, lKeyID, mode, 0, macData, retData, IV);
                    break;
                } else {
                    // Otherwise the first block goes as macMode 1, each further full block goes as
                    // macMode 2 while more than one block remains, and the remainder of 1 to
                    // CHUNKSIZE bytes goes as macMode 3. With 8-byte blocks, 20 bytes go out as 8,
                    // 8 and 4, and 16 bytes go out as 8 and 8, the second already final.
                    ArrayList<Byte> chunkData = new ArrayList<>();
                    for (int i = 0; i < CHUNKSIZE; i++) {
                        chunkData.add(macData.get(i));
                    }
                    Constants.TEID_SYMMERTIC_MODE curType = mode;
                    ret = cipherBlock(encrypt, lKeyID, curType, 1, chunkData, retBuf, curIV);
                    if (ret != 0) {
                        ret = this.lastError;
                        break;
                    } else {
                        // Output is added to retData one packet at a time, so a failure in a later
                        // packet leaves the earlier output in retData.
                        retData.addAll(retBuf);
                        retBuf.clear();
                        int remainNum2 = remainNum - CHUNKSIZE;
                        int chunk = 1;
                        while (remainNum2 > CHUNKSIZE) {
                            chunkData.clear();
                            int i = chunk * CHUNKSIZE;
                            while (i < (chunk * CHUNKSIZE) + CHUNKSIZE) {
                                chunkData.add(macData.get(i));
                                i++;
                            }
                            curType = mode;
                            ret = cipherBlock(encrypt, lKeyID, curType, 2, chunkData, retBuf, null);
                            if (ret != 0) {
                                return this.lastError;
                            } else {
                                retData.addAll(retBuf);
                                retBuf.clear();
                                remainNum2 -= CHUNKSIZE;
                                chunk++;
                            }
                        }
                        chunkData.clear();
                        int i = chunk * CHUNKSIZE;
                        while (i < (chunk * CHUNKSIZE) + remainNum2) {
                            chunkData.add(macData.get(i));
                            i++;
                        }
                        ret = cipherBlock(encrypt, lKeyID, mode, 3, chunkData, retBuf, null);
                        if (ret != 0) {
                            ret = this.lastError;
                            break;
                        } else {
                            retData.addAll(retBuf);
                            this.lastError = 0L;
                            ret = this.lastError;
                            break;
                        }
                    }
                }
            // Only modes other than ECB and CBC reach this branch; every path of the ECB/CBC case
            // leaves the switch before it.
            default:
                this.lastError = 3759144965L;
                ret = this.lastError;
                break;
        }
        return ret;
    }

    /**
     * Decrypts through cipherData with encrypt cleared.
     */
    @Override
    public final long symmetricDecrypt(int keyIndex, Constants.TEID_SYMMERTIC_MODE mode, ArrayList<Byte> IV, Constants.TEID_SYMMERTIC_ALG symmetricAlg, ArrayList<Byte> data, ArrayList<Byte> retData) {
        long ret = cipherData(false, symmetricAlg, keyIndex, mode, IV, data, retData);
        return ret;
    }

    /**
     * Follows the same flow as asymmetricOperation, with these differences: the key file is
     * referenced with tag 0xC2 instead of 0xC0, RSA uses INS 0x48 with P1 0x40, and SM2 uses INS
     * 0x4E. SM2_1 and SM2_2 both take exactly 32 input bytes, written as length 82 00 20. SM2_3
     * and unmapped algorithms are refused with 3759144967.
     */
    @Override
    public final long asymmetricDecrypt(Constants.TEID_ASYMMERTIC_ALG asymmetricAlg, int keyID, ArrayList<Byte> data, ArrayList<Byte> retData) {
        if (this.reader == null) {
            this.lastError = 3759341593L;
            return this.lastError;
        }
        ApduBuilder builder = new ApduBuilder(this.channel, ApduBuilder.ChannelType.EID_SMARTCARD);
        this.lastError = 3759144961L;
        if (!checkFileId(keyID)) {
            return this.lastError;
        }
        ArrayList<Byte> keyType = new ArrayList<>();
        byte[] smartcard = new byte[4];
        switch (getAsymmetricAlgMap()[asymmetricAlg.ordinal()]) {
            case 1:
                if (data.size() != 128) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 72;
                smartcard[2] = 64;
                smartcard[3] = 0;
                keyType.add((byte) -62);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -127);
                keyType.add((byte) -128);
                break;
            case 2:
                if (data.size() != 160) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 72;
                smartcard[2] = 64;
                smartcard[3] = 1;
                keyType.add((byte) -62);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -127);
                keyType.add((byte) -96);
                break;
            case 3:
                if (data.size() != 256) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 72;
                smartcard[2] = 64;
                smartcard[3] = 2;
                keyType.add((byte) -62);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add((byte) 1);
                keyType.add((byte) 0);
                break;
            case 4:
                if (data.size() != 32) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 78;
                smartcard[2] = 0;
                smartcard[3] = 0;
                keyType.add((byte) -62);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add((byte) 0);
                keyType.add((byte) 32);
                break;
            case 5:
                if (data.size() != 32) {
                    this.lastError = 3759144966L;
                    return this.lastError;
                }
                smartcard[0] = -128;
                smartcard[1] = 78;
                smartcard[2] = 0;
                smartcard[3] = 1;
                keyType.add((byte) -62);
                keyType.add((byte) 2);
                keyType.add(Byte.valueOf((byte) ((keyID >> 8) & 255)));
                keyType.add(Byte.valueOf((byte) (keyID & 255)));
                keyType.add((byte) -63);
                keyType.add((byte) -126);
                keyType.add(Byte.valueOf((byte) (data.size() >> 8)));
                keyType.add(Byte.valueOf((byte) data.size()));
                break;
            default:
                this.lastError = 3759144967L;
                return this.lastError;
        }
        keyType.addAll(data);
        builder.setCommand(smartcard, ByteUtils.intToByteList(keyType.size(), this.lcSize), keyType);
        ByteResult apduData = new ByteResult();
        ByteResult resp = new ByteResult();
        long ret = reader.SendApdu(builder.build(), apduData, resp);
        if (ret != 0) {
            this.lastError = ret;
            return this.lastError;
        }
        int SW = ByteUtils.bytesToUnsignedShort(resp.arrData);
        if (SW != 36864) {
            this.lastError = SW | 0xe0100000L;
            return this.lastError;
        }
        for (int i = 0; i < apduData.arrData.length; i++) {
            retData.add(Byte.valueOf(apduData.arrData[i]));
        }
        this.lastError = 0L;
        return this.lastError;
    }

    /**
     * Restores the card's selection along the session path. In non-direct mode it first selects
     * file 16384 (0x4000) and returns 0 if that succeeds. Otherwise, and always in direct mode, it
     * selects each session entry in order: by fileId when that is nonzero, and by AID when fileId
     * is 0. An empty entry list returns 0.
     */
    @Override
    public final long setDirectMode(boolean isDirect) {
        boolean bResult = false;
        ArrayList<DetectorBase.FileEntry> entries = this.session.entries;
        if (!isDirect) {
            if (selectFile(16384) == 0) {
                bResult = true;
            }
        } else {
            bResult = true;
        }
        long ret = 0;
        if (!bResult || isDirect) {
            boolean bFind = false;
            boolean bNeed = true;
            int i = 0;
            while (true) {
                if (i >= entries.size()) {
                    break;
                }
                if (entries.get(i).fileId != 0) {
                    ret = sendSelect((byte) 0, entries.get(i).fileId, new ArrayList<Byte>());
                    if (ret != 0) {
                        bNeed = false;
                        break;
                    }
                } else {
                    ret = sendSelect((byte) 4, 0, entries.get(i).aid);
                    if (ret != 0) {
                        bNeed = false;
                        break;
                    }
                }
                i++;
            }
            // When a select fails, the walk stops, and a second pass selects every entry with a
            // non-empty AID in order, returning the first error from that pass. If no entry has an
            // AID, the first pass's error is returned. Example: with entries AID A, file 0x0010,
            // AID B and the file select failing, the card sees A, 0x0010, then A and B.
            if (!bNeed) {
                for (int i2 = 0; i2 < entries.size(); i2++) {
                    if (entries.get(i2).aid != null && entries.get(i2).aid.size() != 0) {
                        ret = sendSelect((byte) 4, 0, entries.get(i2).aid);
                        if (ret != 0) {
                            return ret;
                        }
                        bFind = true;
                    }
                }
                if (!bFind) {
                    return ret;
                }
            }
        }
        return 0L;
    }
}
