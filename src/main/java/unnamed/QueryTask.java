/*
 * Queries user info for an app id in the background and reports success, message and a parsed
 * UserInfo to the callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class QueryTask extends AsyncTask {

	public interface Callback {
		// 是否成功（返回码为0），错误信息，返回数据
		void onResult(boolean success, String message, UserInfo userInfo);
	}

	Context context;
	Callback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchData((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResult) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer[]) values);
	}

	public QueryTask(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	protected ApiResult fetchData(String... params) {
		PayRequest payRequest = new PayRequest(context);
		// Only params[0], the app id, is used.
		return payRequest.queryUserInfo(params[0]);
	}

	protected void deliverResult(ApiResult data) {
		UserInfo orderInfo = new UserInfo();

		// Success needs code "0" and a reply that parses. A parse failure is logged and reported
		// as failure, while the callback still receives a UserInfo object, unfilled or partly
		// filled.
		boolean success = "0".equals(data.getCode());
		if (success) {
			try {
				orderInfo.parseJson((JSONObject) data.getData());
			} catch (Throwable e) {
				Log.e(e);
				success = false;
			}

		}
		if (callback != null) {
			callback.onResult(success, data.getMessage(), orderInfo);
		}
	}

	protected void reportProgress(Integer... values) {
	}
}
