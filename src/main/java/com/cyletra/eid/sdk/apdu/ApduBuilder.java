package com.cyletra.eid.sdk.apdu;

import java.util.ArrayList;

/**
 * Builds one command APDU as the bytes sent to the card:
 * the header CLA INS P1 P2, then what follows it (P3, or Lc + data [+ Le]).
 */
public final class ApduBuilder {

    public enum ChannelType { EID_SMARTCARD }

    private final ArrayList<Byte> apdu = new ArrayList<>();

    /**
     * @param maxLen the caller's maximum APDU length (its channel setting)
     * @param type the channel the APDU goes over
     */
    public ApduBuilder(long maxLen, ChannelType type) {
    }

    /** Header and P3 (for READ BINARY, P3 is Le). */
    public void setCommand(byte cla, byte ins, byte p1, byte p2, byte[] p3) {
        setCommand(cla, ins, p1, p2, p3, new byte[0]);
    }

    public void setCommand(byte cla, byte ins, byte p1, byte p2, byte[] lc, byte[] data) {
        setHeader(cla, ins, p1, p2);
        add(lc);
        add(data);
    }

    public void setCommand(byte cla, byte ins, byte p1, byte p2, byte[] lc, ArrayList<Byte> data) {
        setHeader(cla, ins, p1, p2);
        add(lc);
        apdu.addAll(data);
    }

    public void setCommand(byte cla, byte ins, byte p1, byte p2, byte[] lc, ArrayList<Byte> data, byte le) {
        setCommand(cla, ins, p1, p2, lc, data);
        apdu.add(le);
    }

    public void setCommand(byte cla, byte ins, byte p1, byte p2, ArrayList<Byte> lc, ArrayList<Byte> data) {
        setHeader(cla, ins, p1, p2);
        apdu.addAll(lc);
        apdu.addAll(data);
    }

    public void setCommand(byte cla, byte ins, byte p1, byte p2, ArrayList<Byte> lc, ArrayList<Byte> data, byte le) {
        setCommand(cla, ins, p1, p2, lc, data);
        apdu.add(le);
    }

    /** A 4-byte header, then Lc and data. */
    public void setCommand(byte[] header, ArrayList<Byte> lc, ArrayList<Byte> data) {
        apdu.clear();
        add(header);
        apdu.addAll(lc);
        apdu.addAll(data);
    }

    public void setCommand(byte[] header, ArrayList<Byte> lc, ArrayList<Byte> data, byte le) {
        setCommand(header, lc, data);
        apdu.add(le);
    }

    /** A whole APDU as it is. */
    public void setCommand(byte[] raw) {
        apdu.clear();
        add(raw);
    }

    /** A whole APDU as it is. */
    public void setCommand(ArrayList<Byte> raw) {
        apdu.clear();
        apdu.addAll(raw);
    }

    /** A whole APDU as it is (same as {@link #setCommand(byte[])}). */
    public void setData(byte[] raw) {
        setCommand(raw);
    }

    public byte[] build() {
        byte[] bytes = new byte[apdu.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = apdu.get(i);
        }
        return bytes;
    }

    /** Same as {@link #build()}. */
    public byte[] toBytes() {
        return build();
    }

    /** True when bytes starts with pattern. */
    public static boolean matchPrefix(byte[] pattern, byte[] bytes) {
        if (bytes.length < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /** The short whose high byte is high and low byte is low (big-endian). */
    public static short makeShort(Byte high, Byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    private void setHeader(byte cla, byte ins, byte p1, byte p2) {
        apdu.clear();
        apdu.add(cla);
        apdu.add(ins);
        apdu.add(p1);
        apdu.add(p2);
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            apdu.add(b);
        }
    }
}
