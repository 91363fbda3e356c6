package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.File;

/**
 * Logs an account in through the account service and stores it in AccountData, then to the IM server. Status "0" is
 * a login; the callback runs on the main thread. Names the files of users' head pictures.
 */
public class LoginManager {

    private final Context context;

    public LoginManager(Context context) {
        this.context = context;
    }

    /**
     * @param password      the password AES-encrypted with AppConstants.passwordKey, as the login screens send it
     * @param countryCode   the country of the number; numbers are sent as given
     * @param savePassword  keep the password (as the user typed it) in AccountData
     */
    public void login(final String account, final String password, String countryCode, final boolean savePassword,
                      final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new UserAccountApi(context).loginByContact(account, password,
                        ApiRequester.currentTimestamp(), 1, "aes");
                final String status = reply == null ? "1" : reply.optString("status", "1");
                final String desc = reply == null ? "" : reply.optString("desc");
                if ("0".equals(status)) {
                    String plain = AesUtil.decrypt(password, AppConstants.passwordKey);
                    AccountData.getInstance().save(reply.optString("username"), savePassword ? plain : "",
                            reply.optString("mobile"), reply.optString("sessionid"), reply.optString("onconUUID"));
                    loginIM(context, reply.optString("username"), plain);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogined(status, desc, AccountData.getInstance());
                    }
                });
            }
        }).start();
    }

    /** the file of the user's head picture in the app's head store (files/head/NAME + ext) */
    public static File getAvatarFile(String username, String ext) {
        return new File(new File(MyApplication.getInstance().getFilesDir(), "head"), username + ext);
    }

    /**
     * logs the account in to the IM server on a thread of its own. The IM server's accounts are the account server's,
     * under the same name and password; password is the plain one, as AccountData holds it.
     */
    public static void loginIM(Context context, final String username, final String password) {
        OnconIMCore.getInstance().init(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconIMCore.getInstance().login(username, password);
            }
        }).start();
    }

    public interface LoginCallback {
        void onLogined(String status, String desc, AccountData data);

        void onCheckContactsed(String retless, String retdesc, String synccheck, String contactsswitch);
    }
}
