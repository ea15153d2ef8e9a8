/*
 * Checks that EidSmartCard.readRecord returns 0 and leaves the list empty when the reader answers
 * every command with status 90 00 and no data. The 5-second timeout fails the test if the read
 * never returns.
 */
package com.cyletra.eid.sdk.apdu;

import static org.junit.Assert.assertEquals;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.ByteResult;

import org.junit.Test;

import java.util.ArrayList;

public class EidSmartCardTest {
    /** A card that answers every command with 90 00 and no data. */
    private static final class SilentCard extends CardReader {
        SilentCard() {
            super(null);
        }

        @Override public long OpenDevice() { return 0; }
        @Override public long CloseDevice() { return 0; }
        @Override public long Lock() { return 0; }
        @Override public long Unlock() { return 0; }
        @Override public long Reset() { return 0; }
        @Override public long GetDeviceState() { return 0; }

        /**
         * Only the status word is filled in; data is left as given, so every reply carries no
         * bytes.
         */
        @Override
        public long SendApdu(byte[] apdu, ByteResult data, ByteResult status) {
            status.arrData = new byte[] {(byte) 0x90, 0x00};
            return 0;
        }
    }

    @Test(timeout = 5000)
    public void aReadAnsweredWithNoDataEnds() {
        EidSmartCard card = new EidSmartCard();
        card.setReader(new SilentCard());
        ArrayList<Byte> data = new ArrayList<>();
        assertEquals(0L, card.readRecord(0x4000, 0, 64, data));
        assertEquals(0, data.size());
    }
}
