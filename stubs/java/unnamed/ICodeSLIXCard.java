package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLIX card.
 */
public class ICodeSLIXCard extends SmartCard {

    public ICodeSLIXCard(Tag tag) {
        super(tag);
    }
}
