/*
 * Holds in memory what CardSession reads from the eID file system: a container-map header, the
 * card information, and one Container slot for each possible container. The constructor fills
 * every slot up front, so containers never holds null and its length stays at
 * TEID_MAX_CONTAINER_COUNT. Container.load decodes one 60-byte record from a byte list.
 * Container.clear returns a slot to its empty state, where both algorithms are null and all file
 * ids and flags are 0.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_ASYMMERTIC_ALG;

import java.util.ArrayList;

/** What CardSession loads from the file system: the card information, the container map and the container records. */
final class FileSet {
    int count;
    final Header header = new Header();
    final CardInfo cardInfo = new CardInfo();
    final Container[] containers = new Container[Constants.TEID_MAX_CONTAINER_COUNT];

    FileSet() {
        for (int i = 0; i < containers.length; i++) {
            containers[i] = new Container();
        }
    }

    static final class Header {
        /** Bit i set: container record i is in use. */
        short containerMask;
    }

    /**
     * One container record, 60 bytes: 0..39 name (zero-padded); 40 keyExAlg, 41 signAlg
     * (TEID_ASYMMERTIC_ALG value, 0 = none); 42..53 six big-endian file ids (keyEx cert, private key, public key,
     * then sign cert, private key, public key); 54..57 flags (big-endian, unsigned); 58..59 zero.
     */
    static final class Container {
        final byte[] name = new byte[Constants.TEID_MAX_CONTAINER_NAME_LEN];
        TEID_ASYMMERTIC_ALG keyExAlg;
        TEID_ASYMMERTIC_ALG signAlg;
        short keyExCertFile;
        short keyExPrivateKeyFile;
        short keyExPublicKeyFile;
        short signCertFile;
        short signPrivateKeyFile;
        short signPublicKeyFile;
        long flags;

        /**
         * offset is where the record starts in record, so the list must hold at least offset + 58
         * bytes or get throws IndexOutOfBoundsException; bytes 58 and 59 are not read. File ids
         * are read big-endian, so bytes 30 01 give 0x3001.
         */
        void load(ArrayList<Byte> record, int offset) {
            for (int i = 0; i < name.length; i++) {
                name[i] = record.get(offset + i);
            }
            keyExAlg = alg(record.get(offset + 40));
            signAlg = alg(record.get(offset + 41));
            keyExCertFile = ApduBuilder.makeShort(record.get(offset + 42), record.get(offset + 43));
            keyExPrivateKeyFile = ApduBuilder.makeShort(record.get(offset + 44), record.get(offset + 45));
            keyExPublicKeyFile = ApduBuilder.makeShort(record.get(offset + 46), record.get(offset + 47));
            signCertFile = ApduBuilder.makeShort(record.get(offset + 48), record.get(offset + 49));
            signPrivateKeyFile = ApduBuilder.makeShort(record.get(offset + 50), record.get(offset + 51));
            signPublicKeyFile = ApduBuilder.makeShort(record.get(offset + 52), record.get(offset + 53));
            flags = 0;
            // Folds bytes 54..57 in big-endian order. Masking each byte and accumulating in a long
            // keeps the value unsigned, so 80 00 00 01 gives 2147483649 rather than a negative
            // number.
            for (int i = 54; i < 58; i++) {
                flags = flags << 8 | (record.get(offset + i) & 0xFF);
            }
        }

        void clear() {
            for (int i = 0; i < name.length; i++) {
                name[i] = 0;
            }
            keyExAlg = null;
            signAlg = null;
            keyExCertFile = 0;
            keyExPrivateKeyFile = 0;
            keyExPublicKeyFile = 0;
            signCertFile = 0;
            signPrivateKeyFile = 0;
            signPublicKeyFile = 0;
            flags = 0;
        }

        /**
         * Searches the enum in order, comparing against the unsigned byte, so 0x81 is compared as
         * 129, not -127. A value that matches no constant yields null, the same state clear()
         * leaves.
         */
        private static TEID_ASYMMERTIC_ALG alg(byte value) {
            for (TEID_ASYMMERTIC_ALG alg : TEID_ASYMMERTIC_ALG.values()) {
                if (alg.getValue() == (value & 0xFF)) {
                    return alg;
                }
            }
            return null;
        }
    }
}
