package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLI-S card.
 */
public class ICodeSLISCard extends SmartCard {

    public ICodeSLISCard(Tag tag) {
        super(tag);
    }
}
