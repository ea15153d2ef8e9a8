package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.util.ArrayList;

/**
 * Base for card command sets. Operations return a long code with 0 for success, and the shared
 * checks record failures in lastError.
 */
public abstract class CardProtocol {
    public CardSession session;
    public long lastError;
    protected long rangeStart;
    protected long rangeEnd;
    protected long maxOffset;
    protected long maxFileId;
    protected long maxSessionKeyIndex;
    protected int lcSize;
    protected long channel;
    protected int readChunkLength;
    protected CardReader reader;

    public abstract long logout();

    /**
     * Select a file on the smart card.
     * @param file_id the file identifier to select
     * @return error code, 0 on success
     */
    public abstract long selectFile(int file_id);

    /**
     * Read a record from a file on the smart card.
     * @param file_id the file identifier
     * @param offset the byte offset to start reading from
     * @param expected_len expected length of the record
     * @param data output buffer for the record data
     * @return error code, 0 on success
     */
    public abstract long readRecord(int file_id, int offset, int expected_len, ArrayList<Byte> data);

    /**
     * Select a file and read binary data from it.
     * @param file_id the file identifier
     * @param offset the byte offset to start reading from
     * @param data output buffer for the read data
     * @return error code, 0 on success
     */
    protected final long readBinary(int file_id, int offset, ArrayList<Byte> data) {
        long ret;
        if (reader == null) {
            // Only this branch sets lastError itself, because checkFileOffset has already stored
            // its code before returning false.
            lastError = 0xE0130019L;
            ret = 0xE0130019L;
        } else if (!checkFileOffset(offset)) {
            ret = 0xE010001EL;
        } else {
            // A nonzero code from selectFile is returned unchanged, and lastError is not set on
            // that path here.
            ret = selectFile(file_id);
            if (ret == 0) {
                ApduBuilder builder;
                // P1/P2 example: offset 0x0123 gives P1 0x01 and P2 0x23.
                byte[] le = new byte[1];
                builder = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
                // In a short ISO 7816 APDU, Le 00 asks for up to 256 bytes.
                le[0] = 0;
                // READ BINARY with the offset split into P1/P2
                builder.setCommand((byte)0x00, (byte)0xB0, (byte)(offset >> 8 & 0xFF), (byte)offset, le);
                ByteResult result = new ByteResult();
                ByteResult status = new ByteResult();
                ret = reader.SendApdu(builder.build(), result, status);
                if (ret != 0) {
                    lastError = ret;
                    ret = lastError;
                } else {
                    // 0x9000 is the only status word treated as success.
                    int sw = ByteUtils.bytesToUnsignedShort(status.arrData);
                    if (sw != 0x9000) {
                        // Folds the card status into the error space, so SW 0x6A82 becomes
                        // 0xE0106A82.
                        lastError = sw | 0xE0100000L;
                        ret = lastError;
                    } else {
                        // On success the bytes are appended to data, so earlier content is kept. A
                        // null body adds nothing and still returns 0.
                        if (result.arrData != null) {
                            for (int i = 0; i < result.arrData.length; i++) {
                                data.add(result.arrData[i]);
                            }
                        }
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    public abstract long exportKey(int key_index, Constants.TEID_SYMMERTIC_ALG alg_type, ArrayList<Byte> wrapped_key);

    /**
     * By default this returns 0 without writing data_out, so a subclass that does not override it
     * reports success with empty output.
     */
    public long symmetricDecrypt(int key_index, Constants.TEID_SYMMERTIC_MODE mode,
            ArrayList<Byte> iv, Constants.TEID_SYMMERTIC_ALG alg_type,
            ArrayList<Byte> data_in, ArrayList<Byte> data_out) {
        // No-op by default
        return 0;
    }

    public long symmetricCrypt(int key_index, Constants.TEID_SYMMERTIC_MODE mode,
            ArrayList<Byte> iv, Constants.TEID_SYMMERTIC_ALG alg_type,
            ArrayList<Byte> data_in, ArrayList<Byte> data_out) {
        // No-op by default
        return 0;
    }

    public long cipherBlock(boolean is_encrypt, int key_index, Constants.TEID_SYMMERTIC_MODE mode,
            int phase, ArrayList<Byte> data_in, ArrayList<Byte> data_out, ArrayList<Byte> iv) {
        // No-op by default
        return 0;
    }

    public long cipherData(boolean is_encrypt, Constants.TEID_SYMMERTIC_ALG alg_type,
            int key_index, Constants.TEID_SYMMERTIC_MODE mode, ArrayList<Byte> iv,
            ArrayList<Byte> data_in, ArrayList<Byte> data_out) {
        // No-op by default
        return 0;
    }

    /**
     * Get random bytes.
     * @param random_len number of random bytes to get
     * @param rnd buffer to receive the random bytes
     * @return error code, 0 on success
     */
    public abstract long getRandom(int random_len, ArrayList<Byte> rnd);

    public abstract long asymmetricOperation(Constants.TEID_ASYMMERTIC_ALG signature_algo, int key_id,
            ArrayList<Byte> data_in, ArrayList<Byte> data_out);

    public abstract long hash(Constants.TEID_HASH_ALG hash_algo, int key_id, ArrayList<Byte> hash_data, ByteResult hash_result);

    public abstract long getAbility(UaiInfo.ABILITY_INFO abilities);

    public abstract long getPinLimits(UaiInfo.PinMinMaxLen pin_lengths);

    public abstract long verifyPin(String pin_to_verify, UaiInfo.PinResult pin_state);

    public abstract long changePin(String old_pin, String new_pin, UaiInfo.PinResult new_pin_state);

    /**
     * Like the other defaults, this returns 0 without setting session_key_index.
     */
    public long importKey(ArrayList<Byte> data_in, Constants.TEID_SYMMERTIC_ALG sym_alg,
            int key_id, Constants.TEID_END_ORDER end_order, UaiInfo.IntResult session_key_index,
            Constants.TEID_ASYMMERTIC_ALG asym_alg) {
        // No-op by default
        return 0;
    }

    public abstract long setCardMode(boolean enable);

    public abstract long asymmetricDecrypt(Constants.TEID_ASYMMERTIC_ALG algo, int key_id,
            ArrayList<Byte> data_in, ArrayList<Byte> data_out);

    public abstract long setDirectMode(boolean is_direct);

    /**
     * Check if a value falls within [rangeStart, rangeEnd].
     * @param value the value to check
     * @return true if value is within range
     */
    protected final boolean isInRange(long value) {
        // Both bounds are inclusive. lastError is written only on failure and is never cleared on
        // success.
        if (value < rangeStart || value > rangeEnd) {
            lastError = 0xE010001DL;
            return false;
        }
        return true;
    }

    /**
     * Validate file offset does not exceed maxOffset.
     * @param offset the offset to validate
     * @return true if within limit, false if limit exceeded
     */
    protected final boolean checkFileOffset(long offset) {
        // A value equal to maxOffset is accepted.
        if (offset > maxOffset) {
            lastError = 0xE010001EL;
            return false;
        }
        return true;
    }

    /**
     * Validate a file id does not exceed maxFileId.
     * @param fileId the file id to validate
     * @return true if within limit, false if limit exceeded
     */
    protected final boolean checkFileId(long fileId) {
        // A value equal to maxFileId is accepted.
        if (fileId > maxFileId) {
            lastError = 0xE010000DL;
            return false;
        }
        return true;
    }

    /**
     * Validate a session key index does not exceed maxSessionKeyIndex.
     * @param keyIndex the session key index to validate
     * @return true if within limit, false if limit exceeded
     */
    protected final boolean checkSessionKeyIndex(long keyIndex) {
        // A value equal to maxSessionKeyIndex is accepted.
        if (keyIndex > maxSessionKeyIndex) {
            lastError = 0xE010001FL;
            return false;
        }
        return true;
    }

    /**
     * Set the reader reference for use by subclasses.
     * @param r the CardReader to use
     */
    protected final void setReader(CardReader r) {
        // readBinary returns 0xE0130019 until this has been given a non-null reader.
        reader = r;
    }
}
