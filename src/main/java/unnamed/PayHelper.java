/*
 * Pays a lucky packet on a new background thread through PayRequest. It writes the reply's code
 * and message back onto the packet, marks the packet opened when the code is "0", and then shows a
 * toast.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * 红包支付：后台线程向支付服务提交红包付款，结果记入红包（code、message，成功时状态为已支付）并提示
 */
public class PayHelper {

    private final Context context;

    public PayHelper(Context context) {
        this.context = context;
    }

    public void pay(final LuckyPacket packet, final String password, final String bankCardToken) {
        new Thread() {
            public void run() {
                final ApiResult result = new PayRequest(context).payPacket(packet, password, bankCardToken);
                packet.code = result.getCode();
                packet.message = result.getMessage();
                if ("0".equals(result.getCode())) {
                    packet.status = LuckyPacket.STATUS_OPENED;
                }
                // Toasts must be shown on the main looper, so the result is posted there. A
                // failure with message m reads as the fail text, ':' and m, or as the fail text
                // alone when m is empty.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        String text = "0".equals(packet.code) ? context.getString(R.string.pay_success)
                                : context.getString(R.string.transaction_fail)
                                + (TextUtils.isEmpty(packet.message) ? "" : ":" + packet.message);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
