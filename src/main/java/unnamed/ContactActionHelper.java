package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.DatabaseMan;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprise members the user contacted lately (the account database's "current" table): one row a member, with
 * the member's mobile and the time of the last contact.
 */
public class ContactActionHelper {

    public ContactActionHelper(Context context) {
    }

    /** notes a contact with the member (enterCode, empId) now, in place of an earlier one */
    public void record(String enterCode, String empId) {
        SQLiteDatabase db = DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername());
        String[] member = new String[]{StringUtil.normalize(enterCode), StringUtil.normalize(empId)};
        String mobile = "";
        Cursor c = db.rawQuery("select mobile from member where enter_code=? and empid=?", member);
        try {
            if (c.moveToFirst()) {
                mobile = c.getString(0);
            }
        } finally {
            c.close();
        }
        db.delete("current", "enter_code=? and empid=?", member);
        ContentValues row = new ContentValues();
        row.put("enter_code", member[0]);
        row.put("empid", member[1]);
        row.put("mobile", mobile);
        row.put("time", String.valueOf(System.currentTimeMillis()));
        db.insert("current", null, row);
    }
}
