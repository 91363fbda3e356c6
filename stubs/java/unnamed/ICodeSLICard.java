package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLI card.
 */
public class ICodeSLICard extends SmartCard {

    public ICodeSLICard(Tag tag) {
        super(tag);
    }
}
