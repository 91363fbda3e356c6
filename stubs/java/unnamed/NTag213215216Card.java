package unnamed;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

/**
 * Stand-in for the NXP MIFARE SDK's NTAG213/215/216 card (renamed): which of the three by the memory size in its
 * GET_VERSION answer (0x0F, 0x11, 0x13), and so its last user page (39, 129, 225).
 */
public class NTag213215216Card extends NTagCard {

    NTag213215216Card(Tag tag, MifareUltralight tech, byte[] version) {
        this(tag, tech, version, (version[6] & 0xff) == 0x0F ? 0 : (version[6] & 0xff) == 0x11 ? 1 : 2);
    }

    private NTag213215216Card(Tag tag, MifareUltralight tech, byte[] version, int model) {
        super(tag, tech, version, new String[]{"NTAG213", "NTAG215", "NTAG216"}[model], CardType.values()[model],
                new int[]{39, 129, 225}[model]);
    }
}
