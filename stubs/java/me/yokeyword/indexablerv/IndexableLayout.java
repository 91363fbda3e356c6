package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.widget.SideIndexBar;

import java.util.List;

import unnamed.cpk;

/**
 * Stand-in for IndexableRecyclerView's IndexableLayout (an indexed-list UI library that no registry serves): the
 * adapter's entities under their letter titles in a list, with the letter bar beside it; touching a letter shows it
 * in the overlay and scrolls its title to the top. Compare mode MODE_ALL_LETTERS sorts a letter's entities by their
 * whole pinyin, MODE_FAST keeps their order.
 */
public class IndexableLayout extends FrameLayout {

    public static final int MODE_FAST = 0;

    public static final int MODE_ALL_LETTERS = 1;

    private final RecyclerView list;

    private final TextView overlay;

    private final SideIndexBar bar;

    private cpk<?> adapter;

    private int compareMode = MODE_FAST;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        list = new RecyclerView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new TextView(context);
        overlay.setTextSize(32);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams((int) (72 * density), (int) (72 * density), Gravity.CENTER));
        bar = new SideIndexBar(context, null);
        bar.setOverlayView(overlay).setIndexChangeListener(new SideIndexBar.IndexChangeListener() {
            @Override
            public void onIndexChanged(String key, int section) {
                int position = adapter == null ? -1 : adapter.getTitlePosition(key);
                if (position >= 0) {
                    list.scrollToPosition(position);
                }
            }
        });
        addView(bar, new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        list.setLayoutManager(layoutManager);
    }

    public void setAdapter(cpk<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        list.setAdapter(adapter.getRowAdapter());
    }

    /** the overlay: a circle of the color with the letter in white */
    public void setOverlayStyle_MaterialDesign(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        overlay.setBackground(circle);
        overlay.setTextColor(0xFFFFFFFF);
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    public int getCompareMode() {
        return compareMode;
    }

    /** the adapter's letters changed */
    public void setIndexKeys(List<String> keys) {
        bar.setIndexKeys(keys);
    }
}
