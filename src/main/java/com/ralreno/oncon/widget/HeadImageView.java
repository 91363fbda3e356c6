package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * A person's head picture by mobile: the loaded one from HeadBitmapData, else the default head.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMobile(String mobile) {
        Bitmap head = HeadBitmapData.getInstance().getHeadBitmap(mobile);
        if (head != null) {
            setImageBitmap(head);
        } else {
            setImageResource(R.drawable.head_default);
        }
    }
}
