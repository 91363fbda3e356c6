/*
 * Converts between bytes and single-line Base64 text using Android's Base64 with the NO_WRAP flag.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Util {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
