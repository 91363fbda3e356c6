/*
 * Receives the JsonMap result once a pay or refund flow finishes.
 */
package unnamed;

public interface PayCallback {
	void onFinishPayCallBack(JsonMap data);
}
