package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Ultralight C card.
 */
public class UltralightCCard extends SmartCard {

    public UltralightCCard(Tag tag) {
        super(tag);
    }
}
