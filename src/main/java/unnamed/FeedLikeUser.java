package unnamed;

/**
 * A user who liked a friend-circle feed.
 */
public class FeedLikeUser {
    public String id;
    public String userId;
    public String feedId;
    public String nickname;
    public String createTime;
    public String phone;
}
