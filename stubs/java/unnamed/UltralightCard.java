package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Ultralight card.
 */
public class UltralightCard extends SmartCard {

    public UltralightCard(Tag tag) {
        super(tag);
    }
}
