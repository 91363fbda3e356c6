package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped ICODE SLIX2 card.
 */
public class ICodeSLIX2Card extends SmartCard {

    public ICodeSLIX2Card(Tag tag) {
        super(tag);
    }
}
