/*
 * Looks up video-conference data for a uid in a per-account local store. On a miss it fetches the
 * data from the server on a ten-thread pool, saves it and passes it to a callback. getVideoConf
 * returns the cached value, or null while a fetch runs. The callback then fires on a pool thread,
 * and only on success. release shuts the pool down.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.data.db.VideoConfHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoConfManager extends BaseController {
	public interface VideoConfCallback {
		public void onVideoConfLoaded(VideoConfData videoConf);
	}

	private ExecutorService threadPool = Executors.newFixedThreadPool(10);

	/**
	 * Accepts only non-empty keys that contain a fixed marker substring; null and "" return false.
	 */
	public static boolean isValidKey(String key) {
		if (TextUtils.isEmpty(key))
			return false;
		return key.indexOf("1b5764c3687efbdf") >= 0;
	}

	VideoConfHelper videoConfDb;

	public VideoConfManager(Context context) {
		super(context);
	}

	@Override
	public void initDb() {
		videoConfDb = new VideoConfHelper(AccountData.getInstance()
				.getUsername());
	}

	public VideoConfData getVideoConf(String uid, String key,
			VideoConfCallback callback) {
		// Every call that misses the cache queues another fetch, so repeated calls before the
		// first fetch finishes send repeated requests.
		VideoConfData videoConf = videoConfDb.find(uid);
		if (videoConf == null) {
			FetchVideoConfTask task = new FetchVideoConfTask(uid, key, callback);
			threadPool.execute(task);
		}
		return videoConf;
	}

	class FetchVideoConfTask extends Thread {

		VideoConfCallback callback;
		String uid;
		String key;

		public FetchVideoConfTask(String uid, String key,
				VideoConfCallback callback) {
			this.callback = callback;
			this.uid = uid;
			this.key = key;
		}

		@Override
		public void run() {
			ApiResult result = new ApiUrls(context).getVideoConf(key);
			if ("0".equals(result.getStatus()) && result.getData() != null
					&& result.getData() instanceof VideoConfData) {
				VideoConfHelper dbHelper = new VideoConfHelper(AccountData
						.getInstance().getUsername());
				dbHelper.add((VideoConfData) result.getData(), uid);
				if (callback != null) {
					callback.onVideoConfLoaded((VideoConfData) result.getData());
				}
			}
		}
	}

	@Override
	public void release() {
		threadPool.shutdown();
	}
}
