/*
 * Full-screen popup that shows a notice with a settable subtitle and reports to its callback when
 * closed. Both the close button and the back key send a map with status "2" and then dismiss the
 * window.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class PayNoticePopup extends PopupWindow {

	public interface Callback {
		void onResult(JsonMap data);
	}

	Callback listener;
	private View contentView;
	private ImageView closeButton;
	private Context context;
	PayHelper payHelper;
	private TextView subTitleText;

	/**
	 * subTitleText is found in the constructor, so this may be called before show.
	 */
	public void setSubTitle(String subTitle) {
		subTitleText.setText(subTitle);
	}

	public PayNoticePopup(Context context, final Callback listener) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.app_order_noti_popwindow, null);
		closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
		subTitleText = (TextView) contentView.findViewById(R.id.pay_subTitle_txt);
		this.listener = listener;
		setContentView(contentView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// The content view must hold focus for its key listener to receive the back key.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(null);
		setClippingEnabled(false);

		payHelper = createPayHelper();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onResult(buildResult());
				dismiss();
			}
		});

		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					listener.onResult(buildResult());
					dismiss();
				}
				return false;
			}
		});
	}

	@NonNull
	private PayHelper createPayHelper() {
		return new PayHelper(context);
	}

	private JsonMap buildResult() {
		JsonMap data = new JsonMap();
		try {
			// If put fails, the error is printed and the map is returned without a status.
			data.put("status", "2");
		} catch (JsonException e) {
			e.printStackTrace();
		}

		return data;
	}

	public void show() {
		// The isShowing check keeps a second call from showing the window again. It is anchored at
		// the bottom centre with no offset.
		if (!isShowing()) {
			showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

}
