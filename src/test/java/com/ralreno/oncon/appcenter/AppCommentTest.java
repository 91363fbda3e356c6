/*
 * Drives the comments tab of the app detail screen under Robolectric against the shared backend
 * behind `store`. Each test gives one user a company and app of their own and opens the tab
 * through the app centre. It then polls the views until the comment list and the grade labels
 * settle. The helpers find the loading row and the footer by their positions inside the scroll
 * view's first child, so they break if that layout order changes. A comment posted through the
 * dialog is checked twice: in the backend record, and in the grade summary of a newly opened
 * screen.
 */
package com.ralreno.oncon.appcenter;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.app.fragment.AppCommentFragment;
import com.ralreno.oncon.widget.ElasticScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.await;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.store;
import static org.junit.Assert.assertEquals;

/** The comments tab of the app detail screen (AppCommentFragment): grades, pages of comments, a rated comment. */
@RunWith(RobolectricTestRunner.class)
public class AppCommentTest {

    @Before
    public void server() throws Exception {
        // Runs AppCenterTabTest's setup so the backend and the static store are ready before any
        // helper here uses them.
        new AppCenterTabTest().server();
    }

    /** the comments tab of the app's detail screen as the app centre opens it, its list set up */
    private static View comments(String mobile, String company, String id) throws Exception {
        MoreAppDetailActivity screen = AppDetailTest.open(mobile, company, id);
        // Lets 1.1 seconds of posted main-thread work run before the fragment manager is searched,
        // so fragments added after a delay are found.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Returns the view of the first AppCommentFragment found; if none is attached the lookup
        // fails loudly rather than returning null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppCommentFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no comments tab");
    }

    /** rows in the comment list, -1 while its first page is still loading ("加载中" on top) */
    private static int listed(View tab) {
        ElasticScrollView list = (ElasticScrollView) tab.findViewById(R.id.elastsv);
        // The first grandchild of the scroll view is read as the loading row; while it is visible
        // the row count means nothing, so -1 keeps await polling.
        boolean loading = ((ViewGroup) list.getChildAt(0)).getChildAt(0).getVisibility() == View.VISIBLE;
        // A null adapter also gives -1, so 0 means a loaded but empty list, never one that has not
        // loaded yet.
        return loading || list.listView.getAdapter() == null ? -1 : list.listView.getAdapter().getCount();
    }

    private static TextView footer(View tab) {
        // The footer is the third child of the scroll view's first child; its text says whether
        // more pages remain, and clicking it asks for the next page.
        return (TextView) ((ViewGroup) ((ElasticScrollView) tab.findViewById(R.id.elastsv)).getChildAt(0)).getChildAt(2);
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void aRatedCommentIsShownAndCountsInTheGrades() throws Exception {
        // Company c401 and app k401 belong to this test only, so no other test's comments reach
        // these counts.
        AppCenterTabTest.ownCompany("13900000401", "c401", "k401");
        final View tab = comments("13900000401", "c401", "k401");
        // Waits for an empty loaded list and zero ratings first, so the later count of 1 can only
        // come from this comment.
        await(() -> listed(tab) == 0 && "0 次评分".equals(text(tab, R.id.total_grade)));
        tab.findViewById(R.id.appcenter_more_app_detail_comment_btn).performClick();
        // The comment button opens a dialog, and the most recent dialog is taken to be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_content_et)).setText("好用");
        ((RatingBar) dialog.findViewById(R.id.comment_rating_rb)).setRating(4);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The list reaching one row shows that the tab reloaded after the post.
        await(() -> listed(tab) == 1);
        // The backend record keeps the grade as the string "4" and the mobile of the user who
        // posted.
        JSONObject saved = store.comments("k401").get(0);
        assertEquals("好用", saved.getString("content"));
        assertEquals("4", saved.getString("grade"));
        assertEquals("13900000401", saved.getString("mobile"));

        // A fresh screen reads the grades again: one 4-star rating averages 4.0, and 1 of 1
        // ratings fills the four-star bar to 100.
        final View again = comments("13900000401", "c401", "k401");
        await(() -> listed(again) == 1 && "1 次评分".equals(text(again, R.id.total_grade)));
        assertEquals("4.0", text(again, R.id.avg_grade));
        assertEquals(100, ((ProgressBar) again.findViewById(R.id.four_star_pb)).getProgress());
    }

    @Test
    public void commentsComeInPagesOfTen() throws Exception {
        AppCenterTabTest.ownCompany("13900000402", "c402", "k402");
        // Twelve comments are stored with grades 1 + i % 5 (i=0 gives 1, i=4 gives 5, i=5 gives 1
        // again), two more than one page holds.
        for (int i = 0; i < 12; i++) {
            store.comment("k402", "13900000499", "评论" + i, 1 + i % 5);
        }
        final View tab = comments("13900000402", "c402", "k402");
        // The first page stops at ten rows while the footer offers more.
        await(() -> listed(tab) == 10);
        assertEquals("加载更多", footer(tab).getText().toString());
        // Clicking the footer adds the remaining two rows; the footer then reports the end, and
        // the grade total counts all twelve whatever was paged in.
        footer(tab).performClick();
        await(() -> listed(tab) == 12);
        assertEquals("没有更多了", footer(tab).getText().toString());
        assertEquals("12 次评分", text(tab, R.id.total_grade));
    }
}
