/*
 * Keeps the record of the current SIP call in a lazily made singleton and posts records to the
 * account service as "report_call_record", clearing the current one once the server answers status
 * "0". The post is made on the calling thread.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * 当前通话记录（SIP）：来电、去电时记下的 CallRecord；report() 把它按绑定手机号上报到服务器，成功后清空
 */
public class CallActionHolder {

    private static CallActionHolder instance;

    /**
     * Set by callers without the class lock; report clears it only while holding that lock.
     */
    public CallRecord currentRecord;

    public static synchronized CallActionHolder getInstance() {
        if (instance == null) {
            instance = new CallActionHolder();
        }
        return instance;
    }

    /**
     * 上报当前通话记录（在工作线程调用）
     */
    public static void report() {
        report(getInstance().currentRecord);
    }

    /**
     * 上报一条通话记录（在工作线程调用）；上报成功且它仍是当前记录时清空
     */
    public static void report(CallRecord record) {
        if (record == null) {
            return;
        }
        try {
            ApiRequester requester = new ApiRequester(MyApplication.getInstance());
            JSONObject jobj = requester.buildSessionParams("1.0", "report_call_record");
            jobj.put("callId", record.callId);
            jobj.put("peerNumber", record.peerNumber);
            // A null direction is sent as an empty string.
            jobj.put("direction", record.direction == null ? "" : record.direction.name());
            jobj.put("startTime", record.startTimeInMil);
            jobj.put("record", record.toJson());
            ApiResult result = requester.parseResult(
                    requester.postJson(ApiUrls.ACCOUNT_URL, "report_call_record", "1.0", jobj));
            if ("0".equals(result.getStatus())) {
                synchronized (CallActionHolder.class) {
                    // Identity check: a newer record set while this one was being sent is kept;
                    // only the reported one is cleared.
                    if (instance.currentRecord == record) {
                        instance.currentRecord = null;
                    }
                }
            } else {
                // A non-zero status leaves the record in place, so a later report() can send it
                // again.
                Log.error(AppConstants.LOG_TAG, "report_call_record: " + result.getStatus() + " " + result.getMessage());
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }
}
