package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLIX-S card.
 */
public class ICodeSLIXSCard extends SmartCard {

    public ICodeSLIXSCard(Tag tag) {
        super(tag);
    }
}
