package unnamed;

import java.util.List;

/**
 * Text helpers.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null as "" */
    public static String nullToEmpty(String s) {
        return normalize(s);
    }

    public static String normalize(String s) {
        return s == null ? "" : s;
    }

    /** s without leading and trailing blanks, null as "" */
    public static String trim(String s) {
        return normalize(s).trim();
    }

    public static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** a length in seconds as a voice message shows it: 5 gives 5", 75 gives 1'15" */
    public static String formatDuration(int seconds) {
        return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + seconds % 60 + "\"";
    }

    /** a phone number without spaces, dashes and the country code +86 / 0086 */
    public static String formatPhone(String phone) {
        String p = normalize(phone).replace(" ", "").replace("-", "");
        if (p.startsWith("+86")) {
            return p.substring(3);
        }
        return p.startsWith("0086") ? p.substring(4) : p;
    }
}
