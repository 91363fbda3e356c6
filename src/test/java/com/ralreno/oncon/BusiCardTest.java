/*
 * Robolectric tests of the business-card screens against the test backend server. Before each
 * test, the API base URL points at that backend, camera and storage permissions and a camera
 * feature are granted, and a fixed account is logged in. One test takes a card through creation,
 * list refresh, search, the detail actions, editing and deletion, checking the backend's stored
 * card after each save. The other captures a picture on the scan screen, hands it back as the
 * result and expects a toast, no new screen and the picture deleted, then checks that the scan
 * screen's first button cancels.
 */
package com.ralreno.oncon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView4Scan;
import com.ralreno.camera.camerautil.Codeview;
import com.ralreno.oncon.app.busicard.BusiCardActivity;
import com.ralreno.oncon.app.busicard.BusiCardDetailActivity;
import com.ralreno.oncon.app.busicard.BusiCardScanActivity;
import com.ralreno.oncon.widget.SearchBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;
import unnamed.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusiCardTest {

    /**
     * The backend's card store is read under this account after each save or delete.
     */
    private static final String ACCOUNT = "13510000006";

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // No friend pairs are passed, so only the login is stored.
        ContactsTest.account(ACCOUNT);
    }

    /**
     * The list request is taken as finished and shown once the swipe-refresh spinner stops, so
     * every list check waits here first.
     */
    private static void loaded(BusiCardActivity holder) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) holder.findViewById(R.id.srl);
        LoginTest.await(() -> !refresh.isRefreshing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call needs a fresh click that
     * started a screen, or it gets null.
     */
    private static BusiCardDetailActivity detail(Activity from) {
        return Robolectric.buildActivity(BusiCardDetailActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsAreCreatedSearchedEditedAndDeleted() throws Exception {
        BusiCardActivity holder = Robolectric.buildActivity(BusiCardActivity.class).setup().get();
        loaded(holder);
        assertEquals(View.VISIBLE, holder.findViewById(R.id.empty_layout).getVisibility());

        holder.findViewById(R.id.new_card).performClick();
        // peek leaves the intent queued for detail(), and the kept reference is used later to
        // deliver the create result back to the list.
        Intent create = shadowOf(holder).peekNextStartedActivity();
        BusiCardDetailActivity card = detail(holder);
        assertEquals("新建名片", ((TextView) ((ViewGroup) card.findViewById(R.id.title)).getChildAt(0)).getText().toString());
        ((EditText) card.findViewById(R.id.name)).setText("张三");
        ((EditText) card.findViewById(R.id.mobile)).setText("13900000001");
        ((EditText) card.findViewById(R.id.email)).setText("zhang@example.com");
        // The second style is picked here, and the backend is expected to store it as style "2".
        card.findViewById(R.id.style2).performClick();
        card.findViewById(R.id.save).performClick();
        // Saving is asynchronous, and the screen finishing marks that the backend has answered.
        LoginTest.await(card::isFinishing);
        assertEquals("张三", BackendServer.get().cards.cards(ACCOUNT).get(0).getString("name"));
        assertEquals("2", BackendServer.get().cards.cards(ACCOUNT).get(0).getString("style"));

        // Robolectric does not return results by itself, so RESULT_OK for the create request is
        // handed to the list, which then reloads and shows one card.
        shadowOf(holder).receiveResult(create, Activity.RESULT_OK, null);
        loaded(holder);
        RecyclerView list = (RecyclerView) holder.findViewById(R.id.rv);
        assertEquals(1, list.getAdapter().getItemCount());
        SearchBar search = (SearchBar) holder.findViewById(R.id.search);
        // The search action with a keyword that matches no card empties the list, so the empty
        // view appears.
        search.searchEdit.setText("李");
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(holder);
        assertEquals(View.VISIBLE, holder.findViewById(R.id.empty_layout).getVisibility());
        // Clearing the text alone reloads the full list, with no search action sent, and the list
        // view shows again.
        search.searchEdit.setText("");
        loaded(holder);
        assertEquals(View.VISIBLE, holder.findViewById(R.id.srl).getVisibility());

        // Robolectric does not lay views out, so the list is measured and laid out by hand before
        // a view holder exists for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        BusiCardDetailActivity shown = detail(holder);
        // A card opened from the list starts read-only, with save hidden until edit is pressed.
        assertEquals(View.GONE, shown.findViewById(R.id.save).getVisibility());
        // The chat label is awaited rather than read at once, and clicking it then opens an SMS
        // intent to the card's mobile.
        LoginTest.await(() -> "邀请".equals(text(shown, R.id.chat)));
        shown.findViewById(R.id.chat).performClick();
        assertEquals("smsto:13900000001", shadowOf(shown).getNextStartedActivity().getData().toString());
        shown.findViewById(R.id.to_mail).performClick();
        assertEquals("mailto:zhang@example.com", shadowOf(shown).getNextStartedActivity().getData().toString());
        shown.findViewById(R.id.edit).performClick();
        ((EditText) shown.findViewById(R.id.name)).setText("张叁");
        shown.findViewById(R.id.save).performClick();
        LoginTest.await(shown::isFinishing);
        assertEquals("张叁", BackendServer.get().cards.cards(ACCOUNT).get(0).getString("name"));

        // The one card is still at position 0, so clicking it again opens the card to delete it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        BusiCardDetailActivity deleted = detail(holder);
        deleted.findViewById(R.id.del).performClick();
        LoginTest.await(deleted::isFinishing);
        assertTrue(BackendServer.get().cards.cards(ACCOUNT).isEmpty());
    }

    @Test
    public void aScannedPictureThatHoldsNoCardOpensNothing() throws Exception {
        BusiCardActivity holder = Robolectric.buildActivity(BusiCardActivity.class).setup().get();
        loaded(holder);
        holder.findViewById(R.id.scan_card).performClick();
        Intent scan = shadowOf(holder).getNextStartedActivity();
        assertEquals(BusiCardScanActivity.class.getName(), scan.getComponent().getClassName());

        BusiCardScanActivity camera = Robolectric.buildActivity(BusiCardScanActivity.class, scan).setup().get();
        ViewGroup preview = (ViewGroup) camera.findViewById(R.id.jcameraview).getParent();
        // The scan screen adds a code view as the last child of the camera view's parent.
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof Codeview);
        ((JCameraView4Scan) camera.findViewById(R.id.jcameraview)).capture();
        // Capture finishes the screen with RESULT_OK without any looper run, and the path extra
        // names a file already written.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent picture = shadowOf(camera).getResultIntent();
        File file = new File(picture.getStringExtra("path"));
        assertTrue(file.exists());

        // The captured picture comes back as the scan result, and recognition on it finds no card.
        shadowOf(holder).receiveResult(scan, Activity.RESULT_OK, picture);
        LoginTest.await(() -> "未识别到名片".equals(ShadowToast.getTextOfLatestToast()));
        // The failed recognition opens no detail screen and deletes the temporary picture.
        assertNull(shadowOf(holder).getNextStartedActivity());
        assertFalse(file.exists());

        // A new scan screen from the same intent tests leaving without a capture.
        BusiCardScanActivity left = Robolectric.buildActivity(BusiCardScanActivity.class, scan).setup().get();
        // The camera view's second child holds its buttons, and the first of these cancels.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) left.findViewById(R.id.jcameraview)).getChildAt(1);
        buttons.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertTrue(left.isFinishing());
    }
}
