package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.File;

/**
 * Logs an account in through the account service and stores it in AccountData. Status "0" is a login; the callback
 * runs on the main thread. Names the files of users' head pictures.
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
                    AccountData.getInstance().save(reply.optString("username"),
                            savePassword ? AesUtil.decrypt(password, AppConstants.passwordKey) : "",
                            reply.optString("mobile"), reply.optString("sessionid"), reply.optString("onconUUID"));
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

    public interface LoginCallback {
        void onLogined(String status, String desc, AccountData data);

        void onCheckContactsed(String retless, String retdesc, String synccheck, String contactsswitch);
    }
}
