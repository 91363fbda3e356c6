package com.ralreno.oncon.data.db;

import android.content.Context;

/**
 * The device's own (system) contacts, one holder for the app.
 */
public class ContactManager {

    private static ContactManager instance;

    private final Context context;

    private ContactManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactManager instance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ContactManager(context);
        }
        return instance;
    }
}
