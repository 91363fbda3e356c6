package unnamed;

/**
 * How many users a user follows and how many follow them.
 */
public class FollowCount {
    public String followingCount;
    public String followerCount;
}
