package com.cyletra.eid.sdk.apdu;

/** The card information record (file 0FFE, 24 bytes); CardSession reads it and keeps none of its fields. */
final class CardInfo {
}
