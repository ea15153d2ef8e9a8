// Stand-in for the phone's NFC link to a tapped card: a Robolectric shadow of android.nfc.tech.IsoDep
// (registered in src/test/resources/robolectric.properties) that powers the stand-in card's chip on connect
// and hands it each APDU.
package standin.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowBasicTagTechnology {
    /** Longest short APDU: header, Lc, 255 bytes of data, Le. */
    private static final int MAX_TRANSCEIVE_LENGTH = 261;

    @RealObject
    private IsoDep realIsoDep;
    private CardChip chip;

    @Implementation
    protected void __constructor__(Tag tag) {
        chip = StandInCard.chip(tag);
        Shadow.invokeConstructor(IsoDep.class, realIsoDep, ClassParameter.from(Tag.class, tag));
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        super.connect();
        chip.powerOn();
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return chip.transmit(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return MAX_TRANSCEIVE_LENGTH;
    }
}
