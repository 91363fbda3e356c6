package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.io.File;

/**
 * The share and invite panel of a screen (one at a time): slides up over the screen and hands a picture (or, with
 * type 2, a text with its title and link) to the apps that share (the system's share sheet stands in for the UMeng
 * share channels), or is cancelled; invites a person who does not use the app yet by a text message. clear() lets
 * the panel go when its screen closes.
 */
public class DataCleaner {

    private static DataCleaner instance;

    private final Activity activity;
    private PopupWindow popup;
    private boolean dismissOnOutside = true;
    private View anchor;
    private String imagePath;
    private Intent link;
    private int type;

    private DataCleaner(Activity activity) {
        this.activity = activity;
    }

    public static synchronized DataCleaner getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            clear();
            instance = new DataCleaner(activity);
        }
        return instance;
    }

    /** closes the panel and forgets it */
    public static synchronized void clear() {
        if (instance != null && instance.popup != null) {
            instance.popup.dismiss();
        }
        instance = null;
    }

    /** whether a tap outside the panel closes it */
    public void setEnabled(boolean enabled) {
        dismissOnOutside = enabled;
    }

    /** the picture to share and the view the panel is shown over */
    public void attach(View anchor, String imagePath) {
        this.anchor = anchor;
        this.imagePath = imagePath;
    }

    /** what the panel shares: 2 the text given to show(View, ...), else the attached picture */
    public void setType(int type) {
        this.type = type;
    }

    public void show() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(button(R.string.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent send = type == 2 ? link : new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_STREAM, DeviceInfo.getUriForFile(activity, new File(imagePath)));
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
            }
        }));
        panel.addView(button(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        }));
        popup = new PopupWindow(panel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(dismissOnOutside);
        popup.setFocusable(dismissOnOutside);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * a link to share instead of a picture (type 2): its title, text and address (none when empty), and the view the
     * panel is shown over; the icon, source, note, picture, flag and size (the share SDK's panel style) are not used
     * by the system's share sheet
     */
    public void show(View anchor, String icon, String text, String title, String source, String note, String url,
                     String imageUrl, boolean flag, int textSize) {
        this.anchor = anchor;
        type = 2;
        link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + "\n" + url);
    }

    /** opens a text message to mobile with the invitation */
    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(R.string.invite_sms));
        activity.startActivity(intent);
    }

    private TextView button(int text, View.OnClickListener listener) {
        TextView b = new TextView(activity);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setPadding(0, 40, 0, 40);
        b.setOnClickListener(listener);
        return b;
    }
}
