package unnamed;

/**
 * A photo of a friend-circle feed: the addresses of its small, middle and full size.
 */
public class FeedPhoto {
    public String small;
    public String mid;
    public String src;
}
