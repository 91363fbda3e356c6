package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLI-L card.
 */
public class ICodeSLILCard extends SmartCard {

    public ICodeSLILCard(Tag tag) {
        super(tag);
    }
}
