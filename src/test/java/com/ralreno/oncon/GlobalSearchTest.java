/*
 * Drives the global search screen in Robolectric, from the main screen's title bar through
 * searches, page switches, paging and result clicks. The BackendServer and the local account,
 * contact, member and chat stores are seeded first. open() wraps the screen's search callback so
 * that searching() can wait until each started search has finished. Results are checked as text:
 * rows() flattens each visible list row into its visible TextView texts. Pages are found in the
 * ViewPager by their title tag, and rows are built fresh from each page's adapter.
 */
package com.ralreno.oncon;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.search.MainSearchActivity;
import com.ralreno.oncon.app.search.MainSearchListViewWithSubTab;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import net.sqlcipher.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.AppSearchPresenter;
import unnamed.SearchHistory;
import unnamed.SearchRecordAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The global search: the search screen over the local contacts and chats and the server's posts, notices and comms. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /**
     * Count of finished searches. The callback wrapped in open() increments it, and searching()
     * waits for it to grow.
     */
    private final int[] finished = {0};
    /**
     * Test start time. rows() writes it into rows stamped a minute later, so expected times built
     * from it still match.
     */
    private final long start = System.currentTimeMillis();
    /**
     * Minute text taken after the first test publishes its notice and comm. rows() replaces it
     * with the start minute, so a minute boundary crossed while seeding does not break the row
     * comparison.
     */
    private String later = "-";

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    /**
     * Minute-precision text in the yyyy-MM-dd HH:mm pattern, used to build expected row strings.
     */
    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** the search screen opened from the main screen's title bar, its searches counted in finished */
    private MainSearchActivity open(FragmentMainActivity main) throws Exception {
        // The title bar's right view opens the search screen. The started intent is checked, then
        // used to build the screen.
        main.findViewById(R.id.common_title_TV_right).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainSearchActivity.class.getName(), next.getComponent().getClassName());
        MainSearchActivity screen = Robolectric.buildActivity(MainSearchActivity.class, next).setup().get();
        // The presenter sits in a private field, so reflection is the only way the test can reach
        // its callback.
        Field field = MainSearchActivity.class.getDeclaredField("searchManager");
        field.setAccessible(true);
        AppSearchPresenter presenter = (AppSearchPresenter) field.get(screen);
        AppSearchPresenter.SearchCallback shows = presenter.callback;
        // The original callback runs before the count moves, so the screen has applied the result
        // by the time searching() stops waiting.
        presenter.callback = ok -> {
            shows.onSearchFinished(ok);
            finished[0]++;
        };
        return screen;
    }

    /** does what the user does and waits for the search it starts */
    private void searching(Runnable action) throws Exception {
        // Snapshot before the action; waiting for any increase past it works whatever searches ran
        // earlier.
        int before = finished[0];
        action.run();
        LoginTest.await(() -> finished[0] > before);
        // Runs UI work posted by the finished callback before the test reads the views.
        ShadowLooper.idleMainLooper();
    }

    private void search(MainSearchActivity screen, String keyword) throws Exception {
        SearchBar bar = (SearchBar) screen.findViewById(R.id.search_bar);
        bar.searchEdit.setText(keyword);
        // The search is started the way the keyboard does it, by the IME search action on the edit
        // field, not by a button.
        searching(() -> bar.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    /**
     * Idles the looper first so pending page creation has happened. Pages are matched by the title
     * stored under tag_code rather than by child index, and a missing page fails with an
     * AssertionError.
     */
    private static MainSearchListViewWithSubTab page(MainSearchActivity screen, int index) {
        ShadowLooper.idleMainLooper();
        String title = screen.getResources().getStringArray(R.array.app_search_main_titles)[index];
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(pager.getChildAt(i).getTag(R.id.tag_code))) {
                return (MainSearchListViewWithSubTab) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static View row(MainSearchListViewWithSubTab page, int position) {
        // Builds a fresh row view with no view to reuse, so the result reflects the adapter's data
        // for that position.
        return page.adapter.getView(position, null, page.listView.listView);
    }

    /** the page's shown rows, each as its shown texts (a time in the minute after the test's start as in it) */
    private List<String> rows(MainSearchListViewWithSubTab page) {
        // Rows whose root view is not VISIBLE are skipped. The trailing space left by texts() is
        // trimmed before the time replacement.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            View row = row(page, i);
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(texts(row).trim().replace(later, time(start)));
            }
        }
        return rows;
    }

    /**
     * Walks the view tree depth first: hidden views give "", non-empty TextViews give their text
     * plus a space, and groups join their children in order. For example, a row with visible texts
     * A and B and a gone C yields "A B ", trimmed to "A B" by rows().
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : text + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void searchScreenShowsTheOverviewAndEachCategoryPage() throws Exception {
        String me = "13520000001";
        BackendServer server = BackendServer.get();
        AccountData.getInstance().save(me, "", me, "session", "uuid");
        for (int i = 1; i <= 6; i++) {
            // Six matching friends, one more than the five the overview is expected to list under
            // the contacts header.
            server.friends.addFriend(me, "1360000010" + i, "攀岩队员" + i);
        }
        server.accounts.addUser("13520000002", "123456", "李四");
        // The post is dated an hour back, so its row shows time(posted) while the notice and comm
        // show the publish minute.
        long posted = System.currentTimeMillis() - 3600000;
        server.circle.addFeed("13520000002", "周末攀岩，带上水", posted);
        String now = time(start);
        server.search.publish("notice", "13520000002", "攀岩通知", "周六八点集合", "", me);
        server.search.publish("comm", me, "攀岩路线", "走东线", "", "13520000002");
        // Taken after both publishes, so it may be one minute past now. See rows().
        later = time(System.currentTimeMillis());
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ContactsTest.contactsTab(main);
        MainSearchActivity screen = open(main);
        View results = screen.findViewById(R.id.search_Layout);
        // Results stay hidden until a search runs.
        assertEquals(View.GONE, results.getVisibility());

        search(screen, "攀岩");
        assertEquals(View.VISIBLE, results.getVisibility());
        List<String> overview = rows(page(screen, 0));
        assertEquals(Arrays.asList("联系人 | 攀岩 更多", "攀岩队员1 13600000101", "攀岩队员2 13600000102",
                "攀岩队员3 13600000103", "攀岩队员4 13600000104", "攀岩队员5 13600000105",
                "帖子 | 攀岩 更多", "李四 " + time(posted) + " 周末攀岩，带上水",
                "通知 | 攀岩 更多", "攀岩通知 李四 " + now + " 周六八点集合",
                "沟通 | 攀岩 更多", "攀岩路线 " + me + " " + now + " 走东线"), overview);

        searching(() -> screen.findViewById(R.id.search_person).performClick());
        // The contacts page lists all six friends, unlike the overview's five.
        assertEquals(6, rows(page(screen, 1)).size());

        MainSearchListViewWithSubTab first = page(screen, 0);
        // Adapter position 6 is the posts header: 0 is the contacts header and 1 to 5 are the
        // friends. Its "more" switches the pager to item 2.
        searching(() -> row(first, 6).findViewById(R.id.more).performClick());
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Collections.singletonList("李四 " + time(posted) + " 周末攀岩，带上水"), rows(page(screen, 2)));

        // The indicator's first child holds the tabs. Tab 3 opens the notices page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
        searching(() -> tabs.getChildAt(3).performClick());
        MainSearchListViewWithSubTab notices = page(screen, 3);
        // The left bar starts selected and shows the notice 13520000002 published for me. The
        // right bar shows nothing.
        assertTrue(notices.leftBar.isSelected());
        assertEquals(Collections.singletonList("攀岩通知 李四 " + now + " 周六八点集合"), rows(notices));
        searching(() -> notices.rightBar.performClick());
        assertEquals(Collections.emptyList(), rows(notices));

        searching(() -> screen.findViewById(R.id.search_comm).performClick());
        MainSearchListViewWithSubTab comms = page(screen, 4);
        assertEquals(Collections.emptyList(), rows(comms));
        searching(() -> comms.rightBar.performClick());
        assertEquals(Collections.singletonList("攀岩路线 " + me + " " + now + " 走东线"), rows(comms));

        ((SearchBar) screen.findViewById(R.id.search_bar)).searchEdit.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, results.getVisibility());
        screen.findViewById(R.id.top_search_right_txt).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * A received text message stamped now, enough for a chat thread to exist and be found by name.
     */
    private static SIXmppMessage message(String id, String text) {
        SIXmppMessage m = new SIXmppMessage();
        m.id = id;
        m.time = System.currentTimeMillis();
        m.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        m.textContent = text;
        return m;
    }

    @Test
    public void aResultOpensItsCallChatOrPage() throws Exception {
        String me = "13520000011";
        BackendServer server = BackendServer.get();
        AccountData.getInstance().save(me, "", me, "session", "uuid");
        server.friends.addFriend(me, "13600000111", "看展小王");
        // Adds a member with empid "9" through the member sync. The recent-contact row checked
        // below is looked up by that empid.
        MemberHelper.synDatas(DatabaseMan.getInstance().getDB(me),
                MemberHelperTest.batch("7", new Object[]{MemberHelperTest.member("13700000111", "看展老赵", "D1", "9")}), "1");
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.groupid = "g111";
        group.name = "看展群";
        group.owners = new ArrayList<String>(Collections.singletonList(me));
        group.members = new ArrayList<String>(Collections.singletonList("13600000111"));
        IMDataDB.getInstance().group_insertGroup(group);
        // One group thread and one P2P thread are stored, so both chats are searchable by their
        // names.
        IMDataDB.getInstance().insertMessage("g111", "看展群", message("m1", "几点"), SIXmppThreadInfo.Type.GROUP);
        IMDataDB.getInstance().insertMessage("pa111", "看展服务号", message("m2", "欢迎"), SIXmppThreadInfo.Type.P2P);
        server.circle.addFeed("13520000012", "看展笔记", System.currentTimeMillis());
        String weexPage = server.url() + "/weex/exhibition.js";
        server.search.publish("notice", "13520000012", "看展通知", "周日开放", weexPage, me);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ContactsTest.contactsTab(main);
        MainSearchActivity screen = open(main);
        search(screen, "看展");
        MainSearchListViewWithSubTab overview = page(screen, 0);
        // Under the contacts header come the friend, the member, the group and the P2P thread, in
        // that order. The posts header is at position 5.
        assertEquals(Arrays.asList("联系人 | 看展 更多", "看展小王 13600000111", "看展老赵", "看展群", "看展服务号",
                "帖子 | 看展 更多"), rows(overview).subList(0, 6));
        Application app = RuntimeEnvironment.getApplication();

        // Both a friend and a member open a tel: intent for their number.
        row(overview, 1).performClick();
        assertEquals("tel:13600000111", shadowOf(screen).getNextStartedActivity().getDataString());
        row(overview, 2).performClick();
        assertEquals("tel:13700000111", shadowOf(screen).getNextStartedActivity().getDataString());
        // Calling the member also records its mobile in the current table under empid "9".
        Cursor recent = DatabaseMan.getInstance().getDB(me).rawQuery("select mobile from current where empid=?",
                new String[]{"9"});
        assertTrue(recent.moveToFirst());
        assertEquals("13700000111", recent.getString(0));
        recent.close();
        row(overview, 3).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMGroupMessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intents carry the thread id in the "data" extra. The P2P one also carries the
        // shown name.
        assertEquals("g111", chat.getStringExtra("data"));
        row(overview, 4).performClick();
        chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pa111", chat.getStringExtra("data"));
        assertEquals("看展服务号", chat.getStringExtra("key_contactinfo_name"));

        // Position 6 is the post, right under its header. It opens WebViewActivity on a
        // /search/page/ URL with the post text as title.
        row(overview, 6).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(server.url() + "/search/page/"));
        assertEquals("看展笔记", web.getStringExtra("title"));
        // Position 8 is the notice under the notices header at 7. Its page URL is opened through
        // the application context with the WEEX action, so the intent is read from the
        // application, not the screen.
        row(overview, 8).performClick();
        Intent weex = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taobao.android.intent.action.WEEX", weex.getAction());
        assertEquals(weexPage, weex.getDataString());
    }

    @Test
    public void aKeywordWithoutHitsLeavesThePagesEmpty() throws Exception {
        String me = "13520000021";
        AccountData.getInstance().save(me, "", me, "session", "uuid");
        BackendServer.get().circle.addFeed("13520000022", "春游", System.currentTimeMillis());
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        MainSearchActivity screen = open(main);
        SearchBar bar = (SearchBar) screen.findViewById(R.id.search_bar);

        // With an empty keyword the search action shows the results layout but starts no search,
        // so finished stays 0.
        bar.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_Layout).getVisibility());
        assertEquals(0, finished[0]);

        search(screen, "无此内容");
        // With no hits the overview keeps only the four category headers.
        assertEquals(Arrays.asList("联系人 | 无此内容 更多", "帖子 | 无此内容 更多", "通知 | 无此内容 更多",
                "沟通 | 无此内容 更多"), rows(page(screen, 0)));
        searching(() -> screen.findViewById(R.id.search_post).performClick());
        assertEquals(Collections.emptyList(), rows(page(screen, 2)));
        // With the post page selected, the hint is expected to be the app_search_main_memo_2
        // string.
        assertEquals(screen.getString(R.string.app_search_main_memo_2), bar.searchEdit.getHint().toString());
    }

    @Test
    public void postsComeTenAPageAndLoadMoreAppendsTheRest() throws Exception {
        String me = "13520000031";
        AccountData.getInstance().save(me, "", me, "session", "uuid");
        long t = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            // Feed i is dated i minutes back, so newest first puts 1 on top and 12 last.
            BackendServer.get().circle.addFeed("13520000032", "骑行第" + i + "站", t - i * 60000L);
        }
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        MainSearchActivity screen = open(main);
        search(screen, "骑行");
        searching(() -> screen.findViewById(R.id.search_post).performClick());
        MainSearchListViewWithSubTab posts = page(screen, 2);
        List<String> shown = rows(posts);
        // The first page holds ten posts, ending with the tenth.
        assertEquals(10, shown.size());
        assertTrue(shown.get(9), shown.get(9).endsWith("骑行第10站"));

        ListView list = posts.listView.listView;
        // The load-more footer is the third child of the list's parent, not a list row.
        TextView footer = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
        assertEquals(screen.getString(R.string.load_more), footer.getText().toString());
        // Clicking the footer appends the remaining two, giving 12 rows. The footer then switches
        // to the finished text.
        searching(() -> footer.performClick());
        shown = rows(posts);
        assertEquals(12, shown.size());
        assertTrue(shown.get(0), shown.get(0).endsWith("骑行第1站"));
        assertTrue(shown.get(11), shown.get(11).endsWith("骑行第12站"));
        assertEquals(screen.getString(R.string.load_more_finished), footer.getText().toString());
    }

    @Test
    public void recentKeywordsAreKeptPerAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AccountData.getInstance().save("13520000041", "", "13520000041", "session", "uuid");
        // Records are saved under the account current at save time. Switching the account switches
        // which list SearchHistory reads.
        new SearchHistory(app).saveRecords(new ArrayList<String>(Arrays.asList("爬山", "骑行")));
        AccountData.getInstance().save("13520000042", "", "13520000042", "session", "uuid");
        assertEquals(Collections.emptyList(), new SearchHistory(app).getRecords());

        AccountData.getInstance().save("13520000041", "", "13520000041", "session", "uuid");
        ArrayList<String> records = new SearchHistory(app).getRecords();
        // The records come back in the order they were saved.
        assertEquals(Arrays.asList("爬山", "骑行"), records);
        SearchRecordAdapter adapter = new SearchRecordAdapter(app, records);
        assertEquals("骑行", ((TextView) adapter.getView(1, null, null).findViewById(R.id.goods_name)).getText());
    }
}
