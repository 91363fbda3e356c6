package unnamed;

import com.ralreno.oncon.api.core.im.data.MD5;

import java.nio.charset.StandardCharsets;

/**
 * The request checksum: MD5 of the UTF-8 text, as lower-case hex.
 */
public class DigestUtil {

    public static String digest(String text) {
        return MD5.bytes2hex(MD5.md5(text.getBytes(StandardCharsets.UTF_8)));
    }
}
