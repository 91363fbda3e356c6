package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The call-record service of the backend stand-in: the SIP call records the app reports (CallActionHolder.report),
 * kept by the reporting mobile.
 */
public class CallRecordService {

    private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

    CallRecordService(BackendServer server) {
        server.register("report_call_record", this::report);
    }

    /** the records reported under mobile, oldest first */
    public synchronized List<JSONObject> records(String mobile) {
        List<JSONObject> list = records.get(mobile);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    private synchronized JSONObject report(JSONObject req) throws Exception {
        String mobile = req.optString("mobile");
        if (mobile.isEmpty()) {
            return BackendServer.status("1", "手机号为空");
        }
        JSONObject record = new JSONObject(req.optString("record", "{}"));
        record.put("callId", req.optString("callId")).put("peerNumber", req.optString("peerNumber"))
                .put("direction", req.optString("direction")).put("startTime", req.optLong("startTime"));
        List<JSONObject> list = records.get(mobile);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            records.put(mobile, list);
        }
        list.add(record);
        return BackendServer.status("0", "");
    }
}
