package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for the NXP MIFARE SDK's base of its card classes (renamed): the tag a card was tapped as.
 */
public class SmartCard {

    private final Tag tag;

    public SmartCard(Tag tag) {
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }
}
