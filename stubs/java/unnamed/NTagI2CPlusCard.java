package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for a card class of the NXP MIFARE SDK (NxpNfcLibLite, renamed): a tapped NTAG I2C plus card.
 */
public class NTagI2CPlusCard extends SmartCard {

    public NTagI2CPlusCard(Tag tag) {
        super(tag);
    }
}
