/*
 * Formats with a dot in any locale: 2.5 gives "2.50".
 */
package unnamed;

import java.util.Locale;

/**
 * 金额显示：保留两位小数
 */
public class MoneyUtil {

    public static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
