package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped MIFARE DESFire EV1 card.
 */
public class DESFireEV1Card extends SmartCard {

    public DESFireEV1Card(Tag tag) {
        super(tag);
    }
}
