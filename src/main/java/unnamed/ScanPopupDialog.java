/*
 * Shows a small dropdown with two items beside a title-bar anchor and reports the tapped item's
 * view id to a listener.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

/**
 * 扫一扫菜单：在标题栏下方弹出"扫一扫"（scan_TV）与"读取芯片"（chip_TV）两项，选中的项交给收听者
 */
public class ScanPopupDialog extends PopupWindow {

    public interface PopupItemListener {
        void onItemSelected(int resId);
    }

    private PopupItemListener listener;

    public ScanPopupDialog(Activity activity) {
        // The last argument makes the popup focusable, so it takes input while it is shown.
        super(LayoutInflater.from(activity).inflate(R.layout.scan_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both items share one listener, so callers tell them apart by comparing the
                    // id with R.id.scan_TV or R.id.chip_TV. With no listener set, taps do nothing.
                    listener.onItemSelected(v.getId());
                }
            }
        };
        getContentView().findViewById(R.id.scan_TV).setOnClickListener(click);
        getContentView().findViewById(R.id.chip_TV).setOnClickListener(click);
        setOutsideTouchable(true);
    }

    public void setListener(PopupItemListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // An x offset equal to the anchor's width puts the popup's left edge at the anchor's right
        // edge.
        showAsDropDown(anchor, anchor.getWidth(), 0);
    }
}
