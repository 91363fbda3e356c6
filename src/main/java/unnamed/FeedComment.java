package unnamed;

/**
 * A comment on a friend-circle feed; parentId names the comment it answers, toMobile / toUserId its author.
 */
public class FeedComment {
    public String id;
    public String type;
    public String content;
    public String source;
    public String userId;
    public String mobile;
    public String commentTopicEntity;
    public String createTime;
    public String resId;
    public String resUserId;
    public String topicId;
    public String toUserId;
    public String resType;
    public String parentId;
    public String dynamicType;
    public String feedId;
    public String toMobile;
    public String module;
    public String belongId;
    public String nickName;
    public String commentAvatar;
    public String toNickName;
}
