/*
 * Gates pay and refund popups on a user-info query. Each entry point shows a progress dialog and
 * runs a QueryTask for the default app id. When the query returns, it opens the payment or refund
 * popup, or a notice popup, depending on the user's opStatus. The busy flag is shared by both
 * entry points: calls made while a query is running return without showing anything or invoking
 * the callback. The static getters choose between configured defaults and the account or app
 * config values.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.concurrent.atomic.AtomicBoolean;

public class MallPayHelper extends BaseController {

	/**
	 * Set before a query starts and cleared first thing in its callback, so the next call can
	 * proceed once the result arrives.
	 */
	AtomicBoolean busy = new AtomicBoolean(false);

	public MallPayHelper(Context context) {
		super(context);
	}

	@Override
	public void init() {

	}

	@Override
	public void release() {

	}

	public void payPacket(final OrderRequest order, final PayCallback callback) {
		if (busy.get()) {
			return;
		}
		busy.set(true);
		showProgressDialog(R.string.wait, true);

		QueryTask task = new QueryTask(context, new QueryTask.Callback() {
			@Override
			public void onResult(boolean success, String message, UserInfo userInfo) {
				busy.set(false);
				hideProgressDialog();

				if (success) {
					// Only an opStatus equal to "1", case ignored, opens the payment popup; any
					// other value shows the notice popup with the pay-confirm subtitle.
					if ("1".equalsIgnoreCase(userInfo.opStatus)) {
						PaymentPopWindow popWindow = new PaymentPopWindow(context, new PaymentPopWindow.PaymentResultListener() {
							@Override
							public void onResult(JsonMap result) {
								if (callback != null) {
									callback.onFinishPayCallBack(result);
								}
							}
						});
						order.extra2 = "B000";
						popWindow.setOrder(order);
						popWindow.show();
					} else {
						PayNoticePopup popWindow = new PayNoticePopup(context, new PayNoticePopup.Callback() {
							@Override
							public void onResult(JsonMap result) {
								if (callback != null) {
									callback.onFinishPayCallBack(result);
								}

							}
						});
						popWindow.setSubTitle(context.getString(R.string.order_pay_confirm));
						popWindow.show();
					}
				} else {
					// A failed query shows its message and still completes the flow, passing the
					// callback a map whose status is "0".
					showToast(message);
					if (callback != null) {
						callback.onFinishPayCallBack(buildSuccessResult());
					}
				}
			}
		});
		task.execute(new String[]{getDefaultAppId()});
	}

	public void refundPacket(final RefundOrderRequest order, final PayCallback callback) {
		if (busy.get()) {
			return;
		}
		busy.set(true);
		showProgressDialog(R.string.wait, true);
		
		QueryTask task = new QueryTask(context, new QueryTask.Callback() {
			@Override
			public void onResult(boolean success, String message, UserInfo userInfo) {
				busy.set(false);
				hideProgressDialog();

				if (success) {
					if ("1".equalsIgnoreCase(userInfo.opStatus)) {
						RefundPopWindow popWindow = new RefundPopWindow(context, new RefundPopWindow.RefundResultListener() {
							@Override
							public void onResult(JsonMap result) {
								if (callback != null) {
									callback.onFinishPayCallBack(result);
								}
							}
						});
						popWindow.setOrder(order);
						popWindow.show();
					} else {
						PayNoticePopup popWindow = new PayNoticePopup(context, new PayNoticePopup.Callback() {
							@Override
							public void onResult(JsonMap result) {
								if (callback != null) {
									callback.onFinishPayCallBack(result);
								}
							}
						});
						popWindow.setSubTitle(context.getString(R.string.order_refund_confirm));
						popWindow.show();
					}
				} else {
					showToast(message);
					if (callback != null) {
						callback.onFinishPayCallBack(buildSuccessResult());
					}
				}
			}
		});
		task.execute(new String[]{getDefaultAppId()});
	}

	private JsonMap buildSuccessResult() {
		JsonMap data = new JsonMap();
		data.put("status", "0");
		return data;
	}

	public static String getDefaultAppId() {
		// A configured default applies only when ignoreCustomConfig is false and the value is
		// non-empty; otherwise the app config's id is used. The two getters below follow the same
		// rule with the account's uuid and bound phone.
		if (AppConstants.ignoreCustomConfig || TextUtils.isEmpty(AppConstants.defaultAppId)) {
			return MyApplication.getInstance().appConfig.getAppId();
		} else {
			return AppConstants.defaultAppId;
		}
	}

	public static String getDefaultUuid() {
		if (AppConstants.ignoreCustomConfig || TextUtils.isEmpty(AppConstants.defaultUuid)) {
			return AccountData.getInstance().getOnconUuid();
		} else {
			return AppConstants.defaultUuid;
		}
	}

	public static String getDefaultPhone() {
		if (AppConstants.ignoreCustomConfig || TextUtils.isEmpty(AppConstants.defaultPhone)) {
			return AccountData.getInstance().getBindphonenumber();
		} else {
			return AppConstants.defaultPhone;
		}
	}
}
