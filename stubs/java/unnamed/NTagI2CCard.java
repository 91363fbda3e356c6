package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped NTAG I2C card.
 */
public class NTagI2CCard extends SmartCard {

    public NTagI2CCard(Tag tag) {
        super(tag);
    }
}
