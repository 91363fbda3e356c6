/*
 * Keeps a friend list for the current account by pairing a local LinkManHelper store, built from
 * the account username, with remote FriendApi calls. Add, remark update, delete, search and full
 * fetch each show a wait dialog and run the request in an AsyncTask. Back on the UI thread, each
 * task hides the dialog and, on status "0", updates the local store and reports to its per-call
 * callback and to the static FriendListener list. initDb must run before any method or task result
 * that touches friendDb. getSections and sortFriends order friends by their section strings for
 * indexed display.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.db.LinkManHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ContactManager3 extends BaseController implements OnNotiReceiver.NotiListener {

	/**
	 * One day in milliseconds (86,400,000), the window within which loadFriends trusts the local
	 * list.
	 */
	private static long oneDayMillis = 24 * 60 * 60 * 1000;

	public interface AddCallback {
		public void onAddFinished(boolean success);
	}

	public interface RemarkCallback {
		public void onRemarkFinished(boolean success);
	}

	public interface DeleteCallback {
		public void onDeleteFinished(boolean success);
	}

	public interface FriendsResultCallback {
		public void onSearchResult(List<LinkManFriend> friends);
	}

	public interface FriendListener {
		public void onFriendsLoaded(List<LinkManFriend> friends);

		public void onFriendAdded(LinkManFriend friend);

		public void onFriendDeleted(LinkManFriend friend);

		public void onFriendUpdated(LinkManFriend friend);
	}

	/**
	 * Null until initDb runs, so lookups and task result handlers depend on initDb having been
	 * called first.
	 */
	private LinkManHelper friendDb;

	/**
	 * Static, so listeners are shared by every ContactManager3 instance and stay registered until
	 * removeListener is called. Null is ignored, but duplicates are not checked, so adding a
	 * listener twice delivers each event to it twice.
	 */
	private static List<FriendListener> listeners = new ArrayList<FriendListener>();

	public static void addListener(FriendListener linkman) {
		if (linkman == null) {
			return;
		}
		listeners.add(linkman);
	}

	public static void removeListener(FriendListener linkman) {
		if (linkman == null) {
			return;
		}
		listeners.remove(linkman);
	}

	public ContactManager3(Context context) {
		super(context);
	}

	@Override
	public void initDb() {
		friendDb = new LinkManHelper(AccountData.getInstance().getUsername());
	}

	/**
	 * Returns at once. The callback gets true only when the server status is "0", and by then the
	 * new friend has already been stored and listeners have been notified.
	 */
	public void addFriend(String mobile, String remark, AddCallback callback) {
		showProgressDialog(R.string.wait, true);
		AddFriendTask task = new AddFriendTask();
		task.setCallback(callback);
		task.execute(mobile, remark);
	}

	/**
	 * The id must already exist in the local store; otherwise the task fails without contacting
	 * the server and the callback gets false.
	 */
	public void updateRemark(String id, String remark, RemarkCallback callback) {
		showProgressDialog(R.string.wait, true);
		UpdateRemarkTask task = new UpdateRemarkTask();
		task.setCallback(callback);
		task.execute(id, remark);
	}

	/**
	 * Has the same local-lookup precondition as updateRemark. The local row is removed only after
	 * the server confirms the delete.
	 */
	public void deleteFriend(String id, DeleteCallback callback) {
		showProgressDialog(R.string.wait, true);
		DeleteFriendTask task = new DeleteFriendTask();
		task.setCallback(callback);
		task.execute(id);

	}

	/**
	 * Queries the server, unlike findFriends. The callback gets the result list on success and
	 * null on failure.
	 */
	public void searchFriends(String content, FriendsResultCallback callback) {
		showProgressDialog(R.string.wait, true);
		SearchFriendsTask task = new SearchFriendsTask();
		task.setCallback(callback);
		task.execute(content);
	}

	/**
	 * Runs a synchronous query on the local store only, with no network call.
	 */
	public List<LinkManFriend> findFriends(String content) {
		return friendDb.findAll(content);
	}

	public List<LinkManFriend> getAllFriends() {
		return friendDb.findAll();
	}

	public LinkManFriend findFriendByMobile(String mobile) {
		return friendDb.findByMobile(mobile);
	}

	/**
	 * refresh always forces a server fetch. Otherwise a stored sync time of 0 (never synced) or
	 * one older than oneDayMillis also triggers a fetch. For example, a sync 23 hours ago serves
	 * getAllFriends straight to listeners, while one 25 hours ago refetches. synch only decides
	 * whether the wait dialog is shown during the fetch.
	 */
	public void loadFriends(boolean synch, boolean refresh) {
		if (refresh) {
			fetchFriends(synch);
		} else {
			// Use the local list if it was synced within the last day
			long timestamp = MyApplication.getInstance().appSettings.getFriendsSyncTime();
			if (timestamp != 0
					&& (System.currentTimeMillis() - timestamp) <= oneDayMillis) {
				notifyLoaded(getAllFriends());
			} else {
				fetchFriends(synch);
			}
		}
	}

	/**
	 * FetchFriendsTask takes no callback, so fetched results reach callers only through the
	 * listeners' onFriendsLoaded.
	 */
	private void fetchFriends(boolean synch) {
		if (synch) {
			showProgressDialog(R.string.wait, true);
		}
		FetchFriendsTask task = new FetchFriendsTask();
		task.execute();
	}

	/**
	 * Iterates over a snapshot, so a listener that adds or removes listeners inside its callback
	 * cannot disturb the loop. An exception from one listener is logged and the remaining
	 * listeners still run. The other notify methods use the same pattern.
	 */
	private void notifyAdded(LinkManFriend friend) {
		try {
			List<FriendListener> copyListeners = new ArrayList<FriendListener>();
			copyListeners.addAll(listeners);
			for (FriendListener linkmanListener : copyListeners) {
				if (linkmanListener != null) {
					try {
						linkmanListener.onFriendAdded(friend);
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
				}
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	private void notifyDeleted(LinkManFriend friend) {
		try {
			List<FriendListener> copyListeners = new ArrayList<FriendListener>();
			copyListeners.addAll(listeners);
			for (FriendListener linkmanListener : copyListeners) {
				if (linkmanListener != null) {
					try {
						linkmanListener.onFriendDeleted(friend);
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
				}
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	private void notifyUpdated(LinkManFriend friend) {
		try {
			List<FriendListener> copyListeners = new ArrayList<FriendListener>();
			copyListeners.addAll(listeners);
			for (FriendListener linkmanListener : copyListeners) {
				if (linkmanListener != null) {
					try {
						linkmanListener.onFriendUpdated(friend);
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
				}
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * friends is null when a fetch failed, so onFriendsLoaded implementations must accept null.
	 */
	private void notifyLoaded(List<LinkManFriend> friends) {
		try {
			List<FriendListener> copyListeners = new ArrayList<FriendListener>();
			copyListeners.addAll(listeners);
			for (FriendListener linkmanListener : copyListeners) {
				if (linkmanListener != null) {
					try {
						linkmanListener.onFriendsLoaded(friends);
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
				}
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Pulls the complete friend list from the server and replaces the local store with it.
	 */
	class FetchFriendsTask extends AsyncTask<String, Integer, ApiResult> {

		@Override
		protected ApiResult doInBackground(String... params) {
			return loadFriendsInBackground(params);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleFriendsResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		/**
		 * Any exception becomes a result with status "1", so the error reaches handleFriendsResult
		 * as a failure instead of escaping the background thread.
		 */
		protected ApiResult loadFriendsInBackground(String... params) {
			ApiResult res = null;
			try {
				FriendApi api = new FriendApi(context);
				res = api.getFriendList();
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				res = new ApiResult();
				res.setStatus("1");
			}
			return res;
		}

		protected void handleFriendsResult(ApiResult result) {
			hideProgressDialog();
			// Success needs both status "0" and a List payload; a "0" with any other payload takes
			// the failure branch. On success the store is reinitialised with the list, listeners
			// receive the same list, and the sync time is stamped so loadFriends can skip fetches
			// for a day.
			if ("0".equals(result.getStatus()) && result.getData() instanceof List<?>) {
				friendDb.init((List<LinkManFriend>) result.getData());
				notifyLoaded((List<LinkManFriend>) result.getData());
				MyApplication.getInstance().appSettings.setFriendsSyncTime(new Date());
			} else {
				notifyLoaded(null);
				// Shows the server's message when it is non-empty and the generic fail string
				// otherwise, as every task in this class does.
				showToast(TextUtils.isEmpty(result.getMessage()) ? context
						.getString(R.string.fail) : result.getMessage());
			}

		}

		protected void updateProgress(Integer... values) {
		}

	}

	/**
	 * Search results go only to the per-call callback. Nothing is written to the store and
	 * listeners are not notified.
	 */
	class SearchFriendsTask extends AsyncTask<String, Integer, ApiResult> {

		FriendsResultCallback callback;

		@Override
		protected ApiResult doInBackground(String... params) {
			return queryInBackground(params);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleQueryResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		public void setCallback(FriendsResultCallback callback) {
			this.callback = callback;
		}

		protected ApiResult queryInBackground(String... params) {
			ApiResult res = null;
			try {
				String content = params[0];
				FriendApi api = new FriendApi(context);
				res = api.queryFriends(content);
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				res = new ApiResult();
				res.setStatus("1");
			}
			return res;
		}

		protected void handleQueryResult(ApiResult result) {
			hideProgressDialog();
			if ("0".equals(result.getStatus()) && result.getData() instanceof List<?>) {
				if (callback != null) {
					callback.onSearchResult((List<LinkManFriend>) result.getData());
				}
			} else {
				if (callback != null) {
					callback.onSearchResult(null);
				}
				showToast(TextUtils.isEmpty(result.getMessage()) ? context
						.getString(R.string.fail) : result.getMessage());
			}
		}

		protected void updateProgress(Integer... values) {
		}

	}

	/**
	 * friend is looked up in the background and kept on the task, so the UI-thread handler deletes
	 * and announces that same object.
	 */
	class DeleteFriendTask extends AsyncTask<String, Integer, ApiResult> {

		DeleteCallback callback;
		LinkManFriend friend;

		@Override
		protected ApiResult doInBackground(String... params) {
			return deleteInBackground(params);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleDeleteResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		public void setCallback(DeleteCallback callback) {
			this.callback = callback;
		}

		protected ApiResult deleteInBackground(String... params) {
			ApiResult res = null;
			try {
				// 根据id找到friend
				friend = friendDb.findById(params[0]);
				// For an unknown id, the task builds a status "1" result with no message. The
				// handler then shows the generic fail text and the callback gets false. friend
				// stays null, and it is read only on the success branch.
				if (friend == null) {
					res = new ApiResult();
					res.setStatus("1");
					return res;
				}
				FriendApi api = new FriendApi(context);
				res = api.delFriend(friend.id);
			} catch (Exception e) {
				android.util.Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				res = new ApiResult();
				res.setStatus("1");
			}
			return res;
		}

		protected void handleDeleteResult(ApiResult result) {
			hideProgressDialog();
			// The local row is deleted only after the server succeeds, so a failed request leaves
			// the store unchanged.
			if ("0".equals(result.getStatus())) {
				friendDb.delById(friend.id);
				notifyDeleted(friend);
			} else {
				showToast(TextUtils.isEmpty(result.getMessage()) ? context
						.getString(R.string.fail) : result.getMessage());
			}

			if (callback != null) {
				callback.onDeleteFinished("0".equals(result.getStatus()));
			}
		}

		protected void updateProgress(Integer... values) {
		}

	}

	/**
	 * remark is kept on the task so it is applied locally only after the server accepts it.
	 */
	class UpdateRemarkTask extends AsyncTask<String, Integer, ApiResult> {

		RemarkCallback callback;
		LinkManFriend friend = null;
		String remark;

		@Override
		protected ApiResult doInBackground(String... params) {
			return updateRemarkInBackground(params);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleRemarkResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		public void setCallback(RemarkCallback callback) {
			this.callback = callback;
		}

		protected ApiResult updateRemarkInBackground(String... params) {
			ApiResult res = null;
			try {
				String id = params[0];
				friend = friendDb.findById(id);
				if (friend == null) {
					res = new ApiResult();
					res.setStatus("1");
					return res;
				}
				remark = params[1];
				FriendApi api = new FriendApi(context);
				res = api.setFriendRemark(friend.id, remark);
			} catch (Exception e) {
				android.util.Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				res = new ApiResult();
				res.setStatus("1");
			}
			return res;
		}

		protected void handleRemarkResult(ApiResult result) {
			hideProgressDialog();
			if ("0".equals(result.getStatus())) {
				// The remark is set in memory and genPinyin is rerun on the object before upd
				// writes it. This keeps the stored row and the object passed to listeners the
				// same.
				friend.remark = remark;
				friend.genPinyin();
				friendDb.upd(friend);
				notifyUpdated(friend);
			} else {
				showToast(TextUtils.isEmpty(result.getMessage()) ? context
						.getString(R.string.fail) : result.getMessage());
			}

			if (callback != null) {
				callback.onRemarkFinished("0".equals(result.getStatus()));
			}
		}

		protected void updateProgress(Integer... values) {
		}

	}

	class AddFriendTask extends AsyncTask<String, Integer, ApiResult> {

		AddCallback callback;

		/**
		 * mobile and remark are filled in the background; id is filled from the response only on
		 * success.
		 */
		LinkManFriend newFriend = new LinkManFriend();

		@Override
		protected ApiResult doInBackground(String... params) {
			return addInBackground(params);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleAddResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		public void setCallback(AddCallback callback) {
			this.callback = callback;
		}

		protected ApiResult addInBackground(String... params) {
			ApiResult res = null;
			try {
				String mobile = params[0];
				String remark = params[1];
				newFriend.mobile = mobile;
				newFriend.remark = remark;
				FriendApi api = new FriendApi(context);
				res = api.addFriendByMobile(mobile, remark);
			} catch (Exception e) {
				android.util.Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				res = new ApiResult();
				res.setStatus("1");
			}
			return res;
		}

		protected void handleAddResult(ApiResult result) {
			hideProgressDialog();

			if ("0".equals(result.getStatus())) {
				try {
					// The server id is read from the "primarykey" field of a JSONObject payload.
					// If the payload is not a JSONObject or lacks that field, the error is logged
					// and the friend is still stored and announced without an id.
					JSONObject json = (JSONObject) result.getData();
					newFriend.id = json.getString("primarykey");
				} catch (Throwable e) {
					Log.printStackTrace(e);
				}
				newFriend.genPinyin();
				friendDb.add(newFriend);
				notifyAdded(newFriend);
			} else {
				showToast(TextUtils.isEmpty(result.getMessage()) ? context
						.getString(R.string.fail) : result.getMessage());
			}

			if (callback != null) {
				callback.onAddFinished("0".equals(result.getStatus()));
			}
		}

		protected void updateProgress(Integer... values) {
		}

	}

	@Override
	public void release() {
	}

	@Override
	public void finishNoti(String notiJson) {
	}

	// 对数组中的元素按照字符ABCD......Z，顺序进行排序

	public List<String> getSections(List<LinkManFriend> friends) {
		// Collects each friend's distinct section through a HashSet, then sorts shorter strings
		// first and equal lengths by String.compareTo. For example, {"B","#","AB","A"} becomes
		// "#","A","B","AB", because '#' sorts before letters. A null list yields an empty list.
		List<String> mSections = new ArrayList<String>();
		if (friends != null) {
			Set<String> sections = new HashSet<String>();
			for (LinkManFriend homem : friends) {
				if (TextUtils.isEmpty(homem.pinyin)) {
					sections.add(homem.getSection());
				} else {
					sections.add(homem.getSection());
				}
			}
			mSections.addAll(sections);

			Collections.sort(mSections, new Comparator() {

				public int compare(Object lhs, Object rhs) {
					return compareSections((String) lhs, (String) rhs);
				}

				public int compareSections(String lhs, String rhs) {
					if (lhs == null || rhs == null) {
						return -1;
					}
					if (lhs.length() > rhs.length()) {
						return 1;
					} else if (lhs.length() < rhs.length()) {
						return -1;
					} else {
						// 如果字符串长度一样的情况
						if (lhs.compareTo(rhs) > 0) {
							return 1;
						} else if (lhs.compareTo(rhs) < 0) {
							return -1;
						} else if (lhs.compareTo(rhs) == 0) {
							return 0;
						} else {
							return 0;
						}
					}
				}
			});

		}
		return mSections;
	}

	/**
	 * Sorts in place by section only. "#" goes before every other section, other sections compare
	 * by String.compareTo, and friends in the same section compare equal, so the stable
	 * Collections.sort keeps their input order. For example, sections C, #, A become #, A, C. A
	 * null or empty list is left untouched.
	 */
	public void sortFriends(List<LinkManFriend> friends) {
		if (friends == null || friends.size() == 0) {
			return;
		}
		Collections.sort(friends, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFriends((LinkManFriend) lhs, (LinkManFriend) rhs);
			}

			public int compareFriends(LinkManFriend lhs, LinkManFriend rhs) {
				if (lhs.getSection().compareTo(rhs.getSection()) == 0) {
					return 0;
				} else if (lhs.getSection().equalsIgnoreCase("#")) {
					return -1;
				} else if (rhs.getSection().equalsIgnoreCase("#")) {
					return 1;
				} else {
					return lhs.getSection().compareTo(rhs.getSection());
				}
			}
		});
	}

}
