package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for the NXP MIFARE SDK's base of its card classes (renamed), made from the tapped tag.
 */
public class SmartCard {

    public SmartCard(Tag tag) {
    }
}
