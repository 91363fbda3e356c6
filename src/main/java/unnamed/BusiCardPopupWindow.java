/*
 * Shows a drop-down menu with two actions, scanning a card or creating a new one, each of which
 * hands off to BusiCardController and then closes the menu. While the menu is shown, the host
 * activity's window is dimmed to half opacity; the dismiss listener restores full opacity. The
 * menu closes on a touch outside its panel, on the back key or after either action. The context
 * must be an Activity, since the window and the actions cast it to one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.ralreno.oncon.R;

public class BusiCardPopupWindow {

    private final Context context;

    private PopupWindow popupWindow;

    private View rootView;

    private LinearLayout dialogLayout;

    /***
     * 名片菜单弹窗（扫描名片 / 新建名片）
     */
    public BusiCardPopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(
                R.layout.widget_busicard_popwindow, null);
        dialogLayout = (LinearLayout) rootView
                .findViewById(R.id.main_dialog_layout);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        // The final argument makes the popup focusable, so key events such as back reach the root
        // view's key listener.
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the popup a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.update();
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismiss always restores full opacity, whichever path closed the menu.
                setWindowAlpha(1.0f);
            }
        });
        // A touch on the root view above or below the menu panel dismisses the menu; every touch
        // is consumed.
        rootView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootView.findViewById(R.id.pop_layout)
                        .getBottom();
                int top = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (y < top || y > height) {
                    BusiCardPopupWindow.this.dismiss();
                }
                return true;
            }
        });
        rootView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BusiCardPopupWindow.this.dismiss();
                }
                // Returns false, so the back key is not consumed after the menu closes.
                return false;
            }
        });
        rootView.findViewById(
                R.id.busicard_scan).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BusiCardController.openScanner((Activity) context);
                        BusiCardPopupWindow.this.dismiss();
                    }
                });
        rootView.findViewById(
                R.id.busicard_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A null card opens the detail screen with nothing filled in; the mode is
                        // passed through as given.
                        BusiCardController.openDetail((Activity) context,
                                null, "1");
                        BusiCardPopupWindow.this.dismiss();
                    }
                });
    }

    public void showAt(View v) {
        // Offsets the menu right by the dp6 size and up by the dp7 size from the anchor's lower
        // left corner.
        popupWindow.showAsDropDown(v, context.getResources()
                .getDimensionPixelSize(R.dimen.dp6),
                -context.getResources()
                        .getDimensionPixelSize(R.dimen.dp7));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
        // Dims the host window only after the popup is shown; it returns to 1.0 on dismiss.
        setWindowAlpha(0.5f);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setWindowAlpha(float alpha) {
        //设置透明度
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
