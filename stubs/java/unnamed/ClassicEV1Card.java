package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE Classic EV1 card.
 */
public class ClassicEV1Card extends SmartCard {

    public ClassicEV1Card(Tag tag) {
        super(tag);
    }
}
