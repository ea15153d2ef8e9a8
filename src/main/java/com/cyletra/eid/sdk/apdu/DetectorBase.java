package com.cyletra.eid.sdk.apdu;

import java.util.ArrayList;

/**
 * Tells from a card's ATS (historical bytes) whether it is a card of this SDK,
 * and lists what is selected to reach the eID application (by file id, or by AID when fileId is 0).
 */
abstract class DetectorBase {
    protected int header_length;
    protected byte[] marker;
    protected ArrayList<byte[]> atrPatterns;
    protected ArrayList<FileEntry> fileEntries;

    public abstract boolean matches(byte[] ats);

    /** One select: a file id (00 A4 00 00), or, when fileId is 0, an AID (00 A4 04 00). */
    public static final class FileEntry {
        public int fileId;
        public ArrayList<Byte> aid = new ArrayList<>();
    }
}
