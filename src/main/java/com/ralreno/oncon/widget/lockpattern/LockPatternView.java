/*
 * The pattern is an ordered list of the nine shared Cell instances. Touch points go through hit
 * and add, which extend the list and pass copies to the listener, and onDraw paints from the same
 * list and displayMode. Grid geometry is computed from the current size and padding on every call,
 * so no layout state is kept. A Wrong pattern is cleared later by a posted runnable, and reset
 * withdraws that runnable, so a new touch or an immediate clear cancels the delayed one.
 */
package com.ralreno.oncon.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3 x 3 grid on which a gesture-lock pattern is drawn with a finger: the touched cells join the pattern in
 * order (a cell jumped over on a straight line joins too), lifting the finger hands the pattern to the listener.
 * A pattern shown as Wrong (red) stays a moment after clearPattern, or until the next touch.
 */
public class LockPatternView extends View {

    /** one cell of the grid */
    public static final class Cell {
        /**
         * Each cell exists once, so list lookups by Object equality match the same grid position;
         * of accepts only rows and columns 0 to 2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Milliseconds a Wrong pattern stays on screen after clearPattern before it is reset.
     */
    private static final long WRONG_SHOWN_MS = 1000;

    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * Kept as a single instance so removeCallbacks can find and withdraw the pending delayed
     * clear.
     */
    private final Runnable clearNow = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** takes the pattern away: at once, or (shown as Wrong) after a moment */
    public void clearPattern() {
        // Withdrawing first keeps two calls from stacking delayed clears; a call in Correct mode
        // then also clears at once.
        removeCallbacks(clearNow);
        if (displayMode == DisplayMode.Wrong) {
            postDelayed(clearNow, WRONG_SHOWN_MS);
        } else {
            reset();
        }
    }

    /**
     * Returning to Correct makes the next pattern draw in the normal colour.
     */
    private void reset() {
        removeCallbacks(clearNow);
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // Example: width 300 with 15 px padding on each side gives cells 90 px wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** the cell whose circle holds (x, y), null when none */
    private Cell hit(float x, float y) {
        // The touch radius is 0.35 of the smaller cell side, a little larger than the drawn ring
        // at 0.3, and below 0.5, so no two cells' touch areas overlap.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void add(float x, float y) {
        Cell cell = hit(x, y);
        // Each cell joins the pattern at most once; points outside every circle are ignored.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both steps even means the move passes over exactly one cell: (0,0) to (2,2) gives
            // (1,1), (0,0) to (0,2) gives (0,1), while (0,0) to (2,1) has an odd column step and
            // adds nothing; Java's -2 % 2 is 0, so backward moves work the same.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                // The jumped-over cell goes in before the new one, so the order stays that of the
                // finger's path.
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so it cannot change the view's list and what it holds does
            // not change as the pattern grows.
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts an empty pattern, dropping a Wrong pattern that was still
                // waiting for its delayed clear.
                reset();
                if (listener != null) {
                    listener.onPatternStart();
                }
                add(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Move events batch several points; checking each one keeps cells crossed between
                // events from being missed on a fast swipe.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    add(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                add(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The final point is added before reporting; a touch that hit no cell reports
                // nothing, and the pattern stays drawn until clearPattern or the next touch.
                add(event.getX(), event.getY());
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch is reported as cleared, never as a detected pattern.
                reset();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
        // Cells in the pattern are filled dots of half the ring radius in the mode's colour; the
        // others are grey rings.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        paint.setStrokeWidth(radius / 4);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = pattern.contains(Cell.of(r, c));
                paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(on ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(c), centerY(r), on ? radius / 2 : radius, paint);
            }
        }
        paint.setColor(color);
        // Lines join consecutive cells in pattern order, drawn with the stroke width set above.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
    }
}
