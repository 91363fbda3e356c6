package unnamed;

import android.nfc.tech.MifareUltralight;

import java.io.IOException;

/**
 * Stand-in for the NXP MIFARE SDK's reader (renamed): the connection to a tapped card, over android.nfc.tech.
 */
public class CardReader {

    final MifareUltralight tech;

    CardReader(MifareUltralight tech) {
        this.tech = tech;
    }

    /** connects unless connected already */
    public void connect() throws IOException {
        if (!tech.isConnected()) {
            tech.connect();
        }
    }

    public boolean isConnected() {
        return tech.isConnected();
    }

    public void close() throws ReaderException {
        try {
            tech.close();
        } catch (IOException e) {
            throw new ReaderException("close failed", e);
        }
    }
}
