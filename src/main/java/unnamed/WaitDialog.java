/*
 * Builds a white vertical list inside a full-width popup; a hidden grey title row is its first
 * child and setTitle shows it. addItem appends rows below it in call order, each with its text and
 * click listener. The rows do not close the popup themselves, so a listener that should end the
 * menu calls dismiss.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的菜单：可有标题，每项一行文字，点击执行该项；warn 的项以红字显示
 */
public class WaitDialog {

    private final Activity activity;
    private final PopupWindow popup;
    private final LinearLayout items;
    private final TextView title;

    public WaitDialog(Activity activity) {
        this.activity = activity;
        items = new LinearLayout(activity);
        // The last argument makes the popup focusable.
        popup = new PopupWindow(items, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        // The title row is added first so it stays above every item added later.
        title = row();
        title.setTextColor(Color.GRAY);
        title.setVisibility(View.GONE);
        items.addView(title);
    }

    private TextView row() {
        TextView row = new TextView(activity);
        row.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not scaled by screen density.
        row.setPadding(0, 36, 0, 36);
        return row;
    }

    public void setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
    }

    public void addItem(int resId, View.OnClickListener listener, boolean warn) {
        TextView item = row();
        item.setText(resId);
        // Warn rows are red, all other rows black.
        item.setTextColor(warn ? Color.RED : Color.BLACK);
        item.setOnClickListener(listener);
        items.addView(item);
    }

    /** shows the menu in parent's window at gravity, offset by (x, y) */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The parent must be attached to a window, since the popup is shown in that window.
        popup.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
