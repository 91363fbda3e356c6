package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;

/**
 * Finds the user's conversations in the IM store by name: a group chat as its group (SIXmppGroupInfo), a one-to-one
 * chat as the account it is with (PublicAccountData, named by the conversation, else by the id).
 */
public class ChatSearcher {

    public ChatSearcher(Context context) {
    }

    /** the conversations whose name holds keyword (case ignored), in the store's order */
    public ArrayList<Object> search(String keyword) {
        ArrayList<Object> found = new ArrayList<Object>();
        ArrayList<SIXmppThreadInfo> threads = IMDataDB.getInstance().queryAllThreads();
        if (threads == null) {
            return found;
        }
        for (SIXmppThreadInfo thread : threads) {
            if (thread.type == SIXmppThreadInfo.Type.GROUP) {
                SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(thread.username);
                if (group != null && holds(TextUtils.isEmpty(group.name) ? thread.nickname : group.name, keyword)) {
                    found.add(group);
                }
            } else if (thread.type == SIXmppThreadInfo.Type.P2P) {
                String name = TextUtils.isEmpty(thread.nickname) ? thread.username : thread.nickname;
                if (holds(name, keyword)) {
                    PublicAccountData account = new PublicAccountData();
                    account.id = thread.username;
                    account.name = name;
                    found.add(account);
                }
            }
        }
        return found;
    }

    private static boolean holds(String name, String keyword) {
        return name != null && name.toLowerCase().contains(keyword.toLowerCase());
    }
}
