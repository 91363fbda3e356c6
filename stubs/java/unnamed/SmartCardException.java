package unnamed;

/**
 * Stand-in for the NXP MIFARE SDK's (NxpNfcLibLite) exception of the same role (renamed): a smart-card operation failed (reader mode unavailable, a page outside the card).
 */
public class SmartCardException extends Exception {

    public SmartCardException(String message, Throwable cause) {
        super(message, cause);
    }
}
