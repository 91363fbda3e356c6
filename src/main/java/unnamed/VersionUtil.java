/*
 * Compares dotted versions segment by segment, treating a missing segment of the shorter version
 * as "0"; the first segment that differs decides the result.
 */
package unnamed;

/**
 * 版本号比较：按 "." 分段，数字段按数值比较，其余按文字比较
 */
public class VersionUtil {

    /** 本地版本低于服务器版本时为 true；任一版本为空时为 false */
    public static boolean needsUpdate(String localVersion, String serverVersion) {
        if (StringUtil.isEmpty(localVersion) || StringUtil.isEmpty(serverVersion)) {
            return false;
        }
        String[] l = localVersion.trim().split("\\.");
        String[] s = serverVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(l.length, s.length); i++) {
            // Padding with "0" makes "1.2" and "1.2.0" equal, while "1.2" against "1.2.1" compares
            // 0 with 1 and returns true.
            String a = i < l.length ? l[i] : "0";
            String b = i < s.length ? s[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                // A segment that is not a whole number is compared as text: "1.2a" against "1.10"
                // compares "2a" with "10", and '2' after '1' gives false.
                c = a.compareTo(b);
            }
            if (c != 0) {
                return c < 0;
            }
        }
        // Equal versions need no update.
        return false;
    }
}
