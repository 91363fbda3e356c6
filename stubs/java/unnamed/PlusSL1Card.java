package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Plus (security level 1) card.
 */
public class PlusSL1Card extends SmartCard {

    public PlusSL1Card(Tag tag) {
        super(tag);
    }
}
