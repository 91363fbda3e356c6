/*
 * Holds one call's outcome and media type and converts them to and from JSON text; the stream
 * start and end times are written and read only for a HANGUP record.
 */
package unnamed;

import org.json.JSONObject;
import org.linphone.core.Call;

public class CallRecord
{
    /**
     * Stored by ordinal in JSON, so reordering or inserting constants changes how saved records
     * read back.
     */
    public static enum CallOpType
    {   
        NO_ANSWER(),//未接
        ANSWER,//已接
        HANGUP,
        REJECT,//拒绝
        CANCEL;
    }
    
    public static enum CallMediaType
    {   
        VOICE(),//语音
        VIDEO;//视频 
    }
    
    public CallOpType opType;
    public CallMediaType callType;
    /**
     * callId, peerNumber, direction and startTimeInMil are not part of the JSON form.
     */
    public String callId;
    public String peerNumber;
    public Call.Dir direction;
    public long startTimeInMil;
    public long streamStartTimeInMil;
    public long endCallTimeInMil;
    
    /**
     * Any exception, such as a null opType, is swallowed and keeps only what was put before it, so
     * a record with no opType gives "{}".
     */
    public String toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("opType", opType.ordinal());
            json.put("callType", callType.ordinal());
            if(CallOpType.HANGUP == opType)
            {
                json.put("startStreamTimeInMil", streamStartTimeInMil);
                json.put("endCallTimeInMil", endCallTimeInMil);
            }
        }
        catch (Exception e)
        {
            
        }
        
        return json.toString();
    }
    
    public void fromJson(String json)
    {
        try
        {
            JSONObject jobj = new JSONObject(json);
            // An ordinal outside the enum throws, and the catch swallows it, leaving the later
            // fields unchanged.
            opType = CallOpType.values()[jobj.getInt("opType")];
            callType = CallMediaType.values()[jobj.getInt("callType")];
            if(CallOpType.HANGUP == opType)
            {
                streamStartTimeInMil = jobj.getLong("startStreamTimeInMil");
                endCallTimeInMil = jobj.getLong("endCallTimeInMil");
            }
        }
        catch (Exception e)
        {
            
        }
    }
}
