/*
 * Queries the device's phone-number rows through the contacts provider, holding only the
 * application context. instance builds a new holder when the current application context differs
 * from the one held, so an old context is not kept.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;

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

    /** the system contacts' numbers whose contact name or number holds keyword, by name (needs READ_CONTACTS) */
    public ArrayList<FriendData> search(String keyword) {
        ArrayList<FriendData> found = new ArrayList<FriendData>();
        // keyword is bound as a parameter, but % and _ inside it still act as LIKE wildcards; a
        // null keyword becomes the text "%null%".
        String like = "%" + keyword + "%";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                    Phone.DISPLAY_NAME + " like ? or " + Phone.NUMBER + " like ?", new String[]{like, like},
                    Phone.DISPLAY_NAME);
            // A contact with several numbers gives one entry per number, sorted by display name; a
            // failed query, such as one denied for a missing permission, is logged and returns the
            // entries read so far.
            while (cursor != null && cursor.moveToNext()) {
                FriendData contact = new FriendData();
                contact.contactName = cursor.getString(0);
                contact.mobile = cursor.getString(1);
                found.add(contact);
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }
}
