package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.abstractReader.CardReader;

/** Makes the session for a card on a reader: checks the card's ATS and links session, protocol and reader. Sends no APDU. */
final class CardConnector {
    private final CardReader reader;

    CardConnector(CardReader reader) {
        this.reader = reader;
    }

    /** @return the session, or null when the card's ATS is not one of this SDK's cards */
    CardSession connect() {
        CardDetector detector = new CardDetector();
        byte[] ats = reader.GetCardATS();
        if (ats == null || !detector.matches(ats)) {
            return null;
        }
        CardSession session = new CardSession();
        EidSmartCard protocol = new EidSmartCard();
        session.reader = reader;
        session.session = protocol;
        session.entries = detector.fileEntries;
        protocol.session = session;
        protocol.setReader(reader);
        return session;
    }
}
