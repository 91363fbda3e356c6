package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

/**
 * The name to show for an IM id: the name of the conversation with it, else the id itself.
 */
public class ContactNameResolver {

    public String getName(String id) {
        SIXmppThreadInfo thread = IMDataDB.getInstance().queryThread(id);
        return thread == null || TextUtils.isEmpty(thread.nickname) ? id : thread.nickname;
    }
}
