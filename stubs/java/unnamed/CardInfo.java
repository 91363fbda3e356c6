package unnamed;

/**
 * Stand-in for the NXP MIFARE SDK's card details (renamed).
 */
public class CardInfo {

    /** what a card says of itself: ATQA and SAK (hex, as received), UID, product and vendor (0x04 is NXP) */
    public static class Details {
        public String atqa;
        public String sak;
        public byte[] uid;
        public String productName;
        public int vendorId;
    }
}
