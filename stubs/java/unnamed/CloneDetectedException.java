package unnamed;

/**
 * Stand-in for the NXP MIFARE SDK's (NxpNfcLibLite) exception of the same role (renamed): a card's answers do not match its maker: an NXP UID on a chip of another vendor.
 */
public class CloneDetectedException extends Exception {

    public CloneDetectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
