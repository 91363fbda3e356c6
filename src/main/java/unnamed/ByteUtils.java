package unnamed;

/**
 * Bytes as text.
 */
public class ByteUtils {

    /** upper-case hex, two digits a byte: {0x04, 0xA1} gives "04A1" */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
