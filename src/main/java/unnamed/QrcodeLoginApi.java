package unnamed;

import android.content.Context;

/**
 * Answers a web page's QR-code login: the page's code (qrcodeId, read from the QR code) is confirmed ("1") or
 * cancelled ("2") for the logged-in user.
 */
public class QrcodeLoginApi extends ApiRequester {

    public QrcodeLoginApi(Context context) {
        super(context);
    }

    public ApiResult confirmLogin(String qrcodeId, String action) {
        return ApiUrls.call(this, "qrcode_login_confirm", ApiUrls.json("qrcode_id", qrcodeId, "action", action));
    }
}
