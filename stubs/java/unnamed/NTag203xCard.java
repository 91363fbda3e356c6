package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped NTAG203 card.
 */
public class NTag203xCard extends SmartCard {

    public NTag203xCard(Tag tag) {
        super(tag);
    }
}
