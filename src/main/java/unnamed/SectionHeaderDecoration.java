/*
 * Reserves a band above each friend whose section differs from the previous friend's and paints a
 * grey band with that section's text into the gap. getItemOffsets makes the room and onDraw fills
 * it, both testing positions with startsSection against the list given to the constructor. That
 * list is read at layout and draw time, so it must stay in the adapter's order; positions outside
 * it get no band.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralreno.oncon.data.LinkManFriend;

import java.util.List;

/**
 * The letter headers of a sorted friend list: a band with the section letter above the first friend of each
 * section. It reads the caller's list itself.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    private final List<LinkManFriend> friends;

    private final int height;

    private final Paint band = new Paint();

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionHeaderDecoration(Context context, List<LinkManFriend> friends) {
        this.friends = friends;
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp in pixels: at density 2 the band is 48 px; the text size is likewise 13 dp.
        height = (int) (24 * density);
        band.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        text.setColor(Color.DKGRAY);
        text.setTextSize(13 * density);
    }

    /**
     * Position 0 always starts a section; later positions compare with the previous friend,
     * calling equals on a section that must not be null.
     */
    private boolean startsSection(int position) {
        return position == 0 || (position > 0 && position < friends.size()
                && !friends.get(position).getSection().equals(friends.get(position - 1).getSection()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only a top offset, so the band sits in the space opened above the child.
        outRect.set(0, position >= 0 && position < friends.size() && startsSection(position) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && position < friends.size() && startsSection(position)) {
                int bottom = child.getTop();
                // The band spans from the child's top up by its height, inside the parent's
                // horizontal padding.
                c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(),
                        bottom, band);
                // The text is indented by half the band's height, and its baseline is at the
                // band's middle plus a third of the text size, which roughly centres the letters:
                // with a 48 px band and 26 px text it lies about 15 px above the child's top.
                c.drawText(friends.get(position).getSection(), parent.getPaddingLeft() + height / 2f,
                        bottom - height / 2f + text.getTextSize() / 3, text);
            }
        }
    }
}
