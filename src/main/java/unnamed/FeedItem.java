package unnamed;

import java.util.ArrayList;

/**
 * One friend-circle feed (a post or a share) as the friend-circle server lists it, with its photos, comments and
 * the users who liked it.
 */
public class FeedItem {
    public String id;
    public String resId;
    public String resType;
    public String title;
    public String userId;
    public String nickName;
    public String source;
    public String mobile;
    /** milliseconds since the epoch, as text */
    public String createTime;
    public String detail;
    public String likeNum;
    public String singer;
    public String commentNum;
    public String location;
    public String link;
    public String icon;
    public String shareContent;
    public String shareType;
    public String postType;
    public String type;
    public ArrayList<FeedPhoto> photoList;
    public ArrayList<FeedComment> commentList;
    public ArrayList<FeedLikeUser> likeUserList;
}
