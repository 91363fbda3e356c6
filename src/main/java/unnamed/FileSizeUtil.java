package unnamed;

import java.util.Locale;

/**
 * 文件大小的显示：B、KB、MB、GB，保留一位小数
 */
public class FileSizeUtil {

    public static String format(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        while (bytes >= 1024 && i < units.length - 1) {
            bytes /= 1024;
            i++;
        }
        return i == 0 ? String.format(Locale.ROOT, "%.0f%s", bytes, units[i])
                : String.format(Locale.ROOT, "%.1f%s", bytes, units[i]);
    }
}
