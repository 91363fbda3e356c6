package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtil {

    /** now as "yyyy-MM-dd HH:mm:ss" with the given date and time separators */
    public static String getNowString(String dateSeparator, String timeSeparator) {
        return new SimpleDateFormat("yyyy" + dateSeparator + "MM" + dateSeparator + "dd HH" + timeSeparator + "mm"
                + timeSeparator + "ss", Locale.ROOT).format(new Date());
    }
}
