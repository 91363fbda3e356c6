package unnamed;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;

import java.io.IOException;

/**
 * Stand-in for the NXP MIFARE SDK's NTAG card (renamed), over android.nfc.tech: its details from NfcA and the
 * GET_VERSION answer, its user memory (from page 4 to the last user page) read four pages at a time.
 */
public class NTagCard extends SmartCard {

    private final CardReader reader;
    private final CardInfo.Details details = new CardInfo.Details();
    private final CardType type;
    private final int lastPage;

    NTagCard(Tag tag, MifareUltralight tech, byte[] version, String productName, CardType type, int lastPage) {
        super(tag);
        reader = new CardReader(tech);
        NfcA nfcA = NfcA.get(tag);
        details.atqa = ByteUtils.toHexString(nfcA.getAtqa());
        details.sak = ByteUtils.toHexString(new byte[]{(byte) nfcA.getSak()});
        details.uid = tag.getId();
        details.productName = productName;
        details.vendorId = version[1] & 0xff;
        this.type = type;
        this.lastPage = lastPage;
    }

    public CardReader getReader() {
        return reader;
    }

    public CardInfo.Details getCardDetails() {
        return details;
    }

    public boolean isNxpCard() {
        return details.vendorId == NfcCardLibrary.NXP;
    }

    public int getFirstPage() {
        return 4;
    }

    public int getLastPage() {
        return lastPage;
    }

    public CardType getCardType() {
        return type;
    }

    /** pages page..page+3, 16 bytes */
    public byte[] readPage(int page) throws IOException, SmartCardException {
        if (page < 0 || page > lastPage + 5) {
            throw new SmartCardException("page " + page + " is not on a " + details.productName, null);
        }
        return reader.tech.readPages(page);
    }
}
