package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Ultralight EV1 card.
 */
public class UltralightEV1Card extends SmartCard {

    public UltralightEV1Card(Tag tag) {
        super(tag);
    }
}
