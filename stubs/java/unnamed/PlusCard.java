package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Plus card.
 */
public class PlusCard extends SmartCard {

    public PlusCard(Tag tag) {
        super(tag);
    }
}
