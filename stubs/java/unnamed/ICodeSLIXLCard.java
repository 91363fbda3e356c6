package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLIX-L card.
 */
public class ICodeSLIXLCard extends SmartCard {

    public ICodeSLIXLCard(Tag tag) {
        super(tag);
    }
}
