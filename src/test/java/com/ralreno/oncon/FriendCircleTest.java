/*
 * Tests the friend-circle calls of FriendCircleService against the BackendServer: comments, likes,
 * follow counts and relations, the own feed grouped by day, and the photo list. Each test seeds
 * data straight into the server, acts through the service, then reads back through feed or count
 * queries. object() unwraps each ApiResult after asserting its status. The comment and like tests
 * run once per API version string and undo their own change in each pass, so the second pass sees
 * the same feed as the first. versions() resets those static strings after every test.
 */
package com.ralreno.oncon;

import com.ralreno.oncon.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import backend.BackendServer;
import backend.CircleService;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppConstants2;
import unnamed.ContactPresenterCallbacks;
import unnamed.FeedComment;
import unnamed.FeedDateGroup;
import unnamed.FeedItem;
import unnamed.FeedList;
import unnamed.FeedPhoto;
import unnamed.FollowCount;
import unnamed.FriendCircleService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    private FriendCircleService fc;
    private CircleService server;

    /**
     * Points ApiUrls at the BackendServer before each test and keeps the server's circle service
     * so tests can add feeds directly; the callback given to the service is an anonymous class
     * with an empty body.
     */
    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        server = BackendServer.get().circle;
        fc = new FriendCircleService(MyApplication.getInstance(), new ContactPresenterCallbacks.Callback() {});
    }

    /**
     * The version strings are static and the tests set them to "1.0" partway through. Resetting
     * them to "2.0" after each test keeps a test that stops during its 1.0 pass from leaving 1.0
     * set for the tests that follow.
     */
    @After
    public void versions() {
        AppConstants2.ADD_COMMENT_VERSION = AppConstants2.DELETE_COMMENT_VERSION = "2.0";
        AppConstants2.LIKE_FEED_VERSION = AppConstants2.CANCEL_LIKE_VERSION = "2.0";
    }

    /**
     * Fails the test unless the status is "0", so every call wrapped in object() is also a check
     * that the call succeeded.
     */
    private static Object object(ApiResult r) {
        assertEquals("0", r.getStatus());
        return r.getData();
    }

    /**
     * Reads the first item of getFollowerFeeds for phone (page "1", size 10). get(0) throws when
     * the list is empty, so the caller must already follow someone who has posted.
     */
    private FeedItem followedFeed(String phone) {
        return (FeedItem) ((FeedList) object(fc.getFollowerFeeds(phone, "1", "", 10))).getItems().get(0);
    }

    @Test
    public void commentAddedIsInTheFeedDeletedIsGone() throws Exception {
        // Registers the author with a nickname so the followed feed can carry it; the assertion
        // below checks that nickName comes from here.
        BackendServer.get().accounts.addUser("13900000012", "123456", "阿山");
        String feed = server.addFeed("13900000012", "周末爬山", System.currentTimeMillis());
        // Follow first; without it followedFeed finds no items.
        fc.followUser("13900000011", "13900000012");
        assertEquals("阿山", followedFeed("13900000011").nickName);
        // Both passes run against the same feed, so each pass deletes its comment before the next
        // pass reads commentList.get(0).
        for (String version : new String[]{"1.0", "2.0"}) {
            AppConstants2.ADD_COMMENT_VERSION = AppConstants2.DELETE_COMMENT_VERSION = version;
            FeedComment added = (FeedComment) object(fc.addComment("13900000011", feed, "blog", "", feed, "好风景"));

            FeedComment listed = followedFeed("13900000011").commentList.get(0);
            assertEquals(added.id, listed.id);
            assertEquals("好风景", listed.content);
            // A delete by a phone other than the commenter's is expected to return status "1" and
            // leave the comment in place, since the next line still deletes it.
            assertEquals("1", fc.deleteComment(added.id, "13900000013").getStatus());
            assertEquals("0", fc.deleteComment(added.id, "13900000011").getStatus());
            // Once the last comment is gone the list is expected to be null, not empty.
            assertNull(followedFeed("13900000011").commentList);
        }
    }

    @Test
    public void likeCountedOnce() throws Exception {
        String feed = server.addFeed("13900000022", "新家", System.currentTimeMillis());
        fc.followUser("13900000021", "13900000022");
        for (String version : new String[]{"1.0", "2.0"}) {
            AppConstants2.LIKE_FEED_VERSION = AppConstants2.CANCEL_LIKE_VERSION = version;
            // Liking twice returns "0" both times but must count once: the feed below shows
            // likeNum "1" with the liker first in likeUserList.
            assertEquals("0", fc.likeFeed("13900000021", feed).getStatus());
            assertEquals("0", fc.likeFeed("13900000021", feed).getStatus());
            FeedItem item = followedFeed("13900000021");
            assertEquals("1", item.likeNum);
            assertEquals("13900000021", item.likeUserList.get(0).phone);

            // Cancelling brings likeNum back to "0", so the second pass starts from an unliked
            // feed.
            assertEquals("0", fc.cancelLikeFeed("13900000021", feed).getStatus());
            assertEquals("0", followedFeed("13900000021").likeNum);
        }
    }

    @Test
    public void followThenCounts() throws Exception {
        fc.followUser("13900000031", "+86 139-0000-0032");
        fc.followUser("13900000031", "13900000033");
        fc.followUser("13900000032", "13900000031");
        FollowCount count = (FollowCount) object(fc.getFollowCount("13900000031"));
        assertEquals("2", count.followingCount);
        assertEquals("1", count.followerCount);
        assertEquals("3", object(fc.getRelation("13900000031", "13900000032")));

        fc.unfollowUser("13900000031", "13900000033");
        assertEquals("1", ((FollowCount) object(fc.getFollowCount("13900000031"))).followingCount);
        assertEquals("0", object(fc.getRelation("13900000031", "13900000033")));
    }

    @Test
    public void myFeedGroupedByDay() throws Exception {
        // Both feeds fall on the same day three days back, at 09 and 20 hours with the current
        // minutes. They must land in one date group behind today's group.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        day.set(Calendar.HOUR_OF_DAY, 9);
        server.addFeed("13900000051", "早饭", day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 20);
        server.addFeed("13900000051", "晚饭", day.getTimeInMillis());
        // The share is posted now, so it forms the today group that comes first.
        assertEquals("0", fc.shareToFriends("13900000051", "", "一篇文章", "推荐", "1", "http://a/b", "").getStatus());

        ArrayList<?> groups = ((FeedList) object(fc.getMyFeeds("13900000051", "1", "", 10))).getItems();
        // Two groups: today's share, and the older day holding both meals. The older group is
        // labelled yyyy-MM-dd and lists its items newest first, so the 20:00 feed precedes the
        // 09:00 one.
        assertEquals(2, groups.size());
        FeedDateGroup today = (FeedDateGroup) groups.get(0);
        assertEquals("今天", today.getDate());
        assertEquals("一篇文章", today.getItems().get(0).shareContent);
        FeedDateGroup earlier = (FeedDateGroup) groups.get(1);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), earlier.getDate());
        assertEquals("晚饭", earlier.getItems().get(0).detail);
        assertEquals("早饭", earlier.getItems().get(1).detail);
    }

    @Test
    public void spacePhotosOfMyFeeds() throws Exception {
        // The trailing arguments attach two image URLs to one feed.
        server.addFeed("13900000061", "旅行", System.currentTimeMillis(), "http://img/1.jpg", "http://img/2.jpg");
        ArrayList<?> photos = (ArrayList<?>) object(fc.getSpacePictures("13900000061"));
        assertEquals(2, photos.size());
        // Photos keep the order of the URLs, and each photo's small field holds its own URL.
        assertEquals("http://img/2.jpg", ((FeedPhoto) photos.get(1)).small);
    }
}
