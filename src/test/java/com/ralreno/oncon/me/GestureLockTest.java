/*
 * Drives the lock-pattern screen in Robolectric with synthetic finger strokes. It logs in a fresh
 * user and reaches the settings screen through the "me" tab list, then opens the lock screen from
 * the settings list. The first round sets a pattern: a drawing that differs from the first leaves
 * nothing stored, and a matching one finishes the screen and stores it. The second round shows
 * that a new pattern is taken only after the stored one is drawn, and that the old one stops
 * matching afterwards. The helpers share the screen field, so open must run before draw or memo.
 */
package com.ralreno.oncon.me;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SetLockPatternActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.GestureLockPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gesture lock, set and changed from the settings screen by drawing on the pattern grid. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * The lock screen last built by open; draw() and memo() read it, so it is null until open has
     * run.
     */
    private SetLockPatternActivity screen;

    private SetLockPatternActivity open(SettingActivity settings) {
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        // Clicking row 0 of the settings list is what starts the lock screen; its intent is then
        // taken from the settings activity's started intents.
        list.performItemClick(null, 0, 0);
        Intent lock = Me.started(settings, SetLockPatternActivity.class);
        screen = Robolectric.buildActivity(SetLockPatternActivity.class, lock).setup().get();
        // Idling runs work the screen posted during setup, so the first prompt is already shown
        // when memo() reads it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** draws through the cells (row * 3 + column) with a finger */
    private void draw(int... cells) {
        draw((LockPatternView) screen.findViewById(R.id.lpv_lock), cells);
    }

    /** draws through the cells on view (row * 3 + column) with a finger */
    public static void draw(LockPatternView view, int... cells) {
        // Each cell is a third of the view, and each touch lands at the cell's centre: cell 5 is
        // column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2.5w and y = 1.5h.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // The first point presses the finger down and the later ones move it, each event timed
            // by its index.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i] % 3 + 0.5f) * w,
                    (cells[i] / 3 + 0.5f) * h, 0));
        }
        // The stroke ends with an UP at the last cell's centre, timed after every other point; an
        // empty cells array throws here.
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w,
                (last / 3 + 0.5f) * h, 0));
    }

    private String memo() {
        return ((TextView) screen.findViewById(R.id.memo)).getText().toString();
    }

    /**
     * Same row * 3 + column numbering as draw, so cells(0, 1, 2, 5) gives (0,0), (0,1), (0,2),
     * (1,2), the form checkPattern takes.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
        for (int c : cells) {
            list.add(LockPatternView.Cell.of(c / 3, c % 3));
        }
        return list;
    }

    @Test
    public void aPatternIsSetThenChangedOnlyAfterTheOldOneIsDrawn() throws Exception {
        Me.login("13900000631", "小钱");
        MeTabTest me = new MeTabTest();
        final ListView apps = (ListView) me.openTab().findViewById(R.id.more_listview);
        Me.await(() -> MeTabTest.rows(apps).contains("设置"));
        MeTabTest.tap(apps, "设置");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Me.started(me.main, SettingActivity.class)).setup().get();
        // Reads the same stored pattern the lock screen writes, so the test can check storage
        // directly.
        GestureLockPrefs prefs = new GestureLockPrefs(settings);

        open(settings);
        assertEquals("请绘制手势密码", memo());
        draw(0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", memo());
        draw(0, 3, 6);
        assertEquals("手势密码错误，请重新绘制", memo());
        // A mismatched confirmation stores nothing.
        assertEquals("", prefs.getPattern());
        draw(0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(1, prefs.checkPattern(cells(0, 1, 2, 5)));

        // With a pattern stored, reopening asks for the old pattern first.
        open(settings);
        assertEquals("请绘制原手势密码", memo());
        // A wrong old pattern keeps the screen open.
        draw(6, 7, 8);
        assertFalse(screen.isFinishing());
        draw(0, 1, 2, 5);
        assertEquals("请绘制新手势密码", memo());
        // The new pattern is drawn once and then again to confirm it.
        draw(2, 4, 6);
        draw(2, 4, 6);
        assertTrue(screen.isFinishing());
        assertEquals(1, prefs.checkPattern(cells(2, 4, 6)));
        assertEquals(0, prefs.checkPattern(cells(0, 1, 2, 5)));
    }
}
