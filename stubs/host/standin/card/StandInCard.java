// Stand-in for the two physical cards a tester holds to the phone: a UnionPay bank card carrying the eID and a
// plain UnionPay bank card. Gives the NFC intent the phone raises when one is tapped, or its IsoDep directly;
// ShadowIsoDep routes that IsoDep's APDUs to the card's chip.
package standin.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public final class StandInCard {
    private static final byte[] EID_CARD_UID = {0x04, 0x3A, 0x5E, 0x12, 0x6C, 0x21, (byte) 0x80};
    private static final byte[] PLAIN_CARD_UID = {0x04, 0x3A, 0x5E, 0x12, 0x6C, 0x22, (byte) 0x80};
    private static final CardChip EID_CARD = new CardChip(true);
    private static final CardChip PLAIN_CARD = new CardChip(false);

    private StandInCard() {
    }

    /** The intent NFC dispatch delivers when the card is tapped: ACTION_TECH_DISCOVERED with the card's Tag. */
    public static Intent tap(boolean withEid) {
        Tag tag = tag(withEid);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    /** The card's IsoDep, not yet connected. */
    public static IsoDep isoDep(boolean withEid) {
        return IsoDep.get(tag(withEid));
    }

    /** Both cards back to their enrolment state: files, keys, PIN and its tries. */
    public static void reset() {
        EID_CARD.personalise();
        PLAIN_CARD.personalise();
    }

    static CardChip chip(Tag tag) {
        if (Arrays.equals(tag.getId(), EID_CARD_UID)) {
            return EID_CARD;
        }
        if (Arrays.equals(tag.getId(), PLAIN_CARD_UID)) {
            return PLAIN_CARD;
        }
        throw new IllegalArgumentException("not a stand-in card");
    }

    private static Tag tag(boolean withEid) {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, CardChip.HISTORICAL_BYTES);
        return Tag.createMockTag(withEid ? EID_CARD_UID : PLAIN_CARD_UID,
                new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP}, new Bundle[] {nfcA, isoDep}, 0L);
    }
}
