/*
 * Stores mall search terms in shared preferences as one pipe-joined string, keyed by the account's
 * bound phone so each account keeps its own history.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

/**
 * 商城搜索历史
 * 
 */
public class SearchHistory {

	private SharedPreferences prefs = null;
	private SearchHistoryPrefs helper;

	public SearchHistory(Context context) {
		helper = new SearchHistoryPrefs(context);
		prefs = helper.getPreferences();
	}

	public ArrayList<String> getRecords() {
		// The key is built at call time, so switching accounts switches the history read.
		String recordString = prefs.getString(AccountData.getInstance().getBindphonenumber() + ":search_records", "");
		ArrayList<String> records = new ArrayList<String>();
		if (!TextUtils.isEmpty(recordString)) {
			// split takes a regex, hence the escaped pipe; "shoes|tea" reads back as two entries.
			// Terms must not contain a pipe to round-trip unchanged.
			String[] recordArray = recordString.split("\\|");
			if (recordArray != null && recordArray.length > 0) {
				for (String record : recordArray) {
					records.add(record);
				}
			}
		}
		return records;
	}

	public void saveRecords(ArrayList<String> records) {
		StringBuffer sbf = new StringBuffer();
		// A null or empty list saves an empty string, which getRecords reads back as no records.
		if(records!=null && records.size() > 0)
		for (int i = 0; i < records.size(); i++) {
			String item = records.get(i);
			if (i != 0) {
				sbf.append("|");
			}
			sbf.append(item);
		}
		SharedPreferences.Editor e = prefs.edit();
		e.putString(AccountData.getInstance().getBindphonenumber() + ":search_records", sbf.toString());
		e.commit();
	}

	class SearchHistoryPrefs extends VersionedPreferences {

		public SearchHistoryPrefs(Context context, String name, int version) {
			super(context, name, version);
		}

		public SearchHistoryPrefs(Context context) {
			this(context, "onconmall.pref", 1);
		}

		@Override
		public void onCreate(SharedPreferences prefs) {
			prefs.edit().putBoolean("installation", true).commit();
		}

		@Override
		public void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion) {
			// An upgrade just repeats onCreate, writing the installation flag again.
			this.onCreate(prefs);
		}
	}

}
