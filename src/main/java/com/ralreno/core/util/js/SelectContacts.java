/*
 * Lets the user pick a phone number in the contacts app and reports the picked entry to the page's
 * listener as JSON. The picker is started through ResultFragment, and the returned content URI is
 * queried for the display name and number. Each row becomes one {name, mobile} object. A cancel, a
 * missing screen, or a query with no rows all yield status "0" with an empty data array.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BroadcastHelper;

/**
 * 选择联系人：打开通讯录选一个号码，回答 {status:"1", data:[{name, mobile}]}，取消时 {status:"0", data:[]}。
 * 同一时间一个，用完 clear。
 */
public class SelectContacts {

    public interface SelectContactsListener {
        void selectContacts(String json);
    }

    private static SelectContacts instance;

    private final Context context;
    private final SelectContactsListener listener;

    private SelectContacts(Context context, SelectContactsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only the first call's context and listener are kept. Later calls reuse them until clear()
     * resets the instance.
     */
    public static synchronized SelectContacts getInstance(Context context, SelectContactsListener listener) {
        if (instance == null) {
            instance = new SelectContacts(context, listener);
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public void selectContacts() {
        // Picking from the phone-number table makes the returned URI point at a single number, not
        // a whole contact.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ResultFragment.start(context, intent, new ResultFragment.ResultListener() {
            @Override
            public void onResult(Intent data) {
                JSONObject json = new JSONObject();
                JSONArray list = new JSONArray();
                Cursor c = null;
                try {
                    if (data != null && data.getData() != null) {
                        // Only the name and number columns are requested, so below, index 0 is the
                        // name and index 1 the number.
                        c = context.getContentResolver().query(data.getData(), new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                        while (c != null && c.moveToNext()) {
                            list.put(new JSONObject().put("name", c.getString(0)).put("mobile", c.getString(1)));
                        }
                    }
                    // Status depends on whether any row was read, so an accepted pick whose query
                    // returns nothing still answers "0".
                    json.put("status", list.length() > 0 ? "1" : "0").put("data", list);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is passed to a helper to close once reading ends or fails.
                    BroadcastHelper.closeCursor(c);
                }
                // The listener is called after the cursor is released, on every path, including
                // after an exception.
                listener.selectContacts(json.toString());
            }
        });
    }
}
