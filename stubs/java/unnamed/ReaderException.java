package unnamed;

/**
 * Stand-in for the NXP MIFARE SDK's (NxpNfcLibLite) exception of the same role (renamed): the card's connection could not be closed.
 */
public class ReaderException extends Exception {

    public ReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
