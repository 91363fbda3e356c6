/*
 * Runs a payment request off the main thread and hands the ApiResult to the callback on the main
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public class PayTask extends AsyncTask {

	public interface Callback {
		void onResult(ApiResult result);
	}

	Context context;
	Callback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		// The first parameter must be an OrderRequest; any further ones are ignored.
		return doPay((OrderRequest) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ApiResult) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer[]) values);
	}

	public PayTask(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	protected ApiResult doPay(OrderRequest... params) {
		PayRequest payRequest = new PayRequest(context);
		return payRequest.pay(params[0]);
	}

	protected void deliverResult(ApiResult result) {
		// With a null callback, the result is dropped.
		if (callback != null) {
			callback.onResult(result);
		}
	}

	protected void reportProgress(Integer... values) {
	}
}
