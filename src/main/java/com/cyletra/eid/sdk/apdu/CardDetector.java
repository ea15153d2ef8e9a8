/*
 * Recognizes a card type from its answer bytes and records the file entries the base class keeps
 * for it. The constructor fills inherited fields: a two-byte marker, two answer patterns and two
 * file entries. `matches` first scans the input for the marker anywhere, then tries each pattern
 * through `ApduBuilder.matchPrefix`.
 */
package com.cyletra.eid.sdk.apdu;

import java.util.ArrayList;

final class CardDetector extends DetectorBase {
    public CardDetector() {
        header_length = 4;
        marker = new byte[2];
        marker[0] = (byte)0x86;
        marker[1] = (byte)0x88;
        atrPatterns = new ArrayList<>();
        byte[] item = new byte[11];
        item[0] = (byte)0x3B;
        item[1] = (byte)0x67;
        item[4] = (byte)0xD0;
        item[6] = (byte)0x30;
        item[9] = (byte)0xFF;
        item[10] = (byte)0x07;
        atrPatterns.add(item);
        byte[] item2 = new byte[15];
        item2[0] = (byte)0x3B;
        item2[1] = (byte)0x6B;
        item2[4] = (byte)0xFF;
        item2[5] = (byte)0x86;
        item2[6] = (byte)0x88;
        item2[7] = (byte)0x43;
        item2[8] = (byte)0x43;
        item2[9] = (byte)0x42;
        item2[10] = (byte)0x4A;
        item2[11] = (byte)0x30;
        item2[12] = (byte)0x31;
        item2[13] = (byte)0x20;
        item2[14] = (byte)0x11;
        atrPatterns.add(item2);
        fileEntries = new ArrayList<>();
        // The first entry carries only a numeric file id; the second carries only an application
        // id byte list.
        FileEntry entry = new FileEntry();
        entry.fileId = 16128;
        fileEntries.add(entry);
        entry = new FileEntry();
        entry.aid.add((byte)0xA0);
        entry.aid.add((byte)0x00);
        entry.aid.add((byte)0x00);
        entry.aid.add((byte)0x00);
        entry.aid.add((byte)0x03);
        entry.aid.add((byte)0x45);
        entry.aid.add((byte)0x49);
        entry.aid.add((byte)0x44);
        fileEntries.add(entry);
    }

    @Override
    public final boolean matches(byte[] ats) {
        boolean ret = false;
        // The scan stops three bytes short of the end, so a marker in the last three positions is
        // missed. For an input of length 5, only i = 0 and 1 are checked, and inputs shorter than
        // 4 skip the scan.
        for (int i = 0; i < ats.length - 3; i++) {
            if (ats[i] == marker[0] && ats[i + 1] == marker[1]) {
                return true;
            }
        }
        // Patterns are tried in insertion order, and the first match returns true.
        for (int i = 0; i < atrPatterns.size(); i++) {
            if (ApduBuilder.matchPrefix(atrPatterns.get(i), ats)) {
                return true;
            }
        }
        // `ret` is never changed, so reaching here always yields false.
        return ret;
    }
}
