package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.List;

/**
 * A person's head picture by mobile: the loaded one from HeadBitmapData, else the default head; or a group's picture
 * made of its first members' heads, two by two.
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

    public void setGroupMembers(String groupId, List<String> members) {
        int size = 96, cell = size / 2;
        Bitmap group = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(group);
        for (int i = 0; i < members.size() && i < 4; i++) {
            Bitmap head = HeadBitmapData.getInstance().getHeadBitmap(members.get(i));
            int x = (i % 2) * cell, y = (i / 2) * cell;
            if (head != null) {
                canvas.drawBitmap(head, null, new Rect(x, y, x + cell, y + cell), null);
            } else {
                Drawable none = getContext().getDrawable(R.drawable.head_default);
                none.setBounds(x, y, x + cell, y + cell);
                none.draw(canvas);
            }
        }
        setImageBitmap(group);
    }
}
