package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped NTAG210/212 card.
 */
public class NTag210Card extends SmartCard {

    public NTag210Card(Tag tag) {
        super(tag);
    }
}
