package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Classic card.
 */
public class ClassicCard extends SmartCard {

    public ClassicCard(Tag tag) {
        super(tag);
    }
}
