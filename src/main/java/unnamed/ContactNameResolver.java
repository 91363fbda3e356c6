package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.db.LinkManHelper;

/**
 * The name to show for an IM id (a mobile): the remark of the friend with it, else the name of the conversation with
 * it, else the id itself.
 */
public class ContactNameResolver {

    public String getName(String id) {
        LinkManFriend friend = new LinkManHelper(AccountData.getInstance().getUsername()).findByMobile(id);
        if (friend != null && !TextUtils.isEmpty(friend.remark)) {
            return friend.remark;
        }
        SIXmppThreadInfo thread = IMDataDB.getInstance().queryThread(id);
        return thread == null || TextUtils.isEmpty(thread.nickname) ? id : thread.nickname;
    }
}
