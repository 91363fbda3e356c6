package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped NTAG213 F/216 F card.
 */
public class NTag213F216FCard extends SmartCard {

    public NTag213F216FCard(Tag tag) {
        super(tag);
    }
}
