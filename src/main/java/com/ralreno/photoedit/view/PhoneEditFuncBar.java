/*
 * Builds a horizontal row of photo-edit function buttons, each showing an image and a label taken
 * from parallel resource-id arrays. initViews runs from every constructor and binds
 * buttonContainer, photoEditImage and divider. setFuncs then fills buttonContainer. A tap reports
 * the button's position to funcListener, if one is set.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

public class PhoneEditFuncBar extends LinearLayout {

    public PhoneEditFuncBar(Context context) {
        super(context);
        initViews();
    }

    public PhoneEditFuncBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhoneEditFuncBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @RequiresApi
    public PhoneEditFuncBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_phoneedit_func_bar, this);
        buttonContainer = (LinearLayout) findViewById(R.id.ll);
        photoEditImage = (ImageView) findViewById(R.id.photoedit_res);
        divider = (DashView) findViewById(R.id.divider);
    }


    /**
     * The loop runs over resIds and reads txtIds at the same position, so txtIds must be at least
     * as long as resIds or an ArrayIndexOutOfBoundsException is thrown. Repeated calls append
     * further buttons.
     */
    public void setFuncs(int[] resIds, int[] txtIds) {
        int btn2btnspan = getContext().getResources().getDimensionPixelSize(R.dimen.dp20);

        int idx = 0;

        for (int i : resIds) {

            PhoneEditFuncBtn btn = new PhoneEditFuncBtn(getContext());
            btn.setImg(i);
            btn.setTxt(txtIds[idx]);

            btn.setTag(R.id.idx, idx);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only the first button gets no left margin, so the spacing falls between neighbours
            // and not before the row. With three buttons the margins are 0, span, span.
            if (idx == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = btn2btnspan;
            }

            buttonContainer.addView(btn, lp);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (funcListener != null) {
                        // Reports the button's position in resIds, read back from its tag.
                        funcListener.onFuncSelected((Integer) v.getTag(R.id.idx));
                    }
                }
            });
            idx++;
        }


    }

    public ImageView photoEditImage;
    LinearLayout buttonContainer;
    /**
     * May be null, and then taps are ignored.
     */
    public PhoneEditFuncBar.OnFuncSelectListener funcListener;
    public DashView divider;

    public interface OnFuncSelectListener {
        void onFuncSelected(int idx);
    }

}
