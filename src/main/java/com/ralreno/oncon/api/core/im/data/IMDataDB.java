package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.os.Environment;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

/**
 * The IM store of the logged-in account, the public face of IMDataDBHelper (one database per account), and the
 * directory that downloaded IM files are kept in.
 */
public class IMDataDB extends IMDataDBHelper {

    /** where downloaded IM files (voice, pictures) are saved; ends with a separator */
    public static final String FILE_TEMP_DIC = Environment.getExternalStorageDirectory().getPath() + "/oncon/temp/";

    private static IMDataDB instance;

    private final Context context;

    private final String username;

    private IMDataDB(Context context, String username) {
        super(context, username);
        this.context = context;
        this.username = username;
    }

    /** the store of the account logged in now; another account or a new application opens its own */
    public static synchronized IMDataDB getInstance() {
        Context context = MyApplication.getInstance();
        String username = AccountData.getInstance().getUsername();
        if (instance == null || instance.context != context || !instance.username.equals(username)) {
            instance = new IMDataDB(context, username);
        }
        return instance;
    }
}
