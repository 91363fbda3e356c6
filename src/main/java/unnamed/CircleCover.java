package unnamed;

/**
 * The cover (background picture) of a user's friend circle.
 */
public class CircleCover {
    public String id;
    public String url;
    public String phone;
    public String createTime;
}
