/*
 * Signs a parameter map: each entry except sign, its value cast to String, becomes key=value; the
 * pairs are sorted, joined without a separator, followed by extra and secret, then digested.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestSigner2 {

	/**
	 * 按key排序拼接参数（忽略sign），再追加extra与secret后计算签名
	 */
	public static String buildSignedQuery(Map<String, Object> params, String secret, String extra) {
		List<String> keyValues = new ArrayList<String>();
		for (String key : params.keySet()) {
			String value = (String) params.get(key);
			if (!"sign".equals(key)) {
				keyValues.add(key + "=" + StringUtil.normalize(value));
			}
		}
		Collections.sort(keyValues);
		String stringToSign = StringUtil.join(keyValues, "") + StringUtil.normalize(extra) + secret;

		String checksum = DigestUtil.digest(stringToSign);

		return checksum;
	}

}
