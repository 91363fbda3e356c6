/*
 * Sends one refund request on an AsyncTask background thread and delivers the ApiResult to a
 * listener on the main thread. doInBackground goes through doRequest, which builds a PayRequest on
 * the stored context. onPostExecute goes through dispatchResult, and subclasses can override each
 * of these protected hooks.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public class PayRequestTask extends AsyncTask<RefundOrderRequest,Integer,ApiResult> {

    Context context;
    PayRequestListener listener;

    public PayRequestTask(Context context,PayRequestListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ApiResult doInBackground(RefundOrderRequest... params) {
        return doRequest(params);
    }

    /**
     * Only params[0] is sent; executing with no argument throws ArrayIndexOutOfBoundsException on
     * the background thread.
     */
    protected ApiResult doRequest(RefundOrderRequest... params){
        PayRequest payRequest = new PayRequest(context);
        return payRequest.send(params[0]);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    protected void handleProgress(Integer... values){}

    @Override
    protected void onPostExecute(ApiResult result) {
        dispatchResult(result);
    }

    protected void dispatchResult(ApiResult result){
        // With no listener the result is dropped.
        if(listener != null){
            listener.onResult(result);
        }

    }

    public interface PayRequestListener{
        void onResult(ApiResult result);
    }
}
